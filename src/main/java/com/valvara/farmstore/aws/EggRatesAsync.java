package com.valvara.farmstore.aws;

import android.net.Uri;
import android.os.AsyncTask;

import com.valvara.farmstore.aws.model.Eggrates;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the rates backend for the rates of the dates set (dd/MM/yyyy) and hands the parsed answer
 * to the callback on the main thread.
 */
public class EggRatesAsync extends AsyncTask<Void, Void, Eggrates> {

    /**
     * The backend's base address. No production address is known; the host sets it.
     */
    public static String baseUrl;

    private final CallBack<Eggrates> callBack;
    private String currentDate;
    private String previousDate;
    private String nextDayDate;
    private String cityName;
    private String rateType = "egg";

    public EggRatesAsync(CallBack<Eggrates> callBack) {
        this.callBack = callBack;
    }

    public void setCurrentDate(String currentDate) {
        this.currentDate = currentDate;
    }

    public void setPreviousDate(String previousDate) {
        this.previousDate = previousDate;
    }

    public void setNextDayDate(String nextDayDate) {
        this.nextDayDate = nextDayDate;
    }

    /**
     * Asks for this city's recent rates instead of one rate per city.
     */
    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    /**
     * "egg" by default; "chicken" asks for chicken rates.
     */
    public void setRateType(String rateType) {
        this.rateType = rateType;
    }

    @Override
    protected Eggrates doInBackground(Void... voids) {
        Uri.Builder uri = new Uri.Builder().appendQueryParameter("type", rateType);
        if (currentDate != null) uri.appendQueryParameter("currentDate", currentDate);
        if (previousDate != null) uri.appendQueryParameter("previousDate", previousDate);
        if (nextDayDate != null) uri.appendQueryParameter("nextDayDate", nextDayDate);
        if (cityName != null) uri.appendQueryParameter("cityName", cityName);
        return get(baseUrl + "/rates" + uri.build(), Eggrates.class);
    }

    @Override
    protected void onPostExecute(Eggrates eggrates) {
        if (eggrates != null) {
            callBack.onSuccess(eggrates);
        }
    }

    /**
     * GETs the address and parses its JSON body; null when the request fails.
     */
    public static <T> T get(String address, Class<T> type) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                return new Gson().fromJson(reader, type);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
