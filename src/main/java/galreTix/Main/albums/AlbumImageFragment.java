/*
 * A pager page that shows one album photo with its caption. It reads the image URL and the title
 * from the fragment arguments. While the image loads, a progress indicator is shown. When the load
 * succeeds, the indicator is hidden and the page fades in.
 */
package galreTix.Main.albums;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import galreTix.Main.R;
import galreTix.Main.util.Font;

public class AlbumImageFragment extends Fragment {
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.album_image, container, false);
		// Both values come from the arguments set by whoever creates the fragment. There is no
		// fallback if the arguments are absent.
		String url = getArguments().getString("url");
		String title = getArguments().getString("title");
		ImageView ivImage = (ImageView) rootView.findViewById(R.id.ivImage);
		TextView tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
		tvTitle.setText(title);
		tvTitle.setTypeface(Font.light);
		
		ImageLoader.getInstance().displayImage(url, ivImage, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// The indicator is only hidden in the success callback.
				rootView.findViewById(R.id.pbLoading).setVisibility(View.GONE);
				Animation fadeIn = new AlphaAnimation(0f, 1f);
				fadeIn.setDuration(500);
				// The fade animates the whole page, caption included, from transparent to opaque
				// over 500 ms.
				rootView.startAnimation(fadeIn);
			}
		});
		return rootView;
	}
}
