/*
 * Shows a news details screen by inflating a fixed layout on creation; no data is bound.
 */
package galreTix.Main.news

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import galreTix.Main.R

class NewsDetailsKotlin : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Android requires this super call, and skipping it throws when the activity starts.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_details_kotlin)

    }
}
