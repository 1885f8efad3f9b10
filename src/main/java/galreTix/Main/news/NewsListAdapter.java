/*
 * Supplies rows for a news list in which position 0 is a single header item, each later position
 * divisible by 4 is an ad row, and all other positions show two news items side by side. getCount
 * derives the row total from the item count, and getView maps each row back to indexes into data
 * with the same pattern, so the two must change together. The constructor snapshots the nonzero
 * post ids into idsList. Each click handler sends that list, the clicked post id when it is
 * nonzero, and the clicked item's index within the list to NewsDetailsActivity. Rows are reused by
 * checking for a child view id or for the tag string each branch writes.
 */
package galreTix.Main.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import galreTix.Main.Constants;
import galreTix.Main.Logger;
import galreTix.Main.R;
import galreTix.Main.news.vo.NewsItemVO;
import galreTix.Main.util.AdManager;
import galreTix.Main.util.DateFormatter;
import galreTix.Main.util.Font;
import galreTix.Main.util.Utilities;

public class NewsListAdapter extends ArrayAdapter<NewsItemVO> {

    /**
     * Static, so each new adapter replaces it with the inflater of its own fragment's activity,
     * and getView in any instance uses the latest one.
     */
    private static LayoutInflater inflater = null;

    /**
     * The double-row listeners read this field when clicked, not when bound. A click therefore
     * fills whichever Intent was stored last, either by a double-row getView or by a header click.
     */
    Intent intent;
    private Fragment fragment;
    private ArrayList<NewsItemVO> data;
    /**
     * True for a tour feed. It picks the yyyy-MM-dd date format over MM/dd/yyyy and makes ad rows
     * pass a null ad id.
     */
    private boolean isTour;
    /**
     * Post ids of items with a nonzero postId, in data order, filled once by the constructor.
     * Items appended to data afterwards are found by getItemPosition only in an adapter built
     * after they were added.
     */
    ArrayList<Integer> idsList = new ArrayList<Integer>();

    /**
     * getCount and getView read data directly, so items the caller appends are picked up when the
     * list is next laid out. A null or empty list leaves idsList empty. For posts with ids 10, 0
     * and 12, idsList becomes [10, 12].
     */
    public NewsListAdapter(Fragment fragment, ArrayList<NewsItemVO> data, boolean isTour) {
        super(fragment.getActivity(), 0, data);
        this.fragment = fragment;
        this.data = data;
        this.isTour = isTour;

        Logger.instance().v("NewsListAdapter", "isTour: " + isTour);

        inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (!Utilities.isNullList(data)) {
            for (int i = 0; i < data.size(); i++) {
                NewsItemVO vo = data.get(i);
                if (vo.postId != 0)
                    idsList.add(vo.postId);
            }
        }
    }


