/*
 * Shows a static page with underlined text that, when tapped, opens the URL held in the
 * visit_landing_page_url string resource through an ACTION_VIEW intent.
 */
package galreTix.Main.news.other;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import galreTix.Main.R;

/**
 * Mobomarket page
 */
public class MoboMarketFragment extends Fragment implements View.OnClickListener {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_mobomarket, container, false);
        TextView tvVisitLandingPage = (TextView) fragmentView.findViewById(R.id.tvClickHere);
        tvVisitLandingPage.setOnClickListener(this);
        //underline
        tvVisitLandingPage.setPaintFlags(tvVisitLandingPage.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        return fragmentView;
    }


    /**
     * Only delegates to the superclass; all setup happens in onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onClick(View view) {

        // ACTION_VIEW lets the system choose any app that handles the URI; startActivity throws
        // ActivityNotFoundException if none does.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(getResources().getString(R.string.visit_landing_page_url)));
        startActivity(i);
    }

}
