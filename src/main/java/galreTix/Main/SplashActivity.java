/*
 * A launch screen that subscribes to a push-messaging topic and reads the push fields "link" and
 * "news_id" from the launching intent. It shows the app version and, after a fixed delay, finishes
 * and hands off to the next screen. parseIntent fills pushLinkUrlId and pushNewsId from onCreate
 * and again from onNewIntent, and the delayed runnable reads them. A link is checked first, then a
 * news id, and otherwise MainActivity opens plain. Pressing back during the delay sets a flag that
 * stops the hand-off.
 */
package galreTix.Main;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import galreTix.Main.util.Utilities;

public class SplashActivity extends Activity {

    /**
     * The delay in milliseconds before the splash closes and the next screen opens.
     */
    private static final int SPLASH_DURATION = 3000;

    /**
     * This flag is set in onBackPressed and checked by the delayed runnable, so leaving early
     * opens nothing.
     */
    private boolean backButtonPressed;

    /**
     * -1 means there is no news id. It is also the value used when the extra cannot be parsed.
     */
    int pushNewsId = -1;
    /**
     * An empty string means there is no link to open.
     */
    String pushLinkUrlId = "";

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The hand-off forwards getIntent()'s extras, so they must be this intent's.
        setIntent(intent);
        Logger.instance().v("SplashActivity", "onNewIntent: " + intent);
        parseIntent(intent);
    }

    private void parseIntent(Intent intent) {
        // Each field is only overwritten when its key is present. A later intent without "link"
        // keeps the link from an earlier one.
        if (intent != null && intent.getExtras() != null) {
            Logger.instance().v("SplashActivity", "parseIntent: " + intent.getExtras());
            if (intent.getExtras().containsKey("link")) {
                // The value is read through toString, so a non-String extra is also accepted as
                // the link text.
                pushLinkUrlId = intent.getExtras().get("link").toString();
            }
            if(intent.getExtras().containsKey("news_id")) {
                try {
                    // A numeric string such as "42" gives 42. A value like "abc" throws, and the
                    // catch resets the id to -1.
                    pushNewsId = Integer.parseInt(intent.getExtras().get("news_id").toString());
                } catch(Exception e) {
                    pushNewsId = -1;
                }
                Logger.instance().v("SplashActivity","news_id in Push: "+ pushNewsId);
            } else {
                Logger.instance().v("SplashActivity","Intent has no news_id");
            }
        } else {
            Logger.instance().v("SplashActivity","Intent has no extras inside");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        // Subscribing on every launch keeps the device on the topic that delivers the pushes
        // parsed below.
        FirebaseMessaging.getInstance().subscribeToTopic("YKNews");

        Log.wtf("SplashActivity", "-----------------------------------------------");
        Log.wtf("SplashActivity", "subscribeToTopic YKNews ");
        Log.wtf("SplashActivity", "Refreshed token: " + FirebaseInstanceId.getInstance().getToken());

        Logger.instance().v("SplashActivity","onCreate: "+ getIntent());
        parseIntent(getIntent());

        // The version stays empty if the package lookup fails, so the label shows blank text
        // instead of crashing.
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView tVersion = (TextView) findViewById(R.id.tVersion);
        tVersion.setText(version);

        // The Handler is created on the main thread, so the runnable runs on the UI thread
        // SPLASH_DURATION ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The splash is finished first so it drops out of the back stack behind whichever
                // screen opens next.
                finish();

                if (!backButtonPressed) {
                    if (!Utilities.isNullString(pushLinkUrlId)) {
                        Uri uri = Uri.parse(pushLinkUrlId);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        // The browsable category limits the match to activities that may open
                        // links from a browser.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // If no app can handle the URI, the app falls back to MainActivity with
                        // the push extras, so the push data is not lost.
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivity(intent);
                        } else {
                            Intent in = new Intent(SplashActivity.this, MainActivity.class);
                            // A non-empty link means the intent had extras, so getExtras here
                            // holds the original push fields.
                            in.putExtras(getIntent().getExtras());
                            startActivity(in);
                        }
                    } else if(pushNewsId!=-1) {
                        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        intent.putExtras(getIntent().getExtras());
                        startActivity(intent);
                    } else {
                        Intent in = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(in);
                    }
                }
            }
        }, SPLASH_DURATION);
    }

    void checkLink() {
    }

    @Override
    public void onBackPressed() {
        // The flag is set before super finishes the activity, so the pending runnable sees it and
        // skips the hand-off.
        backButtonPressed = true;
        super.onBackPressed();
    }
}
