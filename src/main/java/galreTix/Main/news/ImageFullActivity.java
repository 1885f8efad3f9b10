/*
 * Displays one image, given by URL, in a view built in code. FIT_CENTER scales the image to fit
 * without cropping it or changing its aspect ratio, so the black background shows in the margins.
 */
package galreTix.Main.news;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows the image at the "url" extra full screen on black. The view is built in code, so no
 * layout is needed.
 */
public class ImageFullActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView ivImage = new ImageView(this);
        ivImage.setBackgroundColor(Color.BLACK);
        ivImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        setContentView(ivImage);

        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("url"), ivImage);
    }
}
