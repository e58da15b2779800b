/*
 * Adapter for an expandable list whose groups are state names and whose children are the
 * EggratesItem rows mapped under each state. Each child is drawn as a card with today's price, the
 * previous day's price and their difference, coloured green for a rise and red for a fall, and
 * hidden when unchanged. Card binds and card clicks are counted with Firebase Performance traces
 * keyed by state or city name. A click prepares the shared interstitial if none is ready and opens
 * CityHistoryActivity for that city. Every state in the group list needs a non-null entry in the
 * map, or the count and child lookups throw.
 */
package com.valvara.farmstore;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.valvara.farmstore.ads.AdsInitializer;
import com.valvara.farmstore.aws.model.EggratesItem;
import com.google.android.gms.ads.AdRequest;
import com.google.android.material.card.MaterialCardView;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ExpandableListAdapter extends BaseExpandableListAdapter {
    private static final String ADMOB_APP_ID = "ca-app-pub-3940256099942544~3347511713";

    private static final String ADMOB_AD_UNIT_ID = "ca-app-pub-3940256099942544/2247696110";

    private Context context;

    private LayoutInflater inflater;

    /**
     * Copied once from the set, so group order is the set's iteration order at construction and
     * later changes to the caller's set are not seen.
     */
    private List<String> states;

    /**
     * Stored as given, so the caller's later edits to a state's list show up, but new state keys
     * never become groups.
     */
    private Map<String, List<EggratesItem>> citywiseDetails;

    /**
     * getChildView replaces this before starting a trace, so this first instance is not started
     * there.
     */
    Trace myTrace = FirebasePerformance.getInstance().newTrace("state_visit_egg_rates_3.3");


    public ExpandableListAdapter(Context context, Set<String> states,
                                 Map<String, List< EggratesItem>> citywiseDetails) {
        this.context = context;
        this.states = new ArrayList<>(states);
        this.citywiseDetails = citywiseDetails;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getGroupCount() {
        return this.states.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws NullPointerException when a listed state has no entry in the map.
        return this.citywiseDetails.get(this.states.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.states.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.citywiseDetails.get(this.states.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups because only the position is used; hasStableIds returns
        // false, so the list does not rely on them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String stateName = (String) getGroup(groupPosition);
        if (convertView == null) {
            // A recycled header view is reused as is; only its text is replaced.
            convertView = inflater.inflate(R.layout.state_name, null);
        }

        TextView item = convertView.findViewById(R.id.State_Name);
        item.setText(stateName);

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int cityPosition, final boolean isLastChild, View convertView,
                             ViewGroup parent) {

        // Always inflates a fresh card and ignores convertView, so colours and GONE visibility set
        // for one city never carry over to another.
        convertView = inflater.inflate(R.layout.places_card, null);
        // One trace span covers one card bind and counts binds under the state name. A stopped
        // trace can't be started again, so each bind takes a new one.
        myTrace = FirebasePerformance.getInstance().newTrace("state_visit_egg_rates_3.3");
        myTrace.start();
        // The metric is named after the state, so each bind adds one to that state's count.
        myTrace.incrementMetric( states.get(groupPosition), 1);
        EggratesItem placeDetails = citywiseDetails
                .get(states.get(groupPosition)).get(cityPosition);

        final TextView cityNameView = convertView.findViewById(R.id.City_Name);
        final String cityName = placeDetails.getCityName();

        // Upper-cases only the first letter, e.g. "delhi" shows as "Delhi"; an empty name would
        // throw on substring(0, 1).
        cityNameView.setText(cityName.substring(0, 1).toUpperCase() + cityName.substring(1));
        TextView textView;
        TextView diffPriceText = convertView.findViewById(R.id.diffPriceText);
        TextView diffRateSymbol = convertView.findViewById(R.id.diffRateSymbol);
        MaterialCardView cardView = convertView.findViewById(R.id.card_view);

        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only starts a load when no ad is ready; the ad is prepared here, not shown.
                if (!AdsInitializer.getInstance().getInterstitialAd().isLoaded()) {
                    AdsInitializer.getInstance().getInterstitialAd().loadAd(new AdRequest.Builder().build());
                }
                // Separate short trace per click, counting visits under the city name plus
                // "_history".
                Trace clickTrace = FirebasePerformance.getInstance().newTrace("state_visit_egg_rates_3.3");
                clickTrace.start();
                clickTrace.incrementMetric(cityName+"_history",1);
                clickTrace.stop();
                Intent historyIntent = new Intent(ExpandableListAdapter.this.context, CityHistoryActivity.class);
                // The city passed on is read back from the card's text, so it carries the
                // capitalised form shown on screen.
                TextView txtView = v.findViewById(R.id.City_Name);
                historyIntent.putExtra("cityName", txtView.getText().toString());
                ExpandableListAdapter.this.context.startActivity(historyIntent);
            }
        });

        // Prices start at -1, so a parse failure leaves them non-positive and skips the colouring
        // below.
        int diff = 0;

        int price = -1;
        int previousPrice = -1;

        // If today's price parses but the previous one fails, price keeps its value while
        // previousPrice stays -1 and diff stays 0.
        try {
            price = Integer.parseInt(placeDetails.getPrice());
            previousPrice = Integer.parseInt(placeDetails.getPreviousDayPrice());
            diff = price - previousPrice;
        } catch (Exception e) {
        }

        // E.g. 520 today against 500 the day before gives diff 20, shown in green; 480 gives -20,
        // shown in red.
        if (price > 0 && previousPrice > 0) {
            if (diff > 0) {
                diffPriceText.setTextColor(Color.GREEN);
                diffRateSymbol.setTextColor(Color.GREEN);
            } else if (diff < 0) {
                diffPriceText.setTextColor(Color.RED);
                diffRateSymbol.setTextColor(Color.RED);
            } else {
                // Equal prices hide both the difference and its symbol instead of showing 0.
                diffPriceText.setVisibility(View.GONE);
                diffRateSymbol.setVisibility(View.GONE);
            }
        }

        textView = convertView.findViewById(R.id.Today_Rate_Symbol);
        textView.setTextSize(24);

        textView = convertView.findViewById(R.id.Today_Price);
        textView.setTextSize(26);
        // The raw string is shown even when it did not parse as a number.
        textView.setText(placeDetails.getPrice());

        textView = convertView.findViewById(R.id.Today_Text);
        textView.setTextSize(12);

        textView = convertView.findViewById(R.id.Yesterday_Rate_Symbol);
        textView.setTextSize(24);

        textView = convertView.findViewById(R.id.Yesterday_Price);
        textView.setTextSize(26);

        TextView yesterdayText = convertView.findViewById(R.id.Yesterday_Text);
        yesterdayText.setTextSize(12);
        // textView still points at Yesterday_Price here, so this sets the previous day's price,
        // not the label.
        textView.setText(placeDetails.getPreviousDayPrice());

        textView = convertView.findViewById(R.id.diffPriceText);
        textView.setTextSize(26);

        // Any unparsed or non-positive price shows a difference of 0.
        if (price > 0 && previousPrice > 0) {
            textView.setText(String.valueOf(diff));
        } else {
            textView.setText("0");
        }

        textView = convertView.findViewById(R.id.Today_Price);
        // Only a price of exactly 0 becomes dashes; an unparsed price keeps its raw text.
        if (price == 0) {
            textView.setText("---");
        }

        textView = convertView.findViewById(R.id.Yesterday_Price);
        if (previousPrice == 0) {
            textView.setText("---");
        }
        // Stopped after every view is filled, so the trace spans the whole bind.
        myTrace.stop();

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
