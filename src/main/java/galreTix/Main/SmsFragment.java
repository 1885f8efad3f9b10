/*
 * A screen of three buttons, each opening the device's messaging app with a preset recipient
 * number and message body. It also inserts an ad into the layout and logs a screen view each time
 * the fragment starts.
 */
package galreTix.Main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import galreTix.Main.util.AdManager;
import galreTix.Main.util.AnalyticsManager;
import galreTix.Main.util.EffectiveMeasureManager;
import galreTix.Main.util.Font;

public class SmsFragment extends Fragment implements View.OnClickListener{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sms, container, false);
        ((TextView) view.findViewById(R.id.title)).setTypeface(Font.medium);
        // All three buttons share this fragment's onClick, which tells them apart by view id.
        view.findViewById(R.id.zain).setOnClickListener(this);
        view.findViewById(R.id.mobili).setOnClickListener(this);
        view.findViewById(R.id.stc).setOnClickListener(this);

        LinearLayout loMain = (LinearLayout) view.findViewById(R.id.loMain);
        // The ad goes into loMain, so it appears inside this screen's own layout.
        AdManager.insertAd(loMain);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs on every return to the screen, so both trackers log "SMS" each time it
        // becomes visible, not just once.
        AnalyticsManager.track("SMS");
        EffectiveMeasureManager.logEffectiveMeasure(getContext(), "SMS");
    }

    @Override
    public void onClick(View view) {
        // These zeros stay in place when the clicked id matches none of the three buttons.
        int number = 0;
        int smsBody = 0;

        if (view.getId() == R.id.zain) {
            number = 97777;
            smsBody = 1;
        }
        else if (view.getId() == R.id.mobili) {
            number = 615261;
            smsBody = 14;
        }
        else if (view.getId() == R.id.stc) {
            number = 89499;
            smsBody = 1;
        }

        // The number goes into an "sms:" URI and the body goes in as the decimal string of
        // smsBody. For example, tapping mobili opens "sms:615261" with the body "14".
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + number));
        intent.putExtra("sms_body", String.valueOf(smsBody));
        startActivity(intent);
    }
}
