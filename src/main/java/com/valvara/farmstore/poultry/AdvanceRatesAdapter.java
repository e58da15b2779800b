/*
 * Shows each rate item as a two-line row. text1 gets the city, and text2 gets the item's price as
 * tomorrow's and its previous-day price as today's.
 */
package com.valvara.farmstore.poultry;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valvara.farmstore.aws.model.EggratesItem;

import java.util.List;

/**
 * One row per city: tomorrow's price and today's price.
 */
public class AdvanceRatesAdapter extends ArrayAdapter<EggratesItem> {

    public AdvanceRatesAdapter(Context context, List<EggratesItem> eggratesItems) {
        // The list is passed straight to the superclass, which serves getItem and getCount from
        // it.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, eggratesItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass inflates or recycles simple_list_item_2 first; the text set afterwards
        // overwrites what it put in text1.
        View row = super.getView(position, convertView, parent);
        EggratesItem item = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(item.getCityName());
        ((TextView) row.findViewById(android.R.id.text2)).setText("Tomorrow: " + item.getPrice()
                + "  Today: " + item.getPreviousDayPrice());
        return row;
    }
}
