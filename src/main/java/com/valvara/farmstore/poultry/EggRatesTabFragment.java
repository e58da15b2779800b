/*
 * Shows the day's egg rates grouped by state in an expandable list, with ads placed around that
 * list. onViewCreated calls initApp, which sizes the list's group indicator and then starts an
 * EggRatesAsync request carrying today's, yesterday's and tomorrow's dates in dd/MM/yyyy form. The
 * request's success callback groups the result by state into stateWiseData and attaches an
 * ExpandableListAdapter to the list. stateWiseData is also read by the bottom-navigation share
 * action, which can only pass it on once that callback has run. Group expansions are counted
 * against maxCount to decide when showRewardedVideo runs, and the rewarded-video listener set here
 * is cleared again in onDestroy.
 */
package com.valvara.farmstore.poultry;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valvara.farmstore.EggStates;
import com.valvara.farmstore.ExpandableListAdapter;
import com.valvara.farmstore.NotificationActivity;
import com.valvara.farmstore.R;
import com.valvara.farmstore.ads.AdsInitializer;
import com.valvara.farmstore.ads.NativeAddEnabler;
import com.valvara.farmstore.aws.CallBack;
import com.valvara.farmstore.aws.EggRatesAsync;
import com.valvara.farmstore.aws.model.Eggrates;
import com.valvara.farmstore.aws.model.EggratesItem;
import com.valvara.farmstore.v2.ui.share.PdfHistoryActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class EggRatesTabFragment extends Fragment {

    /**
     * Replaced with a new adapter each time a rate request succeeds.
     */
    private ExpandableListAdapter listAdapter;
    private static boolean killApp;
    private static final String LOG_TAG = "nativeAd";

    /**
     * Maps a state name to the rate items of its cities, sorted by state name because
     * getStatewiseRates builds a TreeMap; it stays null until the first rate request succeeds, and
     * the share action checks for that.
     */
    private Map<String, List<EggratesItem>> stateWiseData;
    private ExpandableListView expandableListView;
    /**
     * Group expansions counted since the last ad; the expand listener compares it with maxCount.
     */
    private int clickCount = 0;
    /**
     * Static, so one value serves every instance; getInstance overwrites it from remote config on
     * each call.
     */
    private static long maxCount = 3;
    /**
     * This instance's dd/MM/yyyy formatter for today's and tomorrow's dates; getPreviousDate
     * splits its output on slashes and relies on this day, month, year order.
     */
    private DateFormat dateFormat;
    private TextView textView;


    /**
     * Builds the tab fragment with the page index under "pos" and refreshes the shared maxCount
     * from remote config before returning it.
     */
    public static Fragment getInstance(final int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("pos",position);
        Fragment f = new EggRatesTabFragment();
        f.setArguments(bundle);
        maxCount = FirebaseRemoteConfig.getInstance().getLong("city_full_page_click_count_show");
        // A value of 0, which is also what remote config returns for a key with no value, falls
        // back to three expansions.
        if(maxCount == 0) {
            maxCount = 3;
        }
        return f;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public EggRatesTabFragment() {
        dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    }
    int position ;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NativeAddEnabler addEnabler = new NativeAddEnabler();
        // requireNonNull throws at once if the fragment has no host activity, instead of passing
        // null on to initAdd.
        addEnabler.initAdd(Objects.requireNonNull(getActivity()),"ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        this.position = 0;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_state_egg_rates, container, false);
    }

    /**
     * initApp runs first because it looks up the list inside getView(), which by this point
     * returns the view from onCreateView. The interstitial is then shown, a fresh one is requested
     * for the next show, and the host activity's bottom navigation is pointed at this fragment's
     * data.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initApp();
        AdsInitializer.getInstance().getInterstitialAd().show();
        AdsInitializer.getInstance().getInterstitialAd().loadAd(new AdRequest.Builder().build());

        // The navigation bar belongs to the host activity, so setting the listener here replaces
        // whatever listener it had before.
        BottomNavigationView bottomNavigationView = getActivity().findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_notifications:
                        Intent intent = new Intent(getActivity(), NotificationActivity.class);
                        startActivity(intent);
                        return true;
                    case R.id.action_share:
                        Intent shareIntent = new Intent(getActivity(), PdfHistoryActivity.class);

                        // Tapping share before the rate callback has run only shows a toast; no
                        // activity is started.
                        if(stateWiseData == null) {
                            Toast.makeText(getActivity(), "Data is not available yet ", Toast.LENGTH_LONG).show();
                        }else {
                            // The cast holds because stateWiseData is only ever assigned from
                            // getStatewiseRates, which returns a TreeMap.
                            shareIntent.putExtra("EggRates",(Serializable) stateWiseData);
                            startActivity(shareIntent);

                        }

                        return true;
                }
                // Returning false for any other item tells the bar not to show that item as
                // selected.
                return false;
            }
        });

    }

    /**
     * Wires up the list, the rate request and the ad listeners; it must run after the view exists,
     * since it calls getView() and findViewById without a null check.
     */
    private void initApp(){


        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        expandableListView = getView().findViewById(
                R.id.CityListView);
        // Places the expand indicator in a 20dp band that starts 60dp and ends 40dp from the right
        // edge of the screen; for example, a 1080 pixel wide screen at density 2.0 gives bounds
        // 960 to 1000.
        expandableListView.setIndicatorBoundsRelative(width - getPixelsFromDips(60), width
                - getPixelsFromDips(40));

        EggRatesAsync eggRatesAsync = new EggRatesAsync(new CallBack<Eggrates>() {
            @Override
            public void onSuccess(Eggrates eggrates) {

                AdsInitializer.getInstance().getInterstitialAd().show();

                // The callback can arrive after the fragment's view is gone, when getView() is
                // null. In that case the progress bar is left alone.
                if(getView() != null) {
                    ProgressBar progressBar = getView().findViewById(R.id.progressBar);
                    progressBar.setVisibility(View.GONE);
                }
                // stateWiseData is replaced before the adapter is built from it, so the share
                // action and the list see the same map.
                stateWiseData = getStatewiseRates(eggrates);

                // The adapter gets both the key set and the map; because the map is a TreeMap,
                // states appear in the list in ascending name order.
                listAdapter = new ExpandableListAdapter(
                        expandableListView.getContext(), stateWiseData.keySet(),
                        stateWiseData);
                expandableListView.setAdapter(listAdapter);
                }
        });

        // All three dates are set before execute() starts the request. getCurrentDate is called
        // twice, reading the clock each time, and yesterday's date is derived from the formatted
        // string.
        eggRatesAsync.setCurrentDate(getCurrentDate());
        eggRatesAsync.setPreviousDate(getPreviousDate(getCurrentDate()));
        eggRatesAsync.setNextDayDate(getNextDayDate());
        eggRatesAsync.execute();


       // Attached before the rewarded-video check below, so expansions are counted even when there
       // is no rewarded-video object.
       expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // show a full page ad after every maxCount group expansions
                if(clickCount == maxCount) {
                    showRewardedVideo();
                    clickCount = 0;
                }
                // The check comes before the increment, so with maxCount 3 the count reaches 3
                // after three expansions and the ad fires on the fourth; the count is then reset
                // to 0 and raised to 1, and later ads fire on expansions 7, 10 and so on.
                clickCount++;
            }
        });


        // Without a rewarded-video object no listener is registered and initApp ends here.
        if(AdsInitializer.getInstance().getRewardedVideoAd() == null)return;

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

            // Only a failed load does anything: it calls showRewardedVideo again, which, with the
            // full-page flag off and no video loaded, requests another load.
            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
                showRewardedVideo();
            }

            @Override
            public void onRewardedVideoCompleted() {
            }
        });

    }


    /**
     * The remote flag picks the ad. If it is on, the city full-page ad is shown and then reloaded.
     * If it is off, the rewarded video is shown only when already loaded; otherwise a load is
     * requested and nothing is shown this time. Without a rewarded-video object nothing happens.
     */
    private void showRewardedVideo() {
        if(FirebaseRemoteConfig.getInstance().getBoolean("enable_full_page_ad")) {
            AdsInitializer.getInstance().getCityFullPageRewardAd().show();
            AdsInitializer.getInstance().getCityFullPageRewardAd().loadAd(new AdRequest.Builder().build());
        }else if(AdsInitializer.getInstance().getRewardedVideoAd() != null) {
            if(AdsInitializer.getInstance().getRewardedVideoAd().isLoaded()) {
                AdsInitializer.getInstance().getRewardedVideoAd().show();
            }else {
                AdsInitializer.getInstance().getRewardedVideoAd().loadAd(getString(R.string.rewarded_video),new AdRequest.Builder().build());
            }
        }
    }

    /**
     * Parses each item's date as epoch milliseconds, substituting the current time for any date
     * that does not parse, including null, then sorts ascending and reports the smallest value.
     * For example, items dated 500 and 200 plus one unparsable item report 200; with no items the
     * current time is reported.
     */
    private String getLastUpdatedTime(final Eggrates eggrates){
        List<Long> dates = new ArrayList<>();

        for(EggratesItem eggratesItem:eggrates) {

            try{
                dates.add(Long.parseLong(eggratesItem.getDate()));
            }catch (NumberFormatException e) {
                dates.add(System.currentTimeMillis());
            }

        }

        Collections.sort(dates);
        if(dates.isEmpty()){
            return "Last Refreshed at:"+getDate(System .currentTimeMillis(), "dd/MM hh:mm");
        }
        return "Last Refreshed at:"+getDate(dates.get(0), "dd/MM hh:mm");

    }

    /**
     * Formats an epoch-millisecond value with the given pattern in the device's default time zone;
     * a new SimpleDateFormat is built per call, so callers never share a formatter.
     */
    public static String getDate(long milliSeconds, String dateFormat)
    {
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    private int getPixelsFromDips(int dips)
    {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 60dp at
        // density 1.33 is 79.8, plus 0.5 is 80.3, which becomes 80.
        return (int) (dips * scale + 0.5f);
    }

    /**
     * Formats the device clock with this instance's dd/MM/yyyy formatter in the default time zone.
     */
    private String getCurrentDate(){
        return dateFormat.format(new Date());
    }

    /**
     * Expects dd/MM/yyyy. Day 1 rolls back to the last day of the previous month, with February
     * taking 29 days in a leap year. For example, 15/08 gives 14/08, 01/05 gives 30/04, 01/03/2028
     * gives 29/02/2028 and 01/01/2027 gives 31/12/2026.
     */
    private String getPreviousDate(String currentDate) {
        // Splitting on slashes gives day, month and year in that order; a string that is not in
        // dd/MM/yyyy form makes parseInt or the array index throw.
        String[] dateStr = currentDate.split("/");
        int[] prevDate = new int[3];
        int[] currDate = new int[3];
        currDate[0] = Integer.parseInt(dateStr[0]);
        currDate[1] = Integer.parseInt(dateStr[1]);
        currDate[2] = Integer.parseInt(dateStr[2]);
        if (currDate[0] == 1) {
            if (currDate[1] == 1) {
                // The day before the first of January is in December of the previous year
                currDate[1] = 13;
                currDate[2] = currDate[2] - 1;
            }
            // currDate[1] - 1 is the month being rolled back into; for January it is 12 because of
            // the step above, so December gets 31 days.
            if (currDate[1] - 1 == 1 || currDate[1] - 1 == 3 || currDate[1] - 1 == 5 || currDate[1] - 1 == 7 || currDate[1] - 1 == 8 || currDate[1] - 1 == 10 || currDate[1] - 1 == 12) {
                prevDate[0] = 31;
            } else if (currDate[1] - 1 == 2) {
                // Gregorian leap rule on the year of the month being rolled into: divisible by 4
                // and not by 100, unless also divisible by 400.
                prevDate[0] = currDate[2] % 4 == 0 && (currDate[2] % 100 != 0 || currDate[2] % 400 == 0) ? 29 : 28;
            } else {
                prevDate[0] = 30;
            }
            prevDate[1] = currDate[1] - 1;
            prevDate[2] = currDate[2];
        } else {
            prevDate[0] = currDate[0] - 1;
            prevDate[1] = currDate[1];
            prevDate[2] = currDate[2];
        }

        // Days and months below 10 get a leading zero so the result matches the dd/MM/yyyy form of
        // the other two dates; day 9 of month 4 becomes 09/04 followed by the year.
        if(prevDate[0] < 10 && prevDate[1] < 10)
            return "0"+prevDate[0]+"/"+"0"+prevDate[1]+"/"+prevDate[2];
        else if(prevDate[0] < 10)
            return "0"+prevDate[0]+"/"+prevDate[1]+"/"+prevDate[2];
         else if(prevDate[0] >= 10 && prevDate[1] < 10)
            return prevDate[0]+"/"+"0"+prevDate[1]+"/"+prevDate[2];
        else
            return prevDate[0]+"/"+prevDate[1]+"/"+prevDate[2];
    }

    /**
     * Adds one day through Calendar, which carries over month and year ends by itself, prints
     * today and tomorrow to standard output, and formats tomorrow as dd/MM/yyyy.
     */
    public String getNextDayDate() {

        final Calendar c = Calendar.getInstance();
        Date today = c.getTime();
        System.out.println("today:    " + today);

        /* add one day to the date/calendar */
        c.add(Calendar.DAY_OF_YEAR, 1);

        /* now get "tomorrow" */
        Date tomorrow = c.getTime();

        System.out.println("tomorrow: " + tomorrow);
        /* format the date ... */
        return  dateFormat.format(tomorrow);
    }

    /**
     * Groups rate items by testing each item's city name against the city lists of the EggStates
     * constants in a fixed order. The first list that contains the name wins, so a city listed
     * under two states goes to the earlier one, and items whose city is in no list are dropped.
     * Each state's list keeps items in the order the result yields them, and an empty result gives
     * an empty map rather than null.
     */
    private Map<String, List<EggratesItem>> getStatewiseRates(final Eggrates result) {

        Map<String, List<EggratesItem>> citiesWrtState = new TreeMap<>();
        for(EggratesItem eggratesItem : result){

            if (EggStates.ANDHRA_PRADESH.getCities().contains(eggratesItem.getCityName())){

                List<EggratesItem> eggratesItems = citiesWrtState.get(EggStates.ANDHRA_PRADESH.getState());
                // The first item for a state creates its list; the put below stores it, and for
                // later items it stores the same list again.
                if(eggratesItems == null){
                    eggratesItems = new ArrayList<>();
                }
                eggratesItems.add(eggratesItem);
                citiesWrtState.put(EggStates.ANDHRA_PRADESH.getState(),eggratesItems);
            }else if(EggStates.KARNATAKA.getCities().contains(eggratesItem.getCityName())){

                List<EggratesItem> eggratesItems = citiesWrtState.get(EggStates.KARNATAKA.getState());
                if(eggratesItems == null){
                    eggratesItems = new ArrayList<>();
                }
                eggratesItems.add(eggratesItem);
                citiesWrtState.put(EggStates.KARNATAKA.getState(),eggratesItems);
            }else if(EggStates.TELANGANA.getCities().contains(eggratesItem.getCityName())){

                List<EggratesItem> eggratesItems = citiesWrtState.get(EggStates.TELANGANA.getState());
                if(eggratesItems == null){
                    eggratesItems = new ArrayList<>();
                }
                eggratesItems.add(eggratesItem);
                citiesWrtState.put(EggStates.TELANGANA.getState(),eggratesItems);
            }else if(EggStates.TAMIL_BADU.getCities().contains(eggratesItem.getCityName())){

                List<EggratesItem> eggratesItems = citiesWrtState.get(EggStates.TAMIL_BADU.getState());
                if(eggratesItems == null){
                    eggratesItems = new ArrayList<>();
                }
                eggratesItems.add(eggratesItem);
                citiesWrtState.put(EggStates.TAMIL_BADU.getState(),eggratesItems);
            }else if(EggStates.MAHARASTRA.getCities().contains(eggratesItem.getCityName())){

                List<EggratesItem> eggratesItems = citiesWrtState.get(EggStates.MAHARASTRA.getState());
                if(eggratesItems == null){
                    eggratesItems = new ArrayList<>();
                }
                eggratesItems.add(eggratesItem);
                citiesWrtState.put(EggStates.MAHARASTRA.getState(),eggratesItems);
            }else if(EggStates.MAdhyA_PRADESH.getCities().contains(eggratesItem.getCityName())){

                List<EggratesItem> eggratesItems = citiesWrtState.get(EggStates.MAdhyA_PRADESH.getState());
                if(eggratesItems == null){
                    eggratesItems = new ArrayList<>();
                }
                eggratesItems.add(eggratesItem);
                citiesWrtState.put(EggStates.MAdhyA_PRADESH.getState(),eggratesItems);
            }else if(EggStates.UTTAR_PRADESH.getCities().contains(eggratesItem.getCityName())){

                List<EggratesItem> eggratesItems = citiesWrtState.get(EggStates.UTTAR_PRADESH.getState());
                if(eggratesItems == null){
                    eggratesItems = new ArrayList<>();
                }
                eggratesItems.add(eggratesItem);
                citiesWrtState.put(EggStates.UTTAR_PRADESH.getState(),eggratesItems);
            }else if(EggStates.OTHERS.getCities().contains(eggratesItem.getCityName())){

                List<EggratesItem> eggratesItems = citiesWrtState.get(EggStates.OTHERS.getState());
                if(eggratesItems == null){
                    eggratesItems = new ArrayList<>();
                }
                eggratesItems.add(eggratesItem);
                citiesWrtState.put(EggStates.OTHERS.getState(),eggratesItems);
            }else if(EggStates.WEST_BENGAL.getCities().contains(eggratesItem.getCityName())){
                List<EggratesItem> eggratesItems = citiesWrtState.get(EggStates.WEST_BENGAL.getState());
                if(eggratesItems == null){
                    eggratesItems = new ArrayList<>();
                }
                eggratesItems.add(eggratesItem);
                citiesWrtState.put(EggStates.WEST_BENGAL.getState(),eggratesItems);
            }else if(EggStates.ODISHA.getCities().contains(eggratesItem.getCityName())){
                List<EggratesItem> eggratesItems = citiesWrtState.get(EggStates.ODISHA.getState());
                if(eggratesItems == null){
                    eggratesItems = new ArrayList<>();
                }
                eggratesItems.add(eggratesItem);
                citiesWrtState.put(EggStates.ODISHA.getState(),eggratesItems);
            }else if(EggStates.PUNJAB.getCities().contains(eggratesItem.getCityName())){
                List<EggratesItem> eggratesItems = citiesWrtState.get(EggStates.PUNJAB.getState());
                if(eggratesItems == null){
                    eggratesItems = new ArrayList<>();
                }
                eggratesItems.add(eggratesItem);
                citiesWrtState.put(EggStates.PUNJAB.getState(),eggratesItems);
            }
            else if(EggStates.BIHAR.getCities().contains(eggratesItem.getCityName())){
                List<EggratesItem> eggratesItems = citiesWrtState.get(EggStates.BIHAR.getState());
                if(eggratesItems == null){
                    eggratesItems = new ArrayList<>();
                }
                eggratesItems.add(eggratesItem);
                citiesWrtState.put(EggStates.BIHAR.getState(),eggratesItems);
            }
            else if(EggStates.GUJARAT.getCities().contains(eggratesItem.getCityName())){
                List<EggratesItem> eggratesItems = citiesWrtState.get(EggStates.GUJARAT.getState());
                if(eggratesItems == null){
                    eggratesItems = new ArrayList<>();
                }
                eggratesItems.add(eggratesItem);
                citiesWrtState.put(EggStates.GUJARAT.getState(),eggratesItems);
            }

        }

        return citiesWrtState;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared rewarded video outlives this fragment, so its listener is let go here.
        if(AdsInitializer.getInstance().getRewardedVideoAd() != null)
            AdsInitializer.getInstance().getRewardedVideoAd().setRewardedVideoAdListener(null);
    }

}
