/*
 * Entry screen of the app. onCreate has two paths. A launch carrying a "link" extra hands the link
 * to a view chooser and finishes. Any other launch parses push extras, arms a repeating daily
 * alarm to AlarmReceiver, dismisses the daily news notification and shows MainPagerFragment. A
 * news_id extra, from onCreate or onNewIntent, opens NewsDetailsActivity on that article. The
 * static instance is set only on the second path. Connectivity changes are forwarded to the pager
 * page currently shown.
 */
package galreTix.Main;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.Calendar;

import galreTix.Main.matches.MatchDetailsActivity;
import galreTix.Main.matches.vo.MatchVO;
import galreTix.Main.news.NewsDetailsActivity;
import galreTix.Main.pager.MainPagerFragment;
import galreTix.Main.pager.TourPagerActivity;
import galreTix.Main.tours.vo.TourVO;
import galreTix.Main.util.ConnectionReceiver;
import galreTix.Main.util.Utilities;

public class MainActivity extends BaseActivity implements ConnectionReceiver.ConnectionReceiverListener {
    /**
     * Assigned in onCreate after the link-forwarding branch, so a launch that only opens a link
     * leaves this unchanged.
     */
    public static MainActivity instance = null;
    MainPagerFragment mainPagerFragment;

    private ConnectionReceiver connectionReceiver;
    private IntentFilter intentFilter;
    /**
     * Becomes true on the first back press and falls back to false 3000 ms later; onBackPressed
     * exits only while it is true.
     */
    boolean exitCheck = false;
    /**
     * -1 means no pushed article. parseIntent sets it from a news_id extra, and onPause resets it.
     */
    int pushNewsId = -1;
    boolean isAdShown = false;
    private InterstitialAd mInterstitialAd;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        forceRTLIfSupported();
        setContentView(R.layout.activity_main);
        Intent intent = getIntent();
        // Forwarding happens only when the extras contain "link" and its value passes
        // Utilities.isNullString as non-empty. Any other launch falls through to the normal setup.
        if ((intent != null) && (intent.getExtras() != null) && intent.getExtras()
                                                                      .containsKey("link") && !Utilities.isNullString(
                intent.getExtras().getString("link", null))) {
            //Open Link
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getExtras()
                                                                               .getString("link",
                                                                                          Constants.YK_DOMAIN)));
            // The chooser is started in a new task, and finish() plus return skip all the setup
            // below, so no pager, alarm or receiver is created for this launch.
            Intent chooser = Intent.createChooser(viewIntent, "");
            chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(chooser);
            finish();
            return;
        }
        parseIntent(getIntent());
        instance = this;
        connectionReceiver = new ConnectionReceiver();
        connectionReceiver.setConnectionReceiverListener(this);
        intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Each creation re-arms the daily alarm. The daily news notification is then cleared
        // because the user is already in the app.
        initDailyNews();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(Constants.DAILY_NEWS_NOTIF_ID);
        // The "page" extra picks the initial pager tab and defaults to 0. A recreated activity
        // gets its pager back from the fragment manager instead of adding a second one.
        if (savedInstanceState == null) {
            gotoMain(getIntent().getIntExtra("page", 0));
        } else {
            mainPagerFragment = (MainPagerFragment) getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        }

        initInterstitialAd(this,intersitialCodeLife);

        // Each of these three buttons calls initInterstitialAd again with a different code field
        // from the base class.
        View buttonRosOtp = findViewById(R.id.button_ROS_OTP);
        buttonRosOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initInterstitialAd(MainActivity.this,intersitialCodeLife);
            }
        });

        View buttonRosOtpSmart = findViewById(R.id.button_ROS_OTP_smart);
        buttonRosOtpSmart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initInterstitialAd(MainActivity.this,intersitialCodeTest);
            }
        });


        View buttonRosOtpGoogle = findViewById(R.id.button_googleAd);
        buttonRosOtpGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initInterstitialAd(MainActivity.this,intersitialCodeGoogle);
            }
        });


        View buttonCRASH = findViewById(R.id.buttonNotificationTest);
        buttonCRASH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deliberately crashes the app through Crashlytics, so tapping this button
                // terminates the process.
                Crashlytics.getInstance().crash();

            }
        });
    }
    /**
     * Shows the Firebase instance token and a share button. The button is disabled while the token
     * is null or empty, which can happen before Firebase has issued one.
     */
    private void displayDevId() {
        final String token = FirebaseInstanceId.getInstance().getToken();
        findViewById(R.id.layoutDevId).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tvDevId)).setText(token);

        ImageButton btnDevId = (ImageButton) findViewById(R.id.btnDevId);
        if (Utilities.isNullString(token)) {
            btnDevId.setEnabled(false);
        }
        else {
            btnDevId.setEnabled(true);
        }
        btnDevId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, token);
                startActivity(Intent.createChooser(intent, "شارك بواسطة"));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen clears the pushed id; the next intent parsed sets it again.
        pushNewsId = -1;
    }

    /**
     * For example, a news_id extra of "1234" (String or Integer, since toString is parsed) gives
     * pushNewsId 1234. That starts NewsDetailsActivity with page 0, post id 1234 and the
     * one-element list [1234]. A value such as "abc" throws NumberFormatException, which is caught
     * and leaves -1, so nothing is opened.
     */
    private void parseIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            Logger.instance().v("MainActivity", "parseIntent: " + intent.getExtras());

            if (intent.getExtras().containsKey("news_id")) {
                try {
                    pushNewsId = Integer.parseInt(intent.getExtras()
                                                        .get("news_id")
                                                        .toString());
                    // Removed from this Intent object so a later parse of the same object finds no
                    // id and does not open the article twice.
                    intent.removeExtra("news_id");
                } catch (Exception ex) {
                    pushNewsId = -1;
                }
                Logger.instance().v("MainActivity", "news_id in Push: " + pushNewsId);
            } else if (intent.getExtras().containsKey("page")) {
                pushNewsId = -1;
                int page = getIntent().getIntExtra("page", 0);

            } else {
                pushNewsId = -1;
                Logger.instance().v("MainActivity", "Intent has no news_id");
            }
        } else {
            pushNewsId = -1;
            Logger.instance().v("MainActivity", "Intent has no extras inside");
        }
        if (pushNewsId != -1) {
            Intent i = new Intent(this, NewsDetailsActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ArrayList<Integer> ids = new ArrayList<Integer>();
            ids.add(pushNewsId);
            i.putExtra(NewsDetailsActivity.BundleKey_PAGE, 0);
            i.putExtra(NewsDetailsActivity.BundleKey_POST_ID, pushNewsId);
            i.putExtra(NewsDetailsActivity.BundleKey_POST_IDS, ids);
            startActivity(i);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        return true;
    }

    void test() {
        Intent service = new Intent(getApplicationContext(), AlarmReceiver.class);
        getApplicationContext().sendBroadcast(service);
    }

    /**
     * Schedules AlarmReceiver for the next 10:00 local time, then every day. For example, at 14:30
     * today's 10:00 has passed, so the first alarm is tomorrow at 10:00; at 09:15 it is today at
     * 10:00. Seconds and milliseconds are kept from the current time.
     */
    private void initDailyNews() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, AlarmReceiver.class);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with this request code, so
        // repeated calls leave only the newest alarm able to fire.
        PendingIntent pending = PendingIntent.getBroadcast(this, Constants.DAILY_NEWS_ALARM_ID, intent, PendingIntent
                .FLAG_CANCEL_CURRENT);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        cal.set(Calendar.HOUR_OF_DAY, 10);
        cal.set(Calendar.MINUTE, 0);
        if (System.currentTimeMillis() > cal.getTimeInMillis()) {
            cal.add(Calendar.DAY_OF_YEAR, 1);
        }
        // RTC alarms do not wake a sleeping device; a missed 10:00 is delivered at the next
        // wake-up, and since API 19 repeating alarms are inexact.
        alarmManager.setRepeating(AlarmManager.RTC, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pending);
    }

    public void gotoMain() {
        gotoMain(0);
    }

    /**
     * Adds a new pager fragment on top of the container rather than replacing it, and records the
     * transaction on the back stack. executePendingTransactions commits it synchronously, so the
     * fragment is attached when this method returns.
     */
    public void gotoMain(int viewPagerCurrentItem) {
        actionBar.setTitle("الرئيسية");
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);

        mainPagerFragment = new MainPagerFragment(viewPagerCurrentItem);
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.fragmentContainer, mainPagerFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commit();
        fragmentManager.executePendingTransactions();
    }

    /**
     * Opens TourPagerActivity with the tour passed under the "tourVO" extra key.
     */
    public void gotoTour(TourVO tourVO) {
        Intent intent = new Intent(MainActivity.this, TourPagerActivity.class);
        intent.putExtra("tourVO", tourVO);
        startActivity(intent);
    }

    /**
     * Opens MatchDetailsActivity with the match passed under the "matchVO" extra key.
     */
    public void gotoMatchDetails(MatchVO matchVO) {
        Intent intent = new Intent(MainActivity.this, MatchDetailsActivity.class);
        intent.putExtra("matchVO", matchVO);
        startActivity(intent);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        Log.d("lol", "onNewIntent(), action=" + intent.getAction() + ", postId=" + intent.getIntExtra("postId", 0));
        super.onNewIntent(intent);
        // A new intent delivered to the running activity is parsed like the launch intent, so a
        // pushed news_id still opens its article.
        parseIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // A second press while exitCheck is still true goes to the framework's default back
        // handling.
        if (exitCheck) {
            // second press within the delay: exit
            super.onBackPressed();
            return;
        }

        Toast.makeText(this, "اضغط مرة اخرى للخروج", Toast.LENGTH_SHORT).show();
        this.exitCheck = true;

        // The Handler posts to the main thread. Presses at 0 s and 2 s exit; presses at 0 s and 4
        // s just show the toast twice.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                exitCheck = false;
            }
        }, 3000);
    }

    /**
     * Every change shows a toast, but only a reconnect is passed on. It goes to the fragment the
     * adapter returns for the current pager position, if that fragment implements
     * ConnectionReceiverListener.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        Toast.makeText(this, "main - connected = " + isConnected, Toast.LENGTH_SHORT)
             .show();
        if (isConnected) {//refresh selected fragment/in viewPager
            int position = mainPagerFragment.pager.getCurrentItem();
            Fragment fragment = mainPagerFragment.pagerAdapter.getItem(position);
            if (fragment instanceof ConnectionReceiver.ConnectionReceiverListener) {
                ((ConnectionReceiver.ConnectionReceiverListener) fragment)
                        .onNetworkConnectionChanged(isConnected);
            }
        }
    }



}
