/*
 * Fills a tab with chicken rates. onViewCreated shows the shared chicken interstitial, then asks
 * EggRatesAsync for rate type "chicken" with today as the current date and yesterday as the
 * previous date. When the answer arrives, the list gets a CityHistoryAdapter, which shows each
 * item's city, date, price and previous-day price.
 */
package com.valvara.farmstore.poultry;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valvara.farmstore.CityHistoryAdapter;
import com.valvara.farmstore.R;
import com.valvara.farmstore.ads.AdsInitializer;
import com.valvara.farmstore.aws.CallBack;
import com.valvara.farmstore.aws.EggRatesAsync;
import com.valvara.farmstore.aws.model.Eggrates;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Lists today's chicken rates per city, with the previous day's, and shows the chicken
 * interstitial when opened.
 */
public class ChickenRatesTabFragment extends Fragment {

    /**
     * Produces the dd/MM/yyyy text the rates request sends.
     */
    private DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

    /**
     * Stores the tab position under "pos" in the arguments, which survive fragment recreation.
     */
    public static Fragment getInstance(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt("pos", position);
        Fragment fragment = new ChickenRatesTabFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chicken_rates, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Needs AdsInitializer to already hold a chicken interstitial, as the splash or the test
        // setup leaves it; a null one throws here.
        AdsInitializer.getInstance().getChickenInterstitialAd().show();
        // Declared final so the anonymous callback can use it after onViewCreated returns.
        final ListView chickenRatesView = view.findViewById(R.id.chickenRatesView);
        EggRatesAsync eggRatesAsync = new EggRatesAsync(new CallBack<Eggrates>() {
            @Override
            public void onSuccess(Eggrates eggrates) {
                chickenRatesView.setAdapter(new CityHistoryAdapter(chickenRatesView.getContext(), eggrates));
            }
        });
        Calendar calendar = Calendar.getInstance();
        eggRatesAsync.setCurrentDate(dateFormat.format(calendar.getTime()));
        // Stepping back through Calendar handles month and year ends: if today is 1/1/2027, the
        // previous date becomes 31/12/2026.
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        eggRatesAsync.setPreviousDate(dateFormat.format(calendar.getTime()));
        eggRatesAsync.setRateType("chicken");
        // The request runs off the main thread and onSuccess comes back on the main thread, so
        // setting the ListView's adapter there is allowed.
        eggRatesAsync.execute();
    }
}
