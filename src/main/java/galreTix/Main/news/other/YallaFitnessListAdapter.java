/*
 * Lays the news list out in a repeating pattern: position 0 shows one large item, every later
 * position divisible by 4 is an ad row, and the other positions show two items side by side.
 * getCount and getView share this mapping from row position to item index, so changing one means
 * changing the other. View tags (1000, "ad", "doubleNews") mark each row kind, so a recycled
 * convertView is reused only for the same kind. Tapping an item opens NewsDetailsActivity with its
 * post id, its page among all non-zero ids, and that list of ids.
 */
package galreTix.Main.news.other;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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

import galreTix.Main.R;
import galreTix.Main.news.NewsDetailsActivity;
import galreTix.Main.news.vo.NewsItemVO;
import galreTix.Main.util.AdManager;
import galreTix.Main.util.DateFormatter;
import galreTix.Main.util.Font;

public class YallaFitnessListAdapter extends ArrayAdapter<NewsItemVO> {

    private YallaFitnessFragment fragment;
    /**
     * The same list the fragment fills, so calling notifyDataSetChanged there is enough to show
     * new pages.
     */
    private ArrayList<NewsItemVO> data;
    /**
     * Static, so each new adapter replaces the inflater that every instance uses.
     */
    private static LayoutInflater inflater = null;
    Intent intent;
    /**
     * Picks the pattern passed to DateFormatter: yyyy-MM-dd when true, MM/dd/yyyy otherwise.
     */
    private boolean isTour;

    public YallaFitnessListAdapter(YallaFitnessFragment fragment, ArrayList<NewsItemVO> data, boolean isTour) {
        super(fragment.getActivity(), 0, data);
        this.fragment = fragment;
        this.data = data;
        this.isTour = isTour;
        inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View vi;

        // Row 0 always shows data[0] on its own; getCount returns 0 for an empty list, so this row
        // is only built when an item exists.
        if (position == 0) {

            // Reuses convertView only if it was last bound as the header row; otherwise a fresh
            // row_news is inflated.
            if (convertView == null || convertView.getTag() == null || !convertView.getTag().equals(1000))
                vi = inflater.inflate(R.layout.row_news, null);
            else {
                vi = convertView;
            }

            final NewsItemVO vo = data.get(position);

            final RelativeLayout rlHeaderItem = (RelativeLayout) vi.findViewById(R.id.rlHeaderItem);
            // The post id is stored on the view, so the click handler reads the id bound at
            // display time.
            rlHeaderItem.setTag(vo.postId);

            //Title + Date
            TextView title = (TextView) vi.findViewById(R.id.postTitle);
            title.setText(vo.title);
            title.setTypeface(Font.medium);

            TextView date = (TextView) vi.findViewById(R.id.postDate);
            date.setText("");
            if (vo.date != null) {
                String formattedDate = isTour
                        ? DateFormatter.format(vo.date, "yyyy-MM-dd")
                        : DateFormatter.format(vo.date, "MM/dd/yyyy");
                date.setText(formattedDate);
            }
            date.setTypeface(Font.light);
            //Image
            ImageView image = (ImageView) vi.findViewById(R.id.postImage);

            ImageLoader.getInstance().displayImage(vo.imageUrl, image);
            //Gallery
            if (vo.type.equals("gallery")) {
                vi.findViewById(R.id.postGallery).setVisibility(View.VISIBLE);
            } else {
                vi.findViewById(R.id.postGallery).setVisibility(View.GONE);
            }

            //onClick
            rlHeaderItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // page counts only items with a non-zero postId, so it matches the positions
                    // in postIds. For ids [5, 0, 9], clicking 9 gives postIds [5, 9] and page 1.
                    // If an id appears twice, the last match wins.
                    int postId = (int) rlHeaderItem.getTag();

                    intent = new Intent(fragment.getActivity(), NewsDetailsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ArrayList<Integer> postIds = new ArrayList<>();
                    int page = 0;
                    int index = 0;
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).postId == postId) {
                            page = index;
                        }
                        if (data.get(i).postId != 0) {
                            index++;
                            postIds.add(data.get(i).postId);
                        }
                    }

                    intent.putExtra(NewsDetailsActivity.BundleKey_PAGE, page);
                    intent.putExtra(NewsDetailsActivity.BundleKey_POST_ID, postId);
                    intent.putExtra(NewsDetailsActivity.BundleKey_POST_IDS, postIds);

