/*
 * Fetches one city's recent rates and lists them once they arrive. onCreate sets the layout first
 * because the callback later looks up historyView in it. It then gives an EggRatesAsync the city
 * from the "cityName" extra and today's date, and runs it. On success the answer goes straight
 * into a CityHistoryAdapter.
 */
package com.valvara.farmstore;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.valvara.farmstore.aws.CallBack;
import com.valvara.farmstore.aws.EggRatesAsync;
import com.valvara.farmstore.aws.model.Eggrates;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Lists the recent rates of the city named by the "cityName" extra, newest first.
 */
public class CityHistoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tomorrows_price);
        String cityName = getIntent().getStringExtra("cityName");
        setTitle(cityName);
        EggRatesAsync eggRatesAsync = new EggRatesAsync(new CallBack<Eggrates>() {
            @Override
            public void onSuccess(Eggrates eggrates) {
                ListView historyView = findViewById(R.id.historyView);
                historyView.setAdapter(new CityHistoryAdapter(CityHistoryActivity.this, eggrates));
            }
        });
        eggRatesAsync.setCityName(cityName);
        // The date is formatted dd/MM/yyyy, the form the rates request sends. A failed request
        // never calls back, so the list stays empty.
        eggRatesAsync.setCurrentDate(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        eggRatesAsync.execute();
    }
}
