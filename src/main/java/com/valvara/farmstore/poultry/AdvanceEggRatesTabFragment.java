/*
 * Shows the advance egg rates, meaning prices that are not dated today, in a list. It also sets up
 * interstitial and native ads. getInstance builds the fragment with a "pos" argument and refreshes
 * a static click count from Firebase Remote Config. Once the view exists, onViewCreated runs
 * initApp. initApp sets up the ads and starts EggRatesAsync with tomorrow's date and the day
 * before it. The callback filters the result into an AdvanceRatesAdapter. The remaining methods
 * are date and pixel helpers that all share one dd/MM/yyyy format.
 */
package com.valvara.farmstore.poultry;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valvara.farmstore.R;
import com.valvara.farmstore.ads.AdsInitializer;
import com.valvara.farmstore.ads.NativeAddEnabler;
import com.valvara.farmstore.aws.CallBack;
import com.valvara.farmstore.aws.EggRatesAsync;
import com.valvara.farmstore.aws.model.Eggrates;
import com.valvara.farmstore.aws.model.EggratesItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class AdvanceEggRatesTabFragment extends Fragment {


    private DateFormat dateFormat;
    /**
     * Static, so the value is shared by every instance and overwritten each time getInstance runs.
     */
    private static long maxCount = 3L;

    public static Fragment getInstance(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("pos", position);
        Fragment fragment = new AdvanceEggRatesTabFragment();
        fragment.setArguments(bundle);
        maxCount = FirebaseRemoteConfig.getInstance().getLong("city_full_page_click_count_show");
        // Remote Config returns 0 for a key it has no value for, so 0 falls back to 3.
        if (maxCount == 0) {
            maxCount = 3L;
        }
        return fragment;
    }

    public AdvanceEggRatesTabFragment() {
        // Every date string the fragment builds or parses uses this dd/MM/yyyy pattern, which
        // getPreviousDate's split on "/" depends on.
        dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    }

    /**
     * Must run after the view is created, because it looks up views through the activity.
     * initializeAd has to come first so that AdsInitializer holds an interstitial before it is
     * loaded and shown.
     */
    private void initApp() {

        DisplayMetrics metrics = new DisplayMetrics();
        initializeAd();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        AdsInitializer.getInstance().getInterstitialAd().loadAd(new AdRequest.Builder().build());
        AdsInitializer.getInstance().getInterstitialAd().show();
        NativeAddEnabler nativeAddEnabler = new NativeAddEnabler();
        nativeAddEnabler.initAdd(getActivity(), "ca-app-pub-0000000000000000/0000000001");


        // Captured as final so the asynchronous callback below can fill it later.
        final ListView advanceRatesView = getActivity().findViewById(R.id.advanceRatesView);
        EggRatesAsync eggRatesAsync = new EggRatesAsync(new CallBack<Eggrates>() {
            @Override
            public void onSuccess(Eggrates eggrates) {
                AdsInitializer.getInstance().getInterstitialAd().show();
                // The reply can arrive after the user has left this tab and its view is gone.
                if (getView() == null) return;
                final ProgressBar progressBar = getActivity().findViewById(R.id.advanceRatesProgressbar);
                progressBar.setVisibility(View.GONE);
                List<EggratesItem> localEggRatesList = new ArrayList<>();
                // Each item's date is epoch milliseconds as a string and its price an integer
                // string. Non-numeric values throw NumberFormatException. An item is kept only
                // when its formatted day differs from today and its price is above 0.
                for (int index = 0; index < eggrates.size(); index++) {
                    EggratesItem eggratesItem = eggrates.get(index);
                    String date = getDate(Long.parseLong(eggratesItem.getDate()), dateFormat);
                    String todayDate = getDate(System.currentTimeMillis(), dateFormat);
                    if (!date.equals(todayDate) && Integer.parseInt(eggratesItem.getPrice()) > 0)
                        localEggRatesList.add(eggratesItem);
                }
                // When nothing passes the filter, the adapter is left unchanged, though the
                // progress bar is hidden either way.
                if (!localEggRatesList.isEmpty())
                    advanceRatesView.setAdapter(new AdvanceRatesAdapter(getContext(), localEggRatesList));
            }
        });
        // With tomorrow on day 16, previousDate is day 15, i.e. today. The task is given that
        // two-day pair.
        String nextDay = getNextDayDate();
        String previousDate = getPreviousDate(getNextDayDate());
        eggRatesAsync.setCurrentDate(nextDay);
        eggRatesAsync.setPreviousDate(previousDate);
        eggRatesAsync.execute();
    }

    private void initializeAd() {
        MobileAds.initialize(getContext(), "ca-app-pub-0000000000000000~0000000000");
        // requireNonNull throws if the fragment is not attached to a context.
        InterstitialAd mInterstitialAd = new InterstitialAd(Objects.requireNonNull(getContext()));
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        AdsInitializer.getInstance().setInterstitialAd(mInterstitialAd);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.active_state_advance_rates, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initApp();

        TextView rateper100default = view.findViewById(R.id.Rateper100default);
        // The heading shows tomorrow's date, matching the date requested in initApp.
        rateper100default.setText("Egg rates as on:" + getNextDayDate() + ". Advance Rates are updated every day after 2:00 PM");

    }

    /**
     * Formats the instant with dateFormat, so the day shown follows that format's time zone.
     */
    public static String getDate(long milliSeconds, DateFormat dateFormat) {
        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return dateFormat.format(calendar.getTime());
    }


    /**
     * Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dips at density
     * 1.5 gives 15.5, which becomes 15.
     */
    private int getPixelsFromDips(int dips) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (dips * scale + 0.5f);
    }


    /**
     * Today's date in the shared dd/MM/yyyy pattern.
     */
    private String getCurrentDate() {

        return dateFormat.format(new Date());
    }

    /**
     * Input must be dd/MM/yyyy. A day above 1 just drops by one, e.g. 15 gives 14; a day of 1
     * moves to the last day of the previous month, e.g. 01/01/2027 gives 31/12/2026.
     */
    private String getPreviousDate(String nextDate) {

        // Input not in three "/" parts throws, either ArrayIndexOutOfBoundsException or
        // NumberFormatException.
        String[] splitDate = nextDate.split("/");
        int next[] = new int[3];
        int previous[] = new int[3];
        next[0] = Integer.parseInt(splitDate[0]);
        next[1] = Integer.parseInt(splitDate[1]);
        next[2] = Integer.parseInt(splitDate[2]);

        //Date + month + Year
        if (next[0] == 1) {
            if (next[1] == 1) {
                // The day before the first of January is in December of the previous year
                next[1] = 13;
                next[2] = next[2] - 1;
            }

            // Month numbers 1, 3, 5, 7, 8, 10 and 12 get 31 days, 2 gets 28 (29 in a leap year),
            // all others 30.
            if ((next[1] - 1) == 1 || (next[1] - 1) == 3 || (next[1] - 1) == 5 || (next[1] - 1) == 7 || (next[1] - 1) == 8 || (next[1] - 1) == 10 || (next[1] - 1) == 12) {
                previous[0] = 31;
            } else if ((next[1] - 1) == 2) {
                // Gregorian leap rule. For example, day 1 of month 3 in a year divisible by 4 but
                // not 100 gives day 29 of month 2. A year divisible by 100 but not 400 gives 28.
                previous[0] = next[2] % 4 == 0 && (next[2] % 100 != 0 || next[2] % 400 == 0) ? 29 : 28;
            } else {
                previous[0] = 30;
            }

            // For January, the month was set to 13 above, so this yields 12 with the year already
            // decremented.
            previous[1] = next[1] - 1;
            previous[2] = next[2];
        } else {
            previous[0] = next[0] - 1;
            previous[1] = next[1];
            previous[2] = next[2];
        }

        // Day and month are zero-padded to two digits to keep the dd/MM/yyyy shape. For example,
        // day 5 and month 3 give "05/03/" followed by the year.
        if (previous[0] < 10 && previous[1] < 10) {

            nextDate = "0" + previous[0] + "/" + "0" + previous[1] + "/" + previous[2];
        } else if (previous[0] < 10) {
            nextDate = "0" + previous[0] + "/" + previous[1] + "/" + previous[2];
        } else if (previous[0] >= 10 && previous[1] < 10) {
            nextDate = previous[0] + "/" + "0" + previous[1] + "/" + previous[2];

        } else {
            nextDate = previous[0] + "/" + previous[1] + "/" + previous[2];
        }


        return nextDate;
    }

    /**
     * Adding one DAY_OF_YEAR lets Calendar roll over month and year ends, so the last day of
     * December becomes 01/01 of the next year. Both dates are also printed to standard output.
     */
    public String getNextDayDate() {

        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();

        System.out.println("today:    "+date);

        calendar.add(Calendar.DAY_OF_YEAR, 1);        // number of days to add
        Date tomorrow = calendar.getTime();

        System.out.println("tomorrow: "+tomorrow);
        return dateFormat.format(tomorrow);
    }


}
