/*
 * Builds one ListView row per match action and picks its layout from the item's _id. An _id of -2
 * gives the "no details" message row. An _id of -5 gives a centered container that AdManager
 * fills. Any other _id gives an action row with team logo, player name, minute and an icon chosen
 * from actionIconId. getView builds a fresh view on each call and never reuses convertView. The
 * list passed in is shared with the caller, which adds items to it and then calls
 * notifyDataSetChanged.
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
import galreTix.Main.matches.vo.MatchDetailsItem;
import galreTix.Main.util.AdManager;
import galreTix.Main.util.Font;

public class MatchActionsAdapter extends ArrayAdapter<MatchDetailsItem> {

    private Context context;
    private ArrayList<MatchDetailsItem> data;
    /**
     * Static, so every instance shares it; each constructor replaces it with an inflater from its
     * own context.
     */
    private static LayoutInflater inflater = null;

    public MatchActionsAdapter(Context context, ArrayList<MatchDetailsItem> data) {
        super(context, 0, data);
        this.context = context;
        this.data = data;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MatchDetailsItem row = data.get(position);

        // Special rows return early, so they get no even-row shading, but they still count toward
        // the position parity of the rows after them.
        if (row._id == -2) { // No actions:
            View rowView = inflater.inflate(R.layout.row_empty, null);
            TextView titleView = (TextView) rowView.findViewById(R.id.title);
            titleView.setText("لا توجد معلومات عن تفاصيل هذه المباراة");
            return rowView;

        } else if (row._id == -5) { // Ad:
            // The ad row is built in code, and AdManager.insertAd places the ad view inside this
            // container.
            LinearLayout lo = new LinearLayout(context);
            lo.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
            lo.setGravity(Gravity.CENTER);
            AdManager.insertAd(lo);
            return lo;
        }

        View rowView = inflater.inflate(R.layout.row_match_action, null);
        rowView.setOnClickListener(null);
        ImageView image = (ImageView) rowView.findViewById(R.id.team);
        TextView playerName = (TextView) rowView.findViewById(R.id.playerName);
        ImageView img = (ImageView) rowView.findViewById(R.id.action);
        TextView minute = (TextView) rowView.findViewById(R.id.min);

        // Add background for even rows:
        if (position%2 == 0) {
            rowView.setBackgroundColor(0xfff5f5f5);
        }

        // team logo:
        ImageLoader.getInstance().displayImage(row.teamLogo, image);

        // Player name:
        playerName.setText(row.playerName);

        // minute:
        minute.setText(row.minute + "'");

        // font:
        playerName.setTypeface(Font.light);

        // action type:
        int res = 0;
        switch (row.actionIconId) {
        case 23:
            res = R.drawable.ic_shoot;
            break;

        case 24:
            res = R.drawable.ic_injury;
            break;

        case 27:
            res = R.drawable.ic_offside;
            break;

        case 22:
            res = R.drawable.ic_foul;
            break;

        case 21:
            res = R.drawable.ic_corner;
            break;

        case 19:
            res = R.drawable.ic_sub_out;
            break;

        case 20:
            res = R.drawable.ic_sub_in;
            break;

        case 28:
            res = R.drawable.ic_cancelled_goal;
            break;

        // Ids 25 and 26 both show the kickoff icon.
        case 25:
        case 26:
            res = R.drawable.ic_kickoff;
            break;

        case 3:
            res = R.drawable.ic_yellow;
            break;

        case 2:
            res = R.drawable.ic_red;
            break;

        // Ids 5 through 9 all show the same goal icon; own goals (10) get their own icon.
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
            res = R.drawable.ic_goal;
            break;

        case 10:
            res = R.drawable.ic_own_goal;
            break;

        default:
        	break;
        }
        
        img.setBackgroundResource(res);

        return rowView;
    }
}
