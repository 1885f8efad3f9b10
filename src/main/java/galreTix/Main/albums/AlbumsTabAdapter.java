/*
 * Turns a list of albums into rows of two albums each, with an ad row after every five album rows.
 * getCount works out how many rows that needs. getView maps each list position either to an ad
 * view from AdManager or to a pair of data indices, then binds titles and thumbnails through a
 * ViewHolder. Tapping either half of a row opens AlbumActivity with the album stored on that
 * half's tag.
 */
package galreTix.Main.albums;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import galreTix.Main.albums.vo.AlbumVO;
import galreTix.Main.util.AdManager;
import galreTix.Main.util.Font;

public class AlbumsTabAdapter extends ArrayAdapter<AlbumVO> {

    private static LayoutInflater inflater = null;
    private Context context;
    private ArrayList<AlbumVO> data;
    /**
     * Album rows between ads; both getView and getCount depend on it.
     */
    private int adStep = 5;


    public AlbumsTabAdapter(Context context, ArrayList<AlbumVO> itemsList) {
        super(context, 0, itemsList);
        this.context = context;
        data = itemsList;
        inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With adStep 5 the ad positions are those where position+1 is a multiple of 6, that is 5,
        // 11, 17 and so on.
        if((position+1)%(adStep+1)==0){
            return AdManager.createAd(context);
        }
        View vi=convertView;
        // A recycled view without a holder tag is not reused, because its tag is cast to
        // ViewHolder below.
        if(convertView==null || vi.getTag()==null){
            vi = inflater.inflate(R.layout.double_row_album, null);
            ViewHolder holder=new ViewHolder();
            holder.tvTitle1=(TextView)vi.findViewById(R.id.title1);
            holder.ivThumb1= (ImageView)vi.findViewById(R.id.thumb1);
            holder.tvTitle2=(TextView)vi.findViewById(R.id.title2);
            holder.ivThumb2= (ImageView)vi.findViewById(R.id.thumb2);

            vi.setTag(holder);
        }

        ViewHolder holder= (ViewHolder) vi.getTag();

        // each row shows two albums; ad rows are skipped when mapping to the data index
        int newPos= 2*position-(2* (position/(adStep+1)));
        // newPos skips one row for each ad before it: position 6 follows one ad, so newPos = 12 -
        // 2 = 10, the first album of the sixth album row.
        final AlbumVO rowData1 = data.get(newPos);
        // an odd number of albums leaves the last row with a single album
        final AlbumVO rowData2 = newPos+1 < data.size() ? data.get(newPos+1) : null;



        final RelativeLayout  rlFirstItem = (RelativeLayout) vi.findViewById(R.id.rlFirstAlbum);
        final RelativeLayout  rlSecondItem = (RelativeLayout) vi.findViewById(R.id.rlSecondAlbum);

        try {

            // The albums are stored on the layouts, so each click listener reads the album bound
            // at the moment of the tap, even after the row is recycled.
            rlFirstItem.setTag(rowData1);
            rlSecondItem.setTag(rowData2);
            // INVISIBLE rather than GONE keeps the first album at half width on a last row that
            // holds a single album.
            rlSecondItem.setVisibility(rowData2 != null ? View.VISIBLE : View.INVISIBLE);

        holder.tvTitle1.setText(rowData1.title);
        holder.tvTitle1.setTypeface(Font.medium);

        // Each thumbnail fades in over 500 ms once the image loader has delivered it.
        ImageLoader.getInstance().displayImage(rowData1.thumbnail, holder.ivThumb1, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Animation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(500);
                view.startAnimation(anim);
            }
        });

        if (rowData2 != null) {
        holder.tvTitle2.setText(rowData2.title);
        holder.tvTitle2.setTypeface(Font.medium);


        ImageLoader.getInstance().displayImage(rowData2.thumbnail, holder.ivThumb2, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Animation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(500);
                view.startAnimation(anim);
            }
        });
        }


        rlFirstItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumVO album = (AlbumVO) rlFirstItem.getTag();
                Intent i = new Intent(context, AlbumActivity.class);
                i.putExtra("albumVO", album);
                context.startActivity(i);
            }
        });

        rlSecondItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumVO album = (AlbumVO) rlSecondItem.getTag();
                Intent i = new Intent(context, AlbumActivity.class);
                i.putExtra("albumVO", album);
                context.startActivity(i);
            }
        });

        }
        catch (Exception e) {
            // Any binding failure is logged with the position and the computed index, and the
            // partly bound row is still returned.
            e.printStackTrace();
            Log.d("exception","rlFirstItem="+rlFirstItem);
            Log.d("exception","rlSecondItem="+rlSecondItem);
            Log.d("exception","pos: before="+position+", after="+newPos);
        }

        return vi;
    }
    @Override
    public int getCount() {

        // Worked example: 11 albums give ceil(5.5) = 6 album rows and floor(6/5) = 1 ad row, 7
        // rows in all; position 5 is the ad and position 6 shows album 10 alone.
        float rows = (float)data.size()/2;

        int rowsCount = (int)Math.ceil(rows);
        int addRowsCount = (int)Math.floor(rowsCount/(float)adStep);
        int all = rowsCount+addRowsCount;

        Log.d("Get Count", "rows of data = " + rowsCount + "  ,  rows of ads = "+ addRowsCount + "  , total rows = " +all);

        return all;
    }

    /**
     * Holds the two title and thumbnail views of a double row, so recycled rows skip findViewById.
     */
    private static class ViewHolder{
        public TextView tvTitle1, tvTitle2;
        public ImageView ivThumb1,ivThumb2;
    }

}
