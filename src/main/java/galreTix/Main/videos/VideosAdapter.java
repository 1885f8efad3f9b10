/*
 * Supplies the rows of a video list, one VideoItem per row. Each getView call checks the item's
 * _id: -2 gives an empty placeholder row, -5 gives a centered container that AdManager.insertAd
 * fills, and any other value gives a title-and-thumbnail row whose image fades in once ImageLoader
 * finishes loading it.
 */
package galreTix.Main.videos;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

import galreTix.Main.R;
import galreTix.Main.util.AdManager;
import galreTix.Main.util.Font;
import galreTix.Main.videos.vo.VideoItem;

public class VideosAdapter extends ArrayAdapter<VideoItem> {

	private Context context;
	private ArrayList<VideoItem> data;
	/**
	 * Static, so every adapter instance shares it; each constructor overwrites it with an inflater
	 * from its own Context.
	 */
	private static LayoutInflater inflater = null;

	public VideosAdapter(Context c, ArrayList<VideoItem> d) {
		super(c, 0, d);
		context = c;
		data = d;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		VideoItem item = data.get(position);

		// empty row
		if (item._id == -2) {
			return inflater.inflate(R.layout.row_empty, null);
		}

		// ad row
		if (item._id == -5) {
			LinearLayout adView = new LinearLayout(context);
			adView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			adView.setGravity(Gravity.CENTER);
			AdManager.insertAd(adView);
			return adView;
		}

		// convertView is never reused, so every call inflates a fresh row, and the special rows
		// above are also built anew each time.
		View rowView = inflater.inflate(R.layout.row_video, null);
		TextView title = (TextView) rowView.findViewById(R.id.title);
		title.setTypeface(Font.light);
		ImageView thumb = (ImageView) rowView.findViewById(R.id.thumb);

		title.setText(item.title);

		ImageLoader.getInstance().displayImage(item.thumbnail, thumb, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Fades the thumbnail from fully transparent to opaque over 500 ms after the
				// bitmap arrives.
				Animation anim = new AlphaAnimation(0.0f, 1.0f);
				anim.setDuration(500);
				view.startAnimation(anim);
			}
		});

		return rowView;
	}
}