    /**
     * For 13 items, getCount gives 9 rows: the header (item 0), double rows at 1 to 3 (items 1 to
     * 6), an ad at 4, double rows at 5 to 7 (items 7 to 12), and an ad at 8.
     */
    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        View singleItemview = null;
        // Position 0 is the header. It always binds data[0] with the row_news layout and reuses
        // only a recycled row_news view.
        if (position == 0) {
            if (convertView != null && convertView.findViewById(R.id.rlHeaderItem) != null)
                singleItemview = convertView;
            else
                singleItemview = inflater.inflate(R.layout.row_news, null);
            final NewsItemVO newsItemHeader = data.get(position);

            final RelativeLayout rlHeaderItem = (RelativeLayout) singleItemview
                    .findViewById(R.id.rlHeaderItem);

            // The tag carries postId to the click listener below, which reads it back at click
            // time.
            if(rlHeaderItem!=null && newsItemHeader!=null)
                rlHeaderItem.setTag(newsItemHeader.postId);

            TextView postTitle = (TextView) singleItemview
                    .findViewById(R.id.postTitle);
            if (postTitle != null) {
                postTitle.setText(newsItemHeader.title);

                // A status equal to either of the two labels adds its icon to the right of the
                // title. Any other status, including null, adds none.
                if (newsItemHeader.status != null && newsItemHeader.status.equals("محدث")) {
                    postTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mohadasicon, 0);
                    postTitle.setCompoundDrawablePadding(5);
                } else if (newsItemHeader.status != null && newsItemHeader.status.equals("خاص")) {
                    postTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.khasicon, 0);
                    postTitle.setCompoundDrawablePadding(5);
                }
                postTitle.setTypeface(Font.medium);
            }

            TextView postDate = (TextView) singleItemview
                    .findViewById(R.id.postDate);
            if (newsItemHeader.date != null && postDate != null) {
                String date = DateFormatter.format(newsItemHeader.date, isTour ? "yyyy-MM-dd" : "MM/dd/yyyy");
                postDate.setText(date);
                postDate.setTypeface(Font.light);

            }

            ImageView postImage = (ImageView) singleItemview
                    .findViewById(R.id.postImage);
            if (postImage != null && newsItemHeader != null) {
                ImageLoader imageLoader = ImageLoader.getInstance();

                imageLoader.displayImage(newsItemHeader.imageUrl, postImage);
            }

            View gallery = singleItemview.findViewById(R.id.postGallery);
            if (gallery != null) {
                // type must be non-null here because equals is called on it. The gallery mark
                // shows only for the exact value gallery.
                if (newsItemHeader.type.equals("gallery")) {
                    gallery.setVisibility(View.VISIBLE);
                } else {
                    gallery.setVisibility(View.GONE);
                }
            }


            if (rlHeaderItem != null) {
                rlHeaderItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Reading the tag rather than the captured item means a reused header
                        // reports the post it currently shows.
                        int postId = (int) rlHeaderItem.getTag();
                        intent = new Intent(fragment.getActivity(), NewsDetailsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ArrayList<Integer> idsList = new ArrayList<Integer>();

                        if (postId != 0) {
                            intent.putExtra(NewsDetailsActivity.BundleKey_POST_ID, postId);
                            idsList.add(postId);
                        }

                        // The page is the first index in idsList with the same postId, or 0 when
                        // there is none.
                        intent.putExtra(NewsDetailsActivity.BundleKey_PAGE, getItemPosition(newsItemHeader));

                        // Sends the adapter's idsList, which PAGE indexes into, so the details
                        // screen receives every nonzero post id of the list.
                        intent.putExtra(NewsDetailsActivity.BundleKey_POST_IDS, NewsListAdapter.this.idsList);

                        fragment.getActivity().startActivity(intent);
                    }
                });

            }


        } else if (position % 4 == 0) {//insert ad
            if (convertView != null && convertView.getTag() != null && convertView.getTag().equals("ad")) {
                singleItemview = convertView;
            } else {
                singleItemview = inflater.inflate(R.layout.row_news, null);
            }

            // A new container is built on every call and is what this branch returns.
            // AdManager.insertAd fills it with the ad for adId.
            final LinearLayout lo_MainAD = new LinearLayout(fragment.getActivity());
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
            lo_MainAD.setLayoutParams(params);
            lo_MainAD.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);


            // Picks the ad unit by row. Position 4 uses Constants.AD_NEWS_SC1_ID, 8 the SC2 unit,
            // 12 the SC3 unit, and 16 or later falls back to the SC1 constant. Tour lists pass
            // null.
            String adId=isTour?null:(position<=4? Constants.AD_NEWS_SC1_ID:position>4&&position<=8? "/0000000/NEWS_SC2_AD_UNIT":position>8&&position<=12? "/0000000/NEWS_SC3_AD_UNIT":Constants.AD_NEWS_SC1_ID);
            AdManager.insertAd(lo_MainAD, adId);
            singleItemview.setTag("ad");
            return lo_MainAD;

        } else {
            // Double rows are tagged doubleNews at the end of this branch, and that tag is what
            // lets this check reuse them.
            if (convertView != null && convertView.getTag() != null && convertView.getTag().equals("doubleNews")) {
                singleItemview = convertView;
            } else {
                singleItemview = inflater.inflate(R.layout.double_row_news, null);
            }

            // every fourth row is an ad, so map the row position to the first of its two news items
            int newPos = position * 2 - ((int) Math.ceil((float) position / 4) * 2 - 1);
            // For position 5: 5 * 2 - (ceil(5 / 4) * 2 - 1) = 10 - 3 = 7, so the row shows items 7
            // and 8. Ad rows consume no items, so position 3 ends at item 6 and position 5
            // continues at 7.
            final NewsItemVO newsItem1 = data.get(newPos);
            final NewsItemVO newsItem2 = data.get(newPos + 1);

            final RelativeLayout rlFirstItem = (RelativeLayout) singleItemview.findViewById(R.id.rlFirstItem);
            final RelativeLayout rlSecondItem = (RelativeLayout) singleItemview.findViewById(R.id.rlSecondItem);

            rlFirstItem.setTag(newsItem1.postId);
            rlSecondItem.setTag(newsItem2.postId);

            TextView postTitle = (TextView) singleItemview.findViewById(R.id.postTitle1);
            TextView postTitle2 = (TextView) singleItemview.findViewById(R.id.postTitle2);


            TextView postDate = (TextView) singleItemview.findViewById(R.id.postDate1);
            TextView postDate2 = (TextView) singleItemview.findViewById(R.id.postDate2);

            ImageView postImage = (ImageView) singleItemview.findViewById(R.id.postImage1);
            ImageView postImage2 = (ImageView) singleItemview.findViewById(R.id.postImage2);

            // Clears the pictures first, so a reused row does not show the previous items' images
            // while ImageLoader fetches the new ones.
            postImage.setImageResource(android.R.color.transparent);
            postImage2.setImageResource(android.R.color.transparent);
            postTitle.setText(newsItem1.title);
            postTitle2.setText(newsItem2.title);
            postTitle.setTypeface(Font.medium);
            postTitle2.setTypeface(Font.medium);
            // Icons are cleared first because a reused row may still carry one from earlier items.
            // The status checks below only ever add an icon.
            postTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            postTitle2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

            // The two labels differ, so at most one check of each pair matches.
            if (newsItem1.status != null && newsItem1.status.equals("محدث")) {
                postTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mohadasicon, 0);
                postTitle.setCompoundDrawablePadding(5);
            }
            if (newsItem1.status != null && newsItem1.status.equals("خاص")) {
                postTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.khasicon, 0);
                postTitle.setCompoundDrawablePadding(5);

            }
            if (newsItem2.status != null && newsItem2.status.equals("محدث")) {
                postTitle2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mohadasicon, 0);
                postTitle2.setCompoundDrawablePadding(5);
            }
            if (newsItem2.status != null && newsItem2.status.equals("خاص")) {
                postTitle2.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.khasicon, 0);
                postTitle2.setCompoundDrawablePadding(5);
            }
            if (newsItem1.date != null) {
                postDate.setText(DateFormatter.format(newsItem1.date, isTour ? "yyyy-MM-dd" : "MM/dd/yyyy"));
                postDate.setTypeface(Font.light);
            }
            if (newsItem2.date != null) {
                postDate2.setText(DateFormatter.format(newsItem2.date, isTour ? "yyyy-MM-dd" : "MM/dd/yyyy"));
                postDate2.setTypeface(Font.light);
            }
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(newsItem1.imageUrl, postImage);
            imageLoader.displayImage(newsItem2.imageUrl, postImage2);

            // Same rule as the header: both types must be non-null, and the gallery mark shows
            // only for the value gallery.
            if (newsItem1.type.equals("gallery")) {
                singleItemview.findViewById(R.id.postGallery1).setVisibility(View.VISIBLE);
            } else {
                singleItemview.findViewById(R.id.postGallery1).setVisibility(View.GONE);
            }

            if (newsItem2.type.equals("gallery")) {
                singleItemview.findViewById(R.id.postGallery2).setVisibility(View.VISIBLE);
            } else {
                singleItemview.findViewById(R.id.postGallery2).setVisibility(View.GONE);
            }

            // One Intent per bound double row, stored in the shared field. The listeners below
            // fill and start whatever the field holds when clicked.
            this.intent = new Intent(fragment.getActivity(), NewsDetailsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            rlFirstItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int postId = (int) rlFirstItem.getTag();
                    Log.d("postId", "postId1 = " + postId);

                    ArrayList<Integer> idsList = new ArrayList<Integer>();
                    if (postId != 0) {
                        intent.putExtra(NewsDetailsActivity.BundleKey_POST_ID, postId);
                        idsList.add(postId);
                    } else {
                        // The same Intent object is reused across clicks, so a post id left from
                        // an earlier click is removed here.
                        intent.removeExtra(NewsDetailsActivity.BundleKey_POST_ID);
                    }

                    // With idsList [10, 12], clicking the item whose postId is 12 sends page 1.
                    intent.putExtra(NewsDetailsActivity.BundleKey_PAGE, getItemPosition(newsItem1));
                    intent.putExtra(NewsDetailsActivity.BundleKey_POST_IDS, NewsListAdapter.this.idsList);
                    fragment.getActivity().startActivity(intent);
                }
            });
            rlSecondItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int postId = (int) rlSecondItem.getTag();
                    Log.d("postId", "postId2 = " + postId);
                    ArrayList<Integer> idsList = new ArrayList<Integer>();
                    if (postId != 0) {
                        intent.putExtra(NewsDetailsActivity.BundleKey_POST_ID, postId);
                        idsList.add(postId);
                    } else {
                        intent.removeExtra(NewsDetailsActivity.BundleKey_POST_ID);
                    }
                    intent.putExtra(NewsDetailsActivity.BundleKey_PAGE, getItemPosition(newsItem2));
                    intent.putExtra(NewsDetailsActivity.BundleKey_POST_IDS, NewsListAdapter.this.idsList);

                    fragment.getActivity().startActivity(intent);
                }
            });

            singleItemview.setTag("doubleNews");
        }
        return singleItemview;
    }

    /**
     * Matches by postId, not by reference, and gives the index in idsList, the list handed to the
     * details screen. Returns 0 for a null item or an empty list, which is the header index.
     */
    private int getItemPosition(NewsItemVO newsItem) {
        if (newsItem != null && !Utilities.isNullList(idsList)) {
            for (int i = 0; i < idsList.size(); i++)
                if (idsList.get(i) == newsItem.postId) {
                    return i;
                }
        }
        return 0;
    }

    @Override
    public int getCount() {
        // For 13 items, ceil(13 / 6) = 3 and ceil(13 / 2) = 7, so 7 + 3 - 1 = 9 rows. An empty
        // list gives 0 + 0 - 1 = -1.
        int tickCount = (int) Math.ceil(data.size() / 6f);
        int firstSection = (int) Math.ceil(data.size() / 2f);

        return firstSection + tickCount - 1;
    }

}
