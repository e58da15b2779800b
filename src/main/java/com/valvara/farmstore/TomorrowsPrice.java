/*
 * Fetches egg rates with tomorrow as the current date and lists them. onCreate starts the
 * asynchronous fetch, and on success loadTable binds the result to a CityHistoryAdapter on the
 * history list view.
 */
package com.valvara.farmstore;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.valvara.farmstore.aws.CallBack;
import com.valvara.farmstore.aws.EggRatesAsync;
import com.valvara.farmstore.aws.model.Eggrates;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TomorrowsPrice extends AppCompatActivity {

    /**
     * Same dd/MM/yyyy pattern used for the request dates on the state list screen.
     */
    private DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tomorrows_price);
        EggRatesAsync eggRatesAsync = new EggRatesAsync(new CallBack<Eggrates>() {
            @Override
            public void onSuccess(Eggrates eggrates) {
                loadTable(eggrates);
            }
        });
        String tomorrowDate = getNextDayDate();
        String todayDate = getCurrentDate();
        // Tomorrow is passed as the current date and today as the previous date, which shifts the
        // fetch window one day forward; no next-day date is set here.
        eggRatesAsync.setCurrentDate(tomorrowDate);
        eggRatesAsync.setPreviousDate(todayDate);
        eggRatesAsync.execute();
    }

    private void loadTable(Eggrates eggrates) {
        CityHistoryAdapter adapter = new CityHistoryAdapter(getApplicationContext(), eggrates);
        ListView historyView = findViewById(R.id.historyView);
        historyView.setAdapter(adapter);
    }

    public String getNextDayDate(){
        Calendar cal=Calendar.getInstance();
        Date dt=cal.getTime();
        System.out.println("today:    "+dt);

        // Calendar rollover handles month and year ends; the println calls only write to standard
        // output.
        cal.add(Calendar.DAY_OF_YEAR,1);
        dt=cal.getTime();
        System.out.println("tomorrow: "+dt);
        return dateFormat.format(dt);
    }

    private String getCurrentDate(){
        return dateFormat.format(new Date());
    }
}
