/*
 * Builds the news details screen in order: right-to-left forcing, the layout, an action bar with
 * up navigation, then a single details fragment fed the launching intent's extras. The activity
 * keeps a reference to that fragment so the share item can ask it for the article link when
 * tapped, and sharing stays off until a link exists.
 */
package galreTix.Main.news;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import galreTix.Main.BaseActivity;
import galreTix.Main.R;
import galreTix.Main.util.Utilities;

/**
 * Hosts one NewsDetailsPageFragment, which gets this intent's extras as its arguments and steps
 * through the post ids itself. The share item sends the fragment's link.
 */
public class NewsDetailsActivity extends BaseActivity {

    /** int: the post to show first. The fragment also reads it as "postId". */
    public static final String BundleKey_POST_ID = "postId";
    /** int: index of that post in the id list. */
    public static final String BundleKey_PAGE = "page";
    /** ArrayList&lt;Integer&gt;: the ids the previous and next buttons step through. */
    public static final String BundleKey_POST_IDS = "postIds";

    private NewsDetailsPageFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        forceRTLIfSupported();
        setContentView(R.layout.activity_news_details);

        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("الأخبار");

        if (savedInstanceState == null) {
            fragment = new NewsDetailsPageFragment();
            // The extras are passed whole, so the post id, page and id list keys set by the caller
            // arrive as the fragment's arguments.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, fragment)
                    .commit();
        } else {
            // After recreation the FragmentManager has already restored the fragment, so it is
            // looked up here. Adding it again would stack a second copy.
            fragment = (NewsDetailsPageFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs after super, so this visibility overrides the one BaseActivity sets.
        super.onCreateOptionsMenu(menu);
        // BaseActivity hides share; this screen shows it.
        menu.findItem(R.id.action_share).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_share) {
            // The link is known only once the fragment has loaded the article; BaseActivity sends
            // shareUrl.
            String link = fragment != null ? fragment.getSharingLink() : null;
            if (Utilities.isNullString(link)) {
                // Returning true consumes the tap without reaching super, so nothing is shared
                // until the fragment has a link.
                return true;
            }
            shareUrl = link;
        }
        return super.onOptionsItemSelected(item);
    }
}
