/*
 * Turns minute-by-minute items into list rows and picks the row kind from _id. An _id of -2 gives
 * an empty-message row and -5 a centred ad container. Any other value gives an event row with
 * minute, text and icon. Each call inflates or builds a new view and never reuses convertView.
 */
package galreTix.Main.matches;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import galreTix.Main.R;
import galreTix.Main.matches.vo.MinByMinVO;
import galreTix.Main.util.AdManager;
import galreTix.Main.util.Font;

public class MatchMinByMinAdapter extends ArrayAdapter<MinByMinVO>
{
	private Context context;
	/**
	 * Static, so every constructor call replaces the inflater that all instances share.
	 */
	private static LayoutInflater inflater = null;

	private ArrayList<MinByMinVO> data;

	public MatchMinByMinAdapter(Context con, ArrayList<MinByMinVO> list)
	{
		super(con, 0, list);
		this.context = con;
		// Same list object as the one given to super, so changes the fragment makes to it are what
		// getView reads.
		this.data = list;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vi;
		MinByMinVO item = data.get(position);
		// -2 marks the "no data" row, -5 an ad row
		if (item._id == -2)
		{
			vi = inflater.inflate(R.layout.row_empty, null);
			TextView title = (TextView) vi.findViewById(R.id.title);
			title.setText("لا توجد معلومات عن تفاصيل هذه المباراة");
		}
		else if (item._id == -5)
		{
			// The ad row is built in code and returned at once, skipping the shared return below.
			LinearLayout ad = new LinearLayout(context);
			ad.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			ad.setGravity(Gravity.CENTER);
			AdManager.insertAd(ad);
			return ad;
		}
		else
		{
			vi = inflater.inflate(R.layout.row_match_min_by_min, null);
			vi.setOnClickListener(null);

			TextView min = (TextView) vi.findViewById(R.id.min);
			TextView text = (TextView) vi.findViewById(R.id.text);
			ImageView icon = (ImageView) vi.findViewById(R.id.icon);

			// Only even positions get the light grey background. Views are never recycled, so odd
			// rows keep the layout default with no reset needed.
			if (position % 2 == 0) vi.setBackgroundColor(0xfff5f5f5);

			// Minute followed by an apostrophe, e.g. min 45 shows as "45'".
			min.setText(item.min + "\'");
			text.setText(item.text);
			text.setTypeface(Font.light);
			// The icon is loaded asynchronously from item.icon into the row's ImageView.
			ImageLoader.getInstance().displayImage(item.icon, icon);
		}
		return vi;
	}

}
