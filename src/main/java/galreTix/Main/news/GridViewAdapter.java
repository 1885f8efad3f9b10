/*
 * Feeds a list from a flat item list by pairing items, so row r shows items 2r and 2r+1 of data.
 * getView reuses the two-slot row layout, and bindItem resets every view it touches because a
 * reused row still holds the previous pair's text, icons, images and listeners. A tap goes to
 * openDetails, which takes a snapshot of the current list's post ids and starts
 * NewsDetailsActivity with the tapped id, its index and that list.
 */
package galreTix.Main.news;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import galreTix.Main.R;
import galreTix.Main.news.vo.NewsItemVO;
import galreTix.Main.util.DateFormatter;
import galreTix.Main.util.Font;

/**
 * Tablet news list: every row holds two items side by side (double_row_news). With an odd count
 * the last row shows only its first item. Tapping an item opens its details with the ids of the
 * whole list, so the details screen can step through them.
 */
public class GridViewAdapter extends ArrayAdapter<NewsItemVO> {

    private LayoutInflater inflater;
    private Fragment fragment;
    private ArrayList<NewsItemVO> data;
    private boolean isTour;

    public GridViewAdapter(Fragment fragment, ArrayList<NewsItemVO> data, boolean isTour) {
        super(fragment.getActivity(), 0, data);
        this.fragment = fragment;
        this.data = data;
        this.isTour = isTour;
        inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.double_row_news, null);
        }

        RelativeLayout rlFirstItem = (RelativeLayout) rowView.findViewById(R.id.rlFirstItem);
        RelativeLayout rlSecondItem = (RelativeLayout) rowView.findViewById(R.id.rlSecondItem);

        // The first slot always has an item: position is below getCount, so 2*position is below
        // the size. For example, with 5 items row 2 holds item 4 alone.
        bindItem(rowView, rlFirstItem, data.get(position * 2), R.id.postTitle1, R.id.postDate1,
                R.id.postImage1, R.id.postGallery1);

        if (position * 2 + 1 < data.size()) {
            rlSecondItem.setVisibility(View.VISIBLE);
            bindItem(rowView, rlSecondItem, data.get(position * 2 + 1), R.id.postTitle2, R.id.postDate2,
                    R.id.postImage2, R.id.postGallery2);
        } else {
            rlSecondItem.setVisibility(View.INVISIBLE);
            // INVISIBLE keeps the empty slot's space in the layout, unlike GONE. Dropping the
            // listener means the slot keeps no link to an item from an earlier pair.
            rlSecondItem.setOnClickListener(null);
        }

        return rowView;
    }

    private void bindItem(View rowView, RelativeLayout rlItem, final NewsItemVO newsItem, int titleId,
                          int dateId, int imageId, int galleryId) {
        TextView postTitle = (TextView) rowView.findViewById(titleId);
        TextView postDate = (TextView) rowView.findViewById(dateId);
        ImageView postImage = (ImageView) rowView.findViewById(imageId);

        postTitle.setText(newsItem.title);
        postTitle.setTypeface(Font.medium);
        // A recycled row may carry the other status icon, so it is always set or cleared.
        if (newsItem.status != null && newsItem.status.equals("محدث")) {
            postTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mohadasicon, 0);
            // The padding of 5 is in pixels, the unit setCompoundDrawablePadding takes.
            postTitle.setCompoundDrawablePadding(5);
        } else if (newsItem.status != null && newsItem.status.equals("خاص")) {
            postTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.khasicon, 0);
            postTitle.setCompoundDrawablePadding(5);
        } else {
            postTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        if (newsItem.date != null) {
            // Tour items show the date as year-month-day with dashes and other items as
            // month/day/year with slashes. A null date blanks the field so a reused row shows no
            // old date.
            postDate.setText(DateFormatter.format(newsItem.date, isTour ? "yyyy-MM-dd" : "MM/dd/yyyy"));
            postDate.setTypeface(Font.light);
        } else {
            postDate.setText("");
        }

        // Cleared first so a recycled row shows no earlier picture while the new one loads.
        postImage.setImageResource(android.R.color.transparent);
        ImageLoader.getInstance().displayImage(newsItem.imageUrl, postImage);

        // The gallery marker shows only when type is exactly "gallery", and GONE also frees its
        // space. Calling equals on the literal keeps a null type from throwing.
        rowView.findViewById(galleryId).setVisibility("gallery".equals(newsItem.type) ? View.VISIBLE : View.GONE);

        // A new listener is set on every bind, replacing the one a reused row carried. It captures
        // this item, not the row position.
        rlItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetails(newsItem);
            }
        });
    }

    /**
     * The ids are gathered at tap time, because the fragment keeps appending pages to data.
     * Items without a postId are left out, and the page is the item's index among the rest.
     */
    private void openDetails(NewsItemVO newsItem) {
        // A tap on an item whose postId is 0 does nothing.
        if (newsItem.postId == 0)
            return;

        ArrayList<Integer> idsList = new ArrayList<Integer>();
        int page = 0;
        for (int i = 0; i < data.size(); i++) {
            NewsItemVO vo = data.get(i);
            if (vo.postId == 0)
                continue;
            // Matching by identity rather than by id finds the tapped entry even when two entries
            // share a post id. For example, postIds 7, 0, 9 and 12 with 12 tapped give the list 7,
            // 9, 12 and page 2.
            if (vo == newsItem)
                page = idsList.size();
            idsList.add(vo.postId);
        }

        Intent intent = new Intent(fragment.getActivity(), NewsDetailsActivity.class);
        intent.putExtra(NewsDetailsActivity.BundleKey_POST_ID, newsItem.postId);
        intent.putExtra(NewsDetailsActivity.BundleKey_PAGE, page);
        intent.putExtra(NewsDetailsActivity.BundleKey_POST_IDS, idsList);
        fragment.getActivity().startActivity(intent);
    }

    /**
     * With 5 items this gives 3 rows, with 4 items 2 rows, and with none 0 rows, so getView is
     * never asked for a row when the list is empty.
     */
    @Override
    public int getCount() {
        // Two items per row; an odd count gets a last half-filled row.
        return (data.size() + 1) / 2;
    }

}
