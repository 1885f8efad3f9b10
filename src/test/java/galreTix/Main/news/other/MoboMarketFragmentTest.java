/*
 * Checks that the fragment MainPagerAdapter builds at position 8, once it is added to a bare
 * FragmentActivity, opens its landing-page link with an ACTION_VIEW intent.
 */
package galreTix.Main.news.other;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import galreTix.Main.R;
import galreTix.Main.pager.MainPagerAdapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** MoboMarketFragment: the main pager's adapter makes it at position 8, past its count; a caller adds it. */
@RunWith(RobolectricTestRunner.class)
public class MoboMarketFragmentTest {

    @Test
    public void linkOpensLandingPage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // getItem is called directly, so position 8 yields a fragment even though the adapter's
        // count leaves it out.
        Fragment market = new MainPagerAdapter(activity.getSupportFragmentManager()).getItem(8);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, market).commitNow();

        market.getView().findViewById(R.id.tvClickHere).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The intent's data must equal the visit_landing_page_url string resource exactly.
        assertEquals(activity.getString(R.string.visit_landing_page_url), open.getDataString());
    }
}