                    fragment.getActivity().startActivity(intent);
                }
            });

            vi.setTag(1000);

        } else {
            // Positions 4, 8, 12 and so on carry no news item; getCount and the index formula
            // below leave room for them.
            if (position % 4 == 0) {

                if (convertView == null || convertView.getTag() == null || !convertView.getTag().equals("ad")) {
                    vi = inflater.inflate(R.layout.row_news, null);
                } else {
                    vi = convertView;
                }


                // A new container is built on every call and filled by AdManager; this container,
                // not vi, is returned, so vi's tag is not on the returned row.
                LinearLayout loAd = new LinearLayout(fragment.getActivity());
                loAd.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                loAd.setGravity(Gravity.CENTER);
                AdManager.insertAd(loAd);

                vi.setTag("ad");
                return loAd;
            } else {
                if (convertView == null || convertView.getTag() == null || !convertView.getTag().equals("doubleNews")) {
                    vi = inflater.inflate(R.layout.double_row_news, null);
                } else {
                    vi = convertView;
                }

                // Maps the row to the first of its two items: row 0 holds one item, and each group
                // of four rows holds three two-item rows plus an ad. For example, position 1 gives
                // before 1, beforeItemsCount 1 and items 1 and 2; position 3 gives items 5 and 6;
                // position 5 gives before 2, beforeItemsCount 3 and items 7 and 8, past the ad at
                // position 4.
                int before = (int) (Math.ceil(position / 4.0));
                int beforeItemsCount = (before * 2) - 1;
                int selectedItemPos = (position * 2) - beforeItemsCount;

                NewsItemVO vo1 = data.get(selectedItemPos);
                NewsItemVO vo2 = data.get(selectedItemPos + 1);

                final RelativeLayout rlFirstItem = (RelativeLayout) vi.findViewById(R.id.rlFirstItem);
                final RelativeLayout rlSecondItem = (RelativeLayout) vi.findViewById(R.id.rlSecondItem);

                rlFirstItem.setTag(vo1.postId);
                rlSecondItem.setTag(vo2.postId);

                //Title
                TextView title1 = (TextView) vi.findViewById(R.id.postTitle1);
                TextView title2 = (TextView) vi.findViewById(R.id.postTitle2);
                //Date
                TextView date1 = (TextView) vi.findViewById(R.id.postDate1);
                TextView date2 = (TextView) vi.findViewById(R.id.postDate2);
                //Image
                ImageView image1 = (ImageView) vi.findViewById(R.id.postImage1);
                ImageView image2 = (ImageView) vi.findViewById(R.id.postImage2);

                // Clears pictures left over in a recycled row so they don't show while the new
                // images load.
                image1.setImageResource(android.R.color.transparent);
                image2.setImageResource(android.R.color.transparent);

                title1.setText(vo1.title);
                title2.setText(vo2.title);

                title1.setTypeface(Font.medium);
                title2.setTypeface(Font.medium);

                date1.setText("");
                date2.setText("");
                if (vo1.date != null) {
                    String formattedDate = isTour
                            ? DateFormatter.format(vo1.date, "yyyy-MM-dd")
                            : DateFormatter.format(vo1.date, "MM/dd/yyyy");
                    date1.setText(formattedDate);
                    date1.setTypeface(Font.light);
                }

                if (vo2.date != null) {
                    String formattedDate = isTour
                            ? DateFormatter.format(vo2.date, "yyyy-MM-dd")
                            : DateFormatter.format(vo2.date, "MM/dd/yyyy");
                    date2.setText(formattedDate);
                    date2.setTypeface(Font.light);
                }

                ImageLoader.getInstance().displayImage(vo1.imageUrl, image1);
                ImageLoader.getInstance().displayImage(vo2.imageUrl, image2);

                //Gallery
                if (vo1.type.equals("gallery")) {
                    vi.findViewById(R.id.postGallery1).setVisibility(View.VISIBLE);
                } else {
                    vi.findViewById(R.id.postGallery1).setVisibility(View.GONE);
                }

                if (vo2.type.equals("gallery")) {
                    vi.findViewById(R.id.postGallery2).setVisibility(View.VISIBLE);
                } else {
                    vi.findViewById(R.id.postGallery2).setVisibility(View.GONE);
                }

                //onClick
                intent = new Intent(fragment.getActivity(), NewsDetailsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Same id lookup as the header row, applied to the first item of the pair.
                rlFirstItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        int postId = (int) rlFirstItem.getTag();

                        ArrayList<Integer> postIds = new ArrayList<>();
                        int page = 0;
                        int index = 0;
                        for (int i = 0; i < data.size(); i++) {
                            if (data.get(i).postId == postId) {
                                page = index;
                            }
                            if (data.get(i).postId != 0) {
                                index++;
                                postIds.add(data.get(i).postId);
                            }
                        }

                        intent.putExtra(NewsDetailsActivity.BundleKey_PAGE, page);
                        intent.putExtra(NewsDetailsActivity.BundleKey_POST_ID, postId);
                        intent.putExtra(NewsDetailsActivity.BundleKey_POST_IDS, postIds);
                        fragment.getActivity().startActivity(intent);
                    }
                });

                rlSecondItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        int postId = (int) rlSecondItem.getTag();

                        ArrayList<Integer> postIds = new ArrayList<>();
                        int page = 0;
                        int index = 0;
                        for (int i = 0; i < data.size(); i++) {
                            if (data.get(i).postId == postId) {
                                page = index;
                            }
                            if (data.get(i).postId != 0) {
                                index++;
                                postIds.add(data.get(i).postId);
                            }
                        }

                        intent.putExtra(NewsDetailsActivity.BundleKey_PAGE, page);
                        intent.putExtra(NewsDetailsActivity.BundleKey_POST_ID, postId);
                        intent.putExtra(NewsDetailsActivity.BundleKey_POST_IDS, postIds);

                        fragment.getActivity().startActivity(intent);
                    }
                });

                vi.setTag("doubleNews");

            }
        }

        return vi;
    }

    @Override
    public int getCount() {
        // Rows are ceil(n/2) content rows plus ceil(n/6) - 1 ad rows. For 9 items that is 5 + 2 -
        // 1 = 6 rows, and the last row reads items 7 and 8. With no items the sum is -1, which max
        // raises to 0.
        int numOfBlocks = (int) Math.ceil(data.size() / 6.0);
        int numOfBanners = (int) Math.ceil(data.size() / 2.0);
        return Math.max(numOfBanners + numOfBlocks - 1, 0);
    }
}
