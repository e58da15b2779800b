/*
 * Shows each EggratesItem of an Eggrates answer as a two-line row. The superclass builds or
 * recycles the row and fills text1 from the item. getView then overwrites text1 with city and
 * date, and text2 with price and previous-day price.
 */
package com.valvara.farmstore;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valvara.farmstore.aws.model.Eggrates;
import com.valvara.farmstore.aws.model.EggratesItem;

/**
 * One row per rate: city and date, then the price and the previous day's price.
 */
public class CityHistoryAdapter extends ArrayAdapter<EggratesItem> {

    public CityHistoryAdapter(Context context, Eggrates eggrates) {
        // Eggrates is itself a list of items, so it is passed directly as the adapter's backing
        // data.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, eggrates);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        // The item's date string is parsed as epoch milliseconds; a non-numeric value throws
        // NumberFormatException while the row is drawn.
        EggratesItem item = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(item.getCityName() + "  "
                + StateEggRatesActivity.getDate(Long.parseLong(item.getDate()), "dd/MM/yyyy"));
        ((TextView) row.findViewById(android.R.id.text2)).setText("Price: " + item.getPrice()
                + "  Previous day: " + item.getPreviousDayPrice());
        return row;
    }
}
