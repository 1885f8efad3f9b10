/*
 * A list adapter for album rows. Besides normal rows it draws two marker rows, chosen by the
 * album's _id. A normal row shows the album title and loads its thumbnail asynchronously, fading
 * it in when it arrives.
 */
package galreTix.Main.albums;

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
import galreTix.Main.albums.vo.AlbumVO;
import galreTix.Main.util.AdManager;
import galreTix.Main.util.Font;

public class AlbumsAdapter extends ArrayAdapter<AlbumVO> {
	private Context context;
	private ArrayList<AlbumVO> data;
    /**
     * The inflater is static, so it is shared by all instances and replaced by each new adapter's
     * constructor.
     */
    private static LayoutInflater inflater = null;

    public AlbumsAdapter (Context c, ArrayList<AlbumVO> albums) {
        // The layout resource is passed as 0 because getView builds every row itself.
        super(c, 0, albums);
        context = c;
        data = albums; 
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @SuppressWarnings("deprecation")
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	// Rows are looked up in the list given to the constructor, so marker entries must already
    	// be in that list.
    	AlbumVO albumVO = data.get(position);
    	// -2 marks an empty-list placeholder row, -5 an ad row
    	if(albumVO._id== -2) {
    		return inflater.inflate(R.layout.row_empty, null);
    	}
    	else if(albumVO._id== -5) {
    		// An ad row is an empty, full-width, centered container that AdManager fills.
    		LinearLayout lo = new LinearLayout(context);
    		lo.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    		lo.setGravity(Gravity.CENTER);
    		AdManager.insertAd(lo);
    		return lo;
    	}
        // Each call inflates a fresh row and ignores convertView.
        View newsItemView = inflater.inflate(R.layout.row_album, null);
        TextView tTitle = (TextView) newsItemView.findViewById(R.id.title);
        tTitle.setTypeface(Font.light);
        ImageView iv = (ImageView) newsItemView.findViewById(R.id.thumb);
        tTitle.setText(albumVO.title);
        // The fade runs on the thumbnail view only after its bitmap has loaded.
        ImageLoader.getInstance().displayImage(albumVO.thumbnail, iv, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				Animation fadeIn = new AlphaAnimation(0f, 1f);
	        	fadeIn.setDuration(500);
	        	view.startAnimation(fadeIn);
			}});
        return newsItemView;
    }
}
