/*
 * Turns a list of TourVO items into list rows. An item whose _id is -5 becomes a centred frame
 * that AdManager fills with an ad. Every other item becomes an inflated row_tour view showing its
 * name and logo. Tapping a tour row hands its TourVO to MainActivity.instance.gotoTour.
 */
package galreTix.Main.tours;

import android.annotation.SuppressLint;
import android.content.Context;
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

import galreTix.Main.MainActivity;
import galreTix.Main.R;
import galreTix.Main.tours.vo.TourVO;
import galreTix.Main.util.AdManager;
import galreTix.Main.util.Font;

@SuppressLint({ "InflateParams", "ViewHolder" })
public class ToursAdapter extends ArrayAdapter<TourVO> {
	private Context context;
	private ArrayList<TourVO> data;
	// Static, so every adapter shares one inflater, and each constructor replaces it with one from
	// its own context.
	private static LayoutInflater inflater = null;

	public ToursAdapter(Context context, ArrayList<TourVO> data) {
		super(context, 0, data);
		this.context = context;
		this.data = data;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	// Builds a fresh view on every call and never reuses convertView, so no row carries state over
	// from an earlier position.
	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		final TourVO vo = data.get(index);
		
		// ======== Ad (placeholder row with id -5)
		
		if (vo._id == -5) {
			// The adapter's context must be a MainActivity here, or this cast throws.
			MainActivity activity = (MainActivity) context;
			LinearLayout adFrame = new LinearLayout(activity);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			adFrame.setLayoutParams(lp);
			adFrame.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			AdManager.insertAd(adFrame);
			return(adFrame);
		}

		// ======== Tour view
		
		View vi = inflater.inflate(R.layout.row_tour, null);
		
		final RelativeLayout loTour = (RelativeLayout) vi.findViewById(R.id.loTour);
		// The row carries its own TourVO as its tag, so the click listener reads the tapped tour
		// back from the clicked view.
		loTour.setTag(data.get(index));
		loTour.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TourVO vo = (TourVO) v.getTag();
				MainActivity.instance.gotoTour(vo);
			}
		});
		
		TextView tourName = (TextView) vi.findViewById(R.id.tourName);
		ImageView tourLogo = (ImageView) vi.findViewById(R.id.tourLogo);

		tourName.setText(vo.tourName);
		tourName.setTypeface(Font.light);

		ImageLoader.getInstance().displayImage(vo.tourLogo, tourLogo);

		return vi;
	}
}
