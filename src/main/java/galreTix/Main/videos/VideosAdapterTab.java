/*
 * Lays out videos two per list row, with an ad row after every adStep data rows. getCount sizes
 * the list from half the item count, rounded up, plus the ad rows. getView maps each list position
 * back to the index of its first video, binds both slots through a recycled ViewHolder, and stores
 * each slot's VideoItem in that slot's tag. Tapping a slot passes the item's url to videoClick,
 * which opens it in the YouTube app when the URL mentions youtube and that app is installed, and
 * otherwise sends a view intent for the URL.
 */
package galreTix.Main.videos;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

import galreTix.Main.R;
import galreTix.Main.util.AdManager;
import galreTix.Main.util.Font;
import galreTix.Main.videos.vo.VideoItem;

public class VideosAdapterTab extends ArrayAdapter<VideoItem> {

    private Context context;
    private ArrayList<VideoItem> data;
    private static LayoutInflater inflater = null;
    /**
     * Number of data rows between ads; getView and getCount both derive the ad positions from it.
     */
    private int adStep = 5;

    public VideosAdapterTab(Context c, ArrayList<VideoItem> d) {
        super(c, 0, d);
        context = c;
        data = d;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        // every (adStep + 1)-th row is an ad
        if ((position + 1) % (adStep + 1) == 0)
            return AdManager.createAd(context);


        ViewHolder viewHolder;
        // A recycled view that has no ViewHolder tag is discarded, and a new double row is
        // inflated in its place.
        if (convertView == null || convertView.getTag() == null) {
            convertView = inflater.inflate(R.layout.double_row_album, null);
            viewHolder = new ViewHolder();
            viewHolder.tvTitle1 = (TextView) convertView.findViewById(R.id.title1);
            viewHolder.ivThumb1 = (ImageView) convertView.findViewById(R.id.thumb1);
            viewHolder.tvTitle2 = (TextView) convertView.findViewById(R.id.title2);
            viewHolder.ivThumb2 = (ImageView) convertView.findViewById(R.id.thumb2);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // index of the first item of this row, skipping the ad rows
        int fixedPosition = position * 2 - position / (adStep + 1) * 2;
        VideoItem firstVideo = null;
        VideoItem secondVideo = null;
        // Past the end of data the get call throws and the exception is printed. secondVideo stays
        // null when only the first index exists, as in the last row of an odd-length list.
        try {
            firstVideo = data.get(fixedPosition);
            secondVideo = data.get(fixedPosition + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("AlbumsTabAdapter", "pos: before=" + position + ", after=" + fixedPosition);
        RelativeLayout rlFirstVideo = (RelativeLayout) convertView.findViewById(R.id.rlFirstAlbum);
        RelativeLayout rlSecondVideo = (RelativeLayout) convertView.findViewById(R.id.rlSecondAlbum);

        // With no second video the second slot is hidden, so it shows no earlier row's video and
        // can't be tapped.
        rlSecondVideo.setVisibility(secondVideo != null ? View.VISIBLE : View.INVISIBLE);
        try {

            // The click listeners read the item back from these tags at tap time, so they act on
            // the video this row was last bound to.
            rlFirstVideo.setTag(firstVideo);
            rlSecondVideo.setTag(secondVideo);


            // If firstVideo is null this dereference throws, and the catch below logs the row and
            // leaves the rest of the binding undone.
            viewHolder.tvTitle1.setText(firstVideo.title);
            viewHolder.tvTitle1.setTypeface(Font.medium);
            ImageLoader.getInstance().displayImage(firstVideo.thumbnail, viewHolder.ivThumb1, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    Animation anim = new AlphaAnimation(0.0f, 1.0f);
                    anim.setDuration(500);
                    view.startAnimation(anim);
                }
            });


            viewHolder.tvTitle2.setText(secondVideo != null ? secondVideo.title : null);
            viewHolder.tvTitle2.setTypeface(Font.medium);
            ImageLoader.getInstance().displayImage(secondVideo != null ? secondVideo.thumbnail : null, viewHolder.ivThumb2, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    Animation anim = new AlphaAnimation(0.0f, 1.0f);
                    anim.setDuration(500);
                    view.startAnimation(anim);
                }


            });


            rlFirstVideo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String videoUrl = ((VideoItem) rlFirstVideo.getTag()).url;
                    videoClick(videoUrl);
                }
            });


            rlSecondVideo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String videoUrl = ((VideoItem) rlSecondVideo.getTag()).url;
                    videoClick(videoUrl);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("exception", "rlFirstItem=" + rlFirstVideo);
            Log.d("exception", "rlSecondItem=" + rlSecondVideo);
            Log.d("exception", "pos: before=" + position + ", after=" + fixedPosition);
        }

        return convertView;
    }


    @Override
    public int getCount() {
        // Data rows are ceil(size/2), and one ad row is added for each full adStep of data rows.
        // For 11 videos: ceil(5.5) = 6 data rows and floor(6/5) = 1 ad row, 7 rows in all, with
        // the ad at position 5 and the last row holding only item 10.
        int count = (int) Math.ceil((float) data.size() / 2f) + (int) Math.floor((float) ((int) Math.ceil((float) data.size() / 2f)) / (float) adStep);
        Log.d("Get Count", "rows of data = " + (int) Math.ceil((float) data.size() / 2f) + "  ,  rows of ads = " + (int) Math.floor((float) ((int) Math.ceil((float) data.size() / 2f)) / (float) adStep) + "  , total rows = " + count);
        return count;
    }

    private static class ViewHolder {
        public TextView tvTitle1;
        public ImageView ivThumb1;
        public TextView tvTitle2;
        public ImageView ivThumb2;
    }

    /**
     * Reports whether PackageManager knows the package; getPackageInfo throws
     * NameNotFoundException when it doesn't.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    public void videoClick(String url) {
        try {

            // The match is case-insensitive and finds the word anywhere in the URL.
            if (url.toLowerCase().contains("youtube")) {

                if (isAppInstalled("com.google.android.youtube")) {
                    int lasInd = url.lastIndexOf("/");
                    int qmInd = url.lastIndexOf("?");
                    if (qmInd == -1)
                        qmInd = url.length();
                    Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("vnd.youtube://" + url.substring(lasInd + 1, qmInd)));
                    context.startActivity(i);
                } else {
                    Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(i);
                }

            } else {
                Intent i = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                context.startActivity(i);
            }

        } catch (Exception e) {
            // Any failure, such as a null url or no activity able to handle the intent, shows an
            // alert dialog with one dismiss button instead of crashing.
            new AlertDialog.Builder(context).setMessage("حدث خطأ أثناء تحميل الفيديو").setNegativeButton("إغلاق", null).create().show();
        }
    }

}
