/*
 * Shows egg rates grouped by state in an expandable list. onCreate first runs the permission and
 * network checks, which can trigger an asynchronous version lookup. It then calls initApp, which
 * starts an asynchronous fetch for today, yesterday and tomorrow in dd/MM/yyyy form. The fetch
 * callback groups the returned items with getStatewiseRates and installs the adapter. Interstitial
 * and rewarded ads come from the shared AdsInitializer, and counted group expansions trigger the
 * rewarded video. The static killApp flag, set from the no-network dialog, makes onDestroy end the
 * whole process.
 */
package com.valvara.farmstore;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valvara.farmstore.ads.AdsInitializer;
import com.valvara.farmstore.aws.CallBack;
import com.valvara.farmstore.aws.EggRatesAsync;
import com.valvara.farmstore.aws.model.Eggrates;
import com.valvara.farmstore.aws.model.EggratesItem;
import com.valvara.farmstore.util.ActivityUtil;
import com.valvara.farmstore.util.NetworkUtil;
import com.valvara.farmstore.util.PermissionUtils;
import com.valvara.farmstore.version.VersionCallBack;
import com.valvara.farmstore.version.VersionInfo;
import com.valvara.farmstore.version.VersionRestConnect;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class StateEggRatesActivity extends AppCompatActivity {

    /**
     * Created anew on each successful fetch; it is null until the first onSuccess runs.
     */
    private ExpandableListAdapter listAdapter;
    private ExpandableListView expandableListView;
    private List<String> stateList;
    private Map<String, List<String>> places;
    /**
     * Pattern shared by getCurrentDate and getNextDayDate; getPreviousDate parses strings of
     * exactly this shape by splitting on '/'.
     */
    private DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * Static, so it is shared by every instance in the process; only the no-network dialog buttons
     * set it, and onDestroy reads it to decide whether to kill the process.
     */
    private static boolean killApp;
    private NativeExpressAdView mAdView;
    private static final String LOG_TAG = "nativeAd";
    private VideoController mVideoController;

    /**
     * Checked and requested together under request code 3 in verifyNecessaryToolsExist.
     */
    private String[] nwPermissions = new String[]{Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.INTERNET};
    /**
     * Counts group expansions since the last rewarded-video prompt; see onGroupExpand for the
     * cycle.
     */
    private int clickCount= 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_state_egg_rates);
        // A missing network only shows a dialog here, so initApp still runs and starts its fetch.
        verifyNecessaryToolsExist();
        initApp();
        // Shows the shared interstitial, then requests a new ad for the next show call.
        AdsInitializer.getInstance().getInterstitialAd().show();
        AdsInitializer.getInstance().getInterstitialAd().loadAd(new AdRequest.Builder().build());
    }

    private void initApp() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        expandableListView = findViewById(R.id.CityListView);
        // Places the group indicator near the right edge, between 60 dp and 40 dp from it.
        // Example: a 1080 px wide screen at density 3 gives bounds 900 to 960 px.
        expandableListView.setIndicatorBoundsRelative(width - getPixelsFromDips(60), width - getPixelsFromDips(40));
        // The callback handles success only, and the progress bar is hidden only inside onSuccess.
        EggRatesAsync eggRatesAsync = new EggRatesAsync(new CallBack<Eggrates>() {
            @Override
            public void onSuccess(Eggrates eggrates) {
                AdsInitializer.getInstance().getInterstitialAd().show();
                ProgressBar progressBar = findViewById(R.id.progressBar);
                // Only cities listed in EggStates are grouped; any other item is not displayed.
                Map<String, List<EggratesItem>> zoneList = getStatewiseRates(eggrates);
                // zoneList is a TreeMap, so its key set, and therefore the group order, is
                // alphabetical by state name, e.g. Andhra Pradesh before Karnataka.
                listAdapter = new ExpandableListAdapter(StateEggRatesActivity.this, zoneList.keySet(), zoneList);
                expandableListView.setAdapter(listAdapter);
                progressBar.setVisibility(View.GONE);
            }
        });
        String currentDate = getCurrentDate();
        eggRatesAsync.setCurrentDate(currentDate);
        // Yesterday is derived from the formatted today string, so both dates share the dd/MM/yyyy
        // shape.
        eggRatesAsync.setPreviousDate(getPreviousDate(currentDate));
        eggRatesAsync.setNextDayDate(getNextDayDate());
        eggRatesAsync.execute();
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // clickCount starts at 0 and is tested before the increment. Expansions 1 to 3
                // raise it to 3, the 4th triggers the video and leaves it at 1, and after that
                // every 3rd expansion (7th, 10th, ...) triggers again. Collapsing a group does not
                // count.
                if(clickCount == 3){
                    Toast.makeText(getApplicationContext(), "Watch the reward video to continue!", Toast.LENGTH_SHORT).show();
                    StateEggRatesActivity.this.showRewardedVideo();
                    clickCount = 0;
                }
                clickCount++;
            }
        });
        // Without a rewarded ad instance no listener is attached. The expand listener above is
        // already set, and showRewardedVideo also returns early in this case.
        if (AdsInitializer.getInstance().getRewardedVideoAd() == null) {
            return;
        }
        AdsInitializer.getInstance().getRewardedVideoAd().setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {

            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {

            }

            @Override
            public void onRewarded(RewardItem rewardItem) {

            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                // The failed ad is not loaded, so this call requests a new load; each load failure
                // is therefore followed by another load request.
                StateEggRatesActivity.this.showRewardedVideo();
            }

            @Override
            public void onRewardedVideoCompleted() {

            }
        });
    }

    /**
     * Shows the rewarded video if it is ready. Otherwise it only starts loading it, so the user
     * sees nothing on this call. Without a rewarded ad instance it does nothing.
     */
    private void showRewardedVideo() {
        if (AdsInitializer.getInstance().getRewardedVideoAd() == null) {
            return;
        }
        if (AdsInitializer.getInstance().getRewardedVideoAd().isLoaded()) {
            AdsInitializer.getInstance().getRewardedVideoAd().show();
        } else {
            AdsInitializer.getInstance().getRewardedVideoAd().
                    loadAd(getString(R.string.rewarded_video),
                            new AdRequest.Builder().build());
        }
    }

    /**
     * Treats each item date as epoch milliseconds, and an unparseable date counts as now. After
     * the ascending sort, index 0 is the earliest, so the label shows the oldest item time.
     * Example: dates "1000" and "x" give [1000, now], and the label uses 1000. With no items, the
     * current time is shown.
     */
    private String getLastUpdatedTime(Eggrates eggrates) {
        List<Long> dates = new ArrayList<>();
        for(EggratesItem item: eggrates) {
            try {
                dates.add(Long.parseLong(item.getDate()));
            }catch (NumberFormatException e){
                dates.add(System.currentTimeMillis());
            }
        }
        Collections.sort(dates);
        if(dates.isEmpty()){
            // The hh pattern is a 12-hour clock with no AM/PM marker.
            return "Last Refreshed at:"+getDate(System.currentTimeMillis(), "dd/MM hh:mm");
        }
        return "Last Refreshed at:"+getDate(dates.get(0), "dd/MM hh:mm");
    }

    /**
     * Formats epoch milliseconds with the given SimpleDateFormat pattern in the device's default
     * time zone. A new formatter is built on every call, so this static method keeps no shared
     * state.
     */
    public static String getDate(long milliSeconds, String dateFormat)
    {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating: 13 dp at
     * density 1.5 is 19.5, which becomes 20 rather than 19.
     */
    private int getPixelsFromDips(int dips)
    {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dips * scale + 0.5f);
    }


    /**
     * Today in the device's default time zone, formatted as dd/MM/yyyy.
     */
    private String getCurrentDate(){
        return dateFormat.format(new Date());
    }

    /**
     * Computes the day before a dd/MM/yyyy date by hand. The input must have three '/'-separated
     * integer fields, or parseInt or the array index throws. Examples: 15/11/2024 gives
     * 14/11/2024, 01/03/2024 gives 29/02/2024, and 01/01/2024 gives 31/12/2023.
     */
    private String getPreviousDate(String date){
        String dates[] = date.split("/");
        int [] integerDates = new int [3];
        int [] previousDates = new int [3];
        integerDates[0] = Integer.parseInt(dates[0]);
        integerDates [1] = Integer.parseInt(dates[1]);
        integerDates[2] = Integer.parseInt(dates[2]);

        // Only day 1 crosses into the previous month, and that month's length becomes the new day.
        if(integerDates[0] == 1){
            if(integerDates[1] == 1){
                // The day before the first of January is in December of the previous year
                integerDates[1] = 13;
                integerDates[2] = integerDates[2]-1;
            }
            // After the January case sets month 13, month-1 equals 12, so December gets 31 days;
            // the year has already been decremented.
            if((integerDates[1]-1) == 1 || (integerDates[1]-1) == 3 || (integerDates[1]-1) == 5 || (integerDates[1]-1) == 7 ||(integerDates[1]-1) == 8 || (integerDates[1]-1) == 10 ||
                    (integerDates[1]-1) == 12){
                previousDates[0] = 31;
            } else if((integerDates[1]-1) == 2){
                // Applies the Gregorian leap rule to the year of that February: 2024 and 2000 give
                // 29, while 1900 and 2023 give 28.
                previousDates[0] = integerDates[2] % 4 == 0 && (integerDates[2] % 100 != 0 || integerDates[2] % 400 == 0) ? 29 : 28;
            }else {
                previousDates[0] = 30;
            }
            previousDates[1] = integerDates[1]-1;
            previousDates[2] = integerDates[2];
        }else{
            previousDates[0] = integerDates[0]-1;
            previousDates[1] = integerDates[1];
            previousDates[2] = integerDates[2];
        }

        // Zero-pads day and month to two digits, e.g. day 9 and month 3 give 09/03; the year is
        // written unchanged.
        if(previousDates[0]<10 && previousDates[1]<10){
            return "0"+previousDates[0]+"/0"+previousDates[1]+"/"+previousDates[2];
        }else if(previousDates[0]<10){
            return "0"+previousDates[0]+"/"+previousDates[1]+"/"+previousDates[2];
        }else if(previousDates[0]>=10 && previousDates[1]<10){
            return previousDates[0]+"/0"+previousDates[1]+"/"+previousDates[2];
        }else{
            return previousDates[0]+"/"+previousDates[1]+"/"+previousDates[2];
        }

    }

    /**
     * Adding one to DAY_OF_YEAR lets Calendar roll over month and year ends, e.g. 31/12/2024
     * becomes 01/01/2025. The two println calls only write to standard output.
     */
    public String getNextDayDate(){
        Calendar cal=Calendar.getInstance();
        Date dt=cal.getTime();
        System.out.println("today:    "+dt);

        cal.add(Calendar.DAY_OF_YEAR,1);
        dt=cal.getTime();
        System.out.println("tomorrow: "+dt);
        return dateFormat.format(dt);
    }

    /**
     * Checks ANDHRA_PRADESH, KARNATAKA, TELANGANA, TAMIL_BADU, MAHARASTRA, MAdhyA_PRADESH,
     * UTTAR_PRADESH, then OTHERS, and the first list holding the item's exact city name wins.
     * Cities listed only under WEST_BENGAL, ODISHA, PUNJAB, BIHAR or GUJARAT match no branch and
     * are left out. The city string "Punjab" sits in OTHERS, so it lands under Other Cities.
     * Within a state, items keep their input order, and empty input yields an empty map.
     */
    private Map<String, List<EggratesItem>> getStatewiseRates(Eggrates eggrates){
        Map<String, List<EggratesItem>> stateWiseRates = new TreeMap<>();

        for(EggratesItem item: eggrates){
            if(EggStates.ANDHRA_PRADESH.getCities().contains(item.getCityName())){
                List<EggratesItem> cityListForState = stateWiseRates.get(EggStates.ANDHRA_PRADESH.getState());
                // The first item of a state creates its list; put stores it, and for later items
                // put just stores the same list again.
                if(null == cityListForState){
                    cityListForState = new ArrayList<>();
                }
                cityListForState.add(item);
                stateWiseRates.put(EggStates.ANDHRA_PRADESH.getState(), cityListForState);
            } else if(EggStates.KARNATAKA.getCities().contains(item.getCityName())){
                List<EggratesItem> cityListForState = stateWiseRates.get(EggStates.KARNATAKA.getState());
                if(null == cityListForState){
                    cityListForState = new ArrayList<>();
                }
                cityListForState.add(item);
                stateWiseRates.put(EggStates.KARNATAKA.getState(), cityListForState);
            }else if(EggStates.TELANGANA.getCities().contains(item.getCityName())){
                List<EggratesItem> cityListForState = stateWiseRates.get(EggStates.TELANGANA.getState());
                if(null == cityListForState){
                    cityListForState = new ArrayList<>();
                }
                cityListForState.add(item);
                stateWiseRates.put(EggStates.TELANGANA.getState(), cityListForState);
            }else if(EggStates.TAMIL_BADU.getCities().contains(item.getCityName())){
                List<EggratesItem> cityListForState = stateWiseRates.get(EggStates.TAMIL_BADU.getState());
                if(null == cityListForState){
                    cityListForState = new ArrayList<>();
                }
                cityListForState.add(item);
                stateWiseRates.put(EggStates.TAMIL_BADU.getState(), cityListForState);
            }else if(EggStates.MAHARASTRA.getCities().contains(item.getCityName())){
                List<EggratesItem> cityListForState = stateWiseRates.get(EggStates.MAHARASTRA.getState());
                if(null == cityListForState){
                    cityListForState = new ArrayList<>();
                }
                cityListForState.add(item);
                stateWiseRates.put(EggStates.MAHARASTRA.getState(), cityListForState);
            }else if(EggStates.MAdhyA_PRADESH.getCities().contains(item.getCityName())){
                List<EggratesItem> cityListForState = stateWiseRates.get(EggStates.MAdhyA_PRADESH.getState());
                if(null == cityListForState){
                    cityListForState = new ArrayList<>();
                }
                cityListForState.add(item);
                stateWiseRates.put(EggStates.MAdhyA_PRADESH.getState(), cityListForState);
            }else if(EggStates.UTTAR_PRADESH.getCities().contains(item.getCityName())){
                List<EggratesItem> cityListForState = stateWiseRates.get(EggStates.UTTAR_PRADESH.getState());
                if(null == cityListForState){
                    cityListForState = new ArrayList<>();
                }
                cityListForState.add(item);
                stateWiseRates.put(EggStates.UTTAR_PRADESH.getState(), cityListForState);
            }else if(EggStates.OTHERS.getCities().contains(item.getCityName())){
                List<EggratesItem> cityListForState = stateWiseRates.get(EggStates.OTHERS.getState());
                if(null == cityListForState){
                    cityListForState = new ArrayList<>();
                }
                cityListForState.add(item);
                stateWiseRates.put(EggStates.OTHERS.getState(), cityListForState);
            }

        }

        return stateWiseRates;
    }

    private void verifyNecessaryToolsExist(){

        // Below Android 6.0 (API 23) the network steps run directly. Otherwise they run only when
        // PermissionUtils returns true for both permissions, using request code 3 and the two
        // given messages.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                PermissionUtils.checkAndRequestPermissions(getApplicationContext(), this,
                        nwPermissions, 3,
                        "Cannot fetch network information because you did not give permission",
                        "You did not give permission for fetching network information earlier. Do " +
                                "you want to give now ?")) {
            performNetworkOperations();
        }
    }

    private void performNetworkOperations() {
        // With a connection only the version check runs; without one the blocking dialog is shown.
        if(NetworkUtil.isNetworkAvailable(this))
            checkVersionUpdate();
        else
            showNetworkDialog();
    }

    private void showNetworkDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final Activity activity = this;
        // The dialog is not cancelable, so the user must pick a button. Both buttons set killApp
        // and call finish, so onDestroy then kills the process.
        builder.setMessage(getString(R.string.nw_conn_msg_dlg))
                .setCancelable(false)
                .setNegativeButton("Quit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        killApp = true;
                        finish();
                    }
                })
                .setPositiveButton(getString(R.string.nw_settings), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        // Settings is started before finish and before the process kill in
                        // onDestroy.
                        ActivityUtil.startSystemActivity(activity, Settings.ACTION_SETTINGS,
                                getString(R.string.nw_settings_not_accessible));
                        killApp = true;
                        finish();
                    }
                });
        final AlertDialog nwDialog = builder.create();
        nwDialog.show();
    }

    private void checkVersionUpdate(){
        try {
            // Flags 0 request basic package data, whose versionCode is compared with the server
            // value.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            VersionRestConnect restConnect = new VersionRestConnect(new VersionCallBack<VersionInfo>() {
                @Override
                public void onSuccess(VersionInfo versionInfo) {
                    // parseInt throws NumberFormatException if the latest version is not an
                    // integer string. The dialog appears only when the server version is strictly
                    // greater, e.g. 12 against an installed 11; equal versions show nothing.
                    int latestVersion = Integer.parseInt(versionInfo.getLatestVersion());
                    if(latestVersion > pInfo.versionCode){
                        showAlertDialog();
                    }
                }
            });
            restConnect.execute();
        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found, only a stack trace is printed and no version check is
            // made.
            e.printStackTrace();
        }
    }

    private void showAlertDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("New version of this application available, click OK to upgrade now?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        final String appPackageName = getPackageName();
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            anfe.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("Remind Later", new DialogInterface.OnClickListener() {
                    // Remind Later only dismisses the dialog; the check runs again on the next
                    // onCreate.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).setTitle("Upgrade Egg Rates");
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (killApp) {
            // killProcess ends the whole process, not just this activity, once normal destruction
            // has finished.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen.
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.alarmBtn:
                // The interstitial is requested before NotificationActivity opens.
                AdsInitializer.getInstance().getInterstitialAd().loadAd(new AdRequest.Builder().build());
                startActivity(new Intent(this, NotificationActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
