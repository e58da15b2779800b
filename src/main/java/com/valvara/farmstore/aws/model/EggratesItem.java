package com.valvara.farmstore.aws.model;

import java.io.Serializable;

/**
 * One city's rate. The date is the update time in epoch milliseconds.
 */
public class EggratesItem implements Serializable {
    private String cityName;
    private String price;
    private String previousDayPrice;
    private String date;

    public String getCityName() {
        return cityName;
    }

    public String getPrice() {
        return price;
    }

    public String getPreviousDayPrice() {
        return previousDayPrice;
    }

    public String getDate() {
        return date;
    }
}
