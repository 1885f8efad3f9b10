/*
 * Feeds the news list into a RecyclerView, placing an ad slot at every position that is a multiple
 * of 7 after position 0. getItemCount and onBindViewHolder map positions to item indices by the
 * same rule, so position p shows item p - p/7. addItems grows the list and reports the insertion
 * in positions counted the same way. Content rows load their picture through Glide and send the
 * tapped item's news id to the listener given to setNewsItemClickListener. The fragment reads
 * itemsList directly to tell whether anything is shown yet.
 */
package galreTix.Main.other_sports;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;

import galreTix.Main.App;
import galreTix.Main.Constants;
import galreTix.Main.R;
import galreTix.Main.other_sports.model.OtherSportsNewsItem;
import galreTix.Main.util.AdManager;
import galreTix.Main.util.Utilities;

/**
 * Adapter for the newslist
 */
public class OtherSportsNewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int CONTENT_TYPE = 1;
    private static final int AD_TYPE = 2;
    Context context;
    ArrayList<OtherSportsNewsItem> itemsList;
    /**
     * Row layout inflated for every content item.
     */
    int layoutResId = R.layout.item_news;
    NewsItemClickListener newsItemClickListener;
    LayoutInflater inflater;

    public OtherSportsNewsListAdapter(Context context, ArrayList<OtherSportsNewsItem> itemsList) {
        this.context = context;
        this.itemsList = itemsList;

        // A null context falls back to the application context, so the inflater and the Glide
        // calls still have one.
        if (context == null) {
            this.context = App.getContext();
        }

        // If this throws, inflater stays null and onCreateViewHolder retries through the system
        // layout inflater service.
        try {
            inflater = LayoutInflater.from(this.context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        View itemView;
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == AD_TYPE) {
            itemView = inflater.inflate(R.layout.item_showcase, parent, false);
            viewHolder = new AdViewHolder(itemView);
        } else if (inflater != null && layoutResId != -1) {
            // ----- Inflate  COTENT Layout from Resource ----- //
            itemView = inflater.inflate(layoutResId, parent, false);
            viewHolder = new ViewHolder(itemView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Ads sit between the items, so the item index skips the ad slots before this position:
        // position 8 shows item 7. At an ad position the item is fetched but not bound.
        final OtherSportsNewsItem currentItem = itemsList.get(position - position / 7);

        if (context == null)
            return;

        if (getItemViewType(position) == AD_TYPE) {
            final AdViewHolder adViewHolder = (AdViewHolder) holder;
            // A recycled ad holder still holds the views from its last bind, and clearing them
            // first means only this bind's ad is added.
            adViewHolder.ad_showCase.removeAllViews();
            String adUnitId;

            // Pick the ad unit based on position
            if (position <= 8) {
                adUnitId = Constants.AD_NEWS_SC1_ID;
            } else if (position > 8 && position <= 16) {
                adUnitId = "YOUR_AD_UNIT_ID_SC2";
            } else if (position > 16 && position <= 24) {
                adUnitId = "YOUR_AD_UNIT_ID_SC3";
            } else {
                adUnitId = Constants.AD_NEWS_SC1_ID;
            }

            AdManager.insertAd(adViewHolder.ad_showCase, adUnitId);
        } else {
            final ViewHolder viewHolder = (ViewHolder) holder;

            // ----- Bind data to views ----- //
            bindImageView(currentItem.getPicture(), viewHolder.postImage);
            bindTextView(currentItem.title, viewHolder.postTitle);
            bindTextView(currentItem.getDate(), viewHolder.postDate);

            // The listener is set on every bind, so a recycled row opens the item it now shows.
            // Items without an id ignore taps.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (newsItemClickListener != null && !Utilities.isNullString(currentItem.newsId)) {
                        newsItemClickListener.onNewsItemClicked(currentItem.newsId);
                    }
                }
            });
        }

    }

    private void bindTextView(String value, TextView textView) {
        // Null or empty text empties the view, so a recycled row keeps no earlier text.
        if (textView == null)
            return;
        textView.setText(Utilities.isNullString(value) ? "" : value);
    }

    private void bindImageView(String value, final ImageView imageView) {
        if (imageView == null)
            return;
        // Null or empty URLs skip loading and clear the image a recycled row still shows.
        if (Utilities.isNullString(value)) {
            Glide.clear(imageView);
            return;
        }

        Log.v("GLIDE ----- ", value);
        Glide.with(context).load(value).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                Log.v("GLIDE Exception----- ", model);
                if (e != null) {
                    Log.v("GLIDE Exception----- ", e.getMessage() + "\n" + model
                    );
                }
                imageView.setImageResource(R.drawable.ic_image);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                Log.v("GLIDE Ready----- ", model);
                // Returning false lets Glide put the loaded image into the view.
                return false;
            }
        }).into(imageView);
    }

    /**
     * With 15 items, (15 - 2) / 6 = 2 ads, giving 17 positions, with ads at 7 and 14 and item 14
     * at position 16. Integer division truncates toward zero, so 1 item gives 1 + (-1 / 6) = 1
     * position and an empty list gives 0.
     */
    @Override
    public int getItemCount() {
        // One ad slot after every six items past the first seven, only where an item follows it.
        return itemsList != null ? itemsList.size() + (itemsList.size() - 2) / 6 : 0;
    }

    public void addItems(ArrayList<OtherSportsNewsItem> dataList) {
        if (Utilities.isNullList(dataList)) {
            return;
        }

        int insertIndex = 0;
        // A null or empty list is replaced, and the insertion is reported from position 0.
        if (Utilities.isNullList(itemsList))
            itemsList = new ArrayList<>();
        else {
            // New positions start after the current count, ad slots included. Going from 15 to 30
            // items moves the count from 17 to 34, so positions 17 to 33 are reported as inserted,
            // with new ads at 21 and 28.
            insertIndex = getItemCount();
        }

        itemsList.addAll(dataList);
        notifyItemRangeInserted(insertIndex, getItemCount() - insertIndex);
    }

    /*
    * Show an ad at every position that is a multiple of 7 (except the first)
    * */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return CONTENT_TYPE;
        } else if (position % 7 == 0) {
            return AD_TYPE;
        } else {
            return CONTENT_TYPE;
        }
    }

    public void setNewsItemClickListener(NewsItemClickListener newsItemClickListener) {
        this.newsItemClickListener = newsItemClickListener;
    }

    /*
    * Custom ViewHolder for ad showcases
    * */
    class AdViewHolder extends RecyclerView.ViewHolder {
        /**
         * Container that AdManager.insertAd fills, and that onBindViewHolder empties before each
         * fill.
         */
        LinearLayout ad_showCase;

        public AdViewHolder(View view) {
            super(view);
            ad_showCase = (LinearLayout) view.findViewById(R.id.ad_showCase);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per inflated row. Any may be null, which the bind helpers skip.
         */
        ImageView postImage;
        TextView postTitle, postDate;

        public ViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);
        }

        private void initViews(View view) {
            postImage = (ImageView) view.findViewById(R.id.postImage);
            postTitle = (TextView) view.findViewById(R.id.postTitle);
            postDate = (TextView) view.findViewById(R.id.postDate);
        }
    }
}
