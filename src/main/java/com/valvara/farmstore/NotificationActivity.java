/*
 * Shows the latest rate notification, a JSON object arriving in the "notification-data" extra. A
 * new payload is saved in this activity's preferences, and with no extra the saved copy is shown
 * instead. The payload's "date" heads the screen; an "extra" entry replaces that heading with
 * HTML, otherwise every other key is listed with its value. Back rebuilds the shared ads in
 * AdsInitializer and returns to PoultryActivity.
 */
package com.valvara.farmstore;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valvara.farmstore.ads.AdsInitializer;
import com.valvara.farmstore.ads.NativeAddEnabler;
import com.valvara.farmstore.poultry.PoultryActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        // Creates the shared rewarded ad only when none was stored before this screen opened.
        if (AdsInitializer.getInstance().getRewardedVideoAd() == null) {
            RewardedVideoAd mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
            AdsInitializer.getInstance().setRewardedVideoAd(mRewardedVideoAd);
        }
        renderNotificationData();
        NativeAddEnabler nativeAddEnabler = new NativeAddEnabler();
        nativeAddEnabler.initAdd(this);
    }

    private void renderNotificationData() {
        String rawData = null;
        if (getIntent().getExtras() != null) {
            rawData = getIntent().getExtras().getString("notification-data");
        }
        // getPreferences uses a file private to this activity, so the saved payload is not visible
        // to other activities through it.
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        TextView updatedDate = findViewById(R.id.txtDate);
        if (rawData != null) {
            SharedPreferences.Editor shareEditor = preferences.edit();
            shareEditor.putString(getString(R.string.egg_rates_alert_key), rawData);
            // commit writes synchronously, so the payload is stored before it is parsed and shown.
            shareEditor.commit();
        } else {
            // The empty default means a first visit with nothing saved shows the placeholder and
            // stops.
            rawData = preferences.getString(getResources().getString(R.string.egg_rates_alert_key),"");
            if(rawData == null || rawData.isEmpty()){
                updatedDate.setText("Not received notifications yet!");
                return;
            }
        }

        Gson gson = new Gson();
        // Expects a flat JSON object; e.g. {"date":"…","CityA":"450"} gives the heading with that
        // date and one row "CityA  450", with two spaces.
        Map<String, String> map = gson.fromJson(rawData, Map.class);
        updatedDate.setText("Egg rates (per 100) as on " + map.get("date"));

        if (map.get("extra") != null) {
            // An "extra" entry overrides the date heading and leaves the list empty.
            updatedDate.setText(Html.fromHtml(map.get("extra")));
        } else {
            ListView listView = findViewById(R.id.notificationView);
            List<String> places = new ArrayList<>();
            // Row order follows the parsed map's iteration order.
            for (String key : map.keySet()) {
                if (key.equals("date"))
                    continue;

                places.add(key + "  " + map.get(key));
            }
            final ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, places);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onBackPressed() {
        // Builds a new interstitial and rewarded ad and replaces the ones in AdsInitializer before
        // leaving.
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        InterstitialAd mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        RewardedVideoAd mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        AdsInitializer.getInstance().setInterstitialAd(mInterstitialAd);
        AdsInitializer.getInstance().setRewardedVideoAd(mRewardedVideoAd);
        // Runs after setRewardedVideoAd because it reads the rewarded ad back from AdsInitializer.
        loadRewardedVideoAd();
        Intent i = new Intent(this, PoultryActivity.class);
        startActivity(i);
        finish();
    }


    @Override
    public void onDestroy() {
        // Later reads of this intent find no notification-data and fall back to the saved
        // preference.
        if (getIntent().getExtras() != null) getIntent().replaceExtras((Bundle) null);
        super.onDestroy();
    }

    private void loadRewardedVideoAd() {
        AdsInitializer.getInstance().getRewardedVideoAd().loadAd(getString(R.string.rewarded_video),
                new AdRequest.Builder().build());
    }
}
