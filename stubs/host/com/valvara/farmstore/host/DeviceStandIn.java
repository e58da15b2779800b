// Stand-in for the device that hosts the app, run by the README's start command: it starts the stub
// backend on 127.0.0.1, points the app at it, launches the splash under Robolectric as a launcher
// would (normal permissions granted as at install, network connected), follows it into the main
// screen, waits for the rates and prints what the main screen shows.
package com.valvara.farmstore.host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.valvara.farmstore.EntrySplashScreenActivity;
import com.valvara.farmstore.R;
import com.valvara.farmstore.aws.EggRatesAsync;
import com.valvara.farmstore.poultry.PoultryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class DeviceStandIn {

    /** Starts the stub backend, points the app's backend setting at it and grants the normal permissions. */
    public static StubBackend boot() throws IOException {
        StubBackend backend = new StubBackend("stubs/host/rates.csv");
        EggRatesAsync.baseUrl = backend.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        return backend;
    }

    /** Runs the main looper until the condition holds; the app's background work runs for real. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** The next activity the given one starts, waiting for it. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void launch() throws Exception {
        StubBackend backend = boot();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), EntrySplashScreenActivity.class.getName());
        Activity splash = Robolectric.buildActivity(EntrySplashScreenActivity.class, launcher).setup().get();
        PoultryActivity main = Robolectric.buildActivity(PoultryActivity.class, nextStarted(splash)).setup().get();
        ExpandableListView list = main.findViewById(R.id.CityListView);
        waitFor(() -> list.getExpandableListAdapter() != null);

        TabLayout tabs = main.findViewById(R.id.tabs);
        StringBuilder out = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) out.append(i == 0 ? " " : " | ").append(tabs.getTabAt(i).getText());
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            out.append("\n").append(text(adapter.getGroupView(g, true, null, list), R.id.State_Name));
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View card = adapter.getChildView(g, c, false, null, list);
                TextView diff = card.findViewById(R.id.diffPriceText);
                out.append("\n  ").append(text(card, R.id.City_Name))
                        .append(": today ").append(text(card, R.id.Today_Price))
                        .append(", yesterday ").append(text(card, R.id.Yesterday_Price))
                        .append(", difference ").append(diff.getVisibility() != View.VISIBLE ? "none"
                                : diff.getText() + (diff.getCurrentTextColor() == Color.GREEN ? " (up)"
                                : diff.getCurrentTextColor() == Color.RED ? " (down)" : ""));
            }
        }
        System.out.println(out);
        backend.stop();
    }

    private static CharSequence text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText();
    }
}
