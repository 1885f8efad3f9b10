/*
 * Inflates the news list layout and, when arguments are present, copies their tourId into a static
 * field that NewsListFragmentMobile reads later.
 */
package galreTix.Main.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import galreTix.Main.R;

public class NewsListFragment extends Fragment {

    /**
     * Static, so it keeps the last value set by any instance. Bundle.getInt gives 0 when the key
     * is absent.
     */
    public static int tourId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_newslist, container, false);

        //Support v4 compatibility library
        Bundle args = getArguments();

        if (args != null)
            tourId = args.getInt("tourId");

        return view;

    }


}
