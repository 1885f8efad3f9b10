/*
 * Builds one ListView row per lineup entry and picks its layout from the item's _id. An _id of -2
 * gives a "no lineup" message row. An _id of -5 gives a centered container that AdManager fills.
 * Any other _id gives a row with player1 and player2 side by side in the light font. getView
 * builds a new view on each call and never reuses convertView. Even positions are shaded, and the
 * special rows count toward that parity.
 */
package galreTix.Main.matches;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import galreTix.Main.R;
import galreTix.Main.matches.vo.MatchLineupVO;
import galreTix.Main.util.AdManager;
import galreTix.Main.util.Font;

public class MatchLineupAdapter extends ArrayAdapter<MatchLineupVO> {

    private Context context;
    private ArrayList<MatchLineupVO> data;
    /**
     * Static and shared by all instances; each constructor replaces it with an inflater from its
     * own context.
     */
    private static LayoutInflater inflater = null;

    public MatchLineupAdapter(Context context, ArrayList<MatchLineupVO> data) {
        super(context, 0, data);
        this.context = context;
        this.data = data;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MatchLineupVO row = data.get(position);

        if (row._id == -2) { // No lineup:
            View rowView = inflater.inflate(R.layout.row_empty, null);
            TextView titleView = (TextView) rowView.findViewById(R.id.title);
            titleView.setText("لا توجد معلومات عن التشكيل");
            return rowView;

        } else if (row._id == -5) { // Ad:
            LinearLayout lo = new LinearLayout(context);
            lo.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            lo.setGravity(Gravity.CENTER);
            AdManager.insertAd(lo);
            return lo;
        }

        // Logs both names for every ordinary row each time it is drawn.
        Log.d("tt", "row.player1=" + row.player1 + ", row.player2=" + row.player2);
        
        View rowView = inflater.inflate(R.layout.row_match_lineup, null);
        rowView.setOnClickListener(null);

        // Add background for even rows:
        if (position % 2 == 0) {
            rowView.setBackgroundColor(0xfff5f5f5);
        }

        // player1:
        TextView player1 = (TextView) rowView.findViewById(R.id.player1);
        player1.setText(row.player1);
        player1.setTypeface(Font.light);

        // player2:
        TextView player2 = (TextView) rowView.findViewById(R.id.player2);
        player2.setText(row.player2);
        player2.setTypeface(Font.light);

        return rowView;
    }
}
