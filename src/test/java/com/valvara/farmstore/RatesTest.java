/*
 * Exercises the egg-rate screens against the backend the test base provides: the grouped egg tab,
 * the advance tab, the state screen and the tomorrow's-price screen, along with previous-date
 * arithmetic, rewarded-ad loading on group expansion and the upgrade dialog. Each test builds real
 * activities under Robolectric, then waits for background replies through waitFor and nextStarted,
 * which idle the main looper until a condition holds. Two tests park a blocking task on
 * AsyncTask.SERIAL_EXECUTOR so a screen can be left before its requests are answered. That
 * executor runs one task at a time, so everything queued behind the task stays unanswered until
 * the semaphore is released.
 */
package com.valvara.farmstore;

import static com.valvara.farmstore.host.DeviceStandIn.nextStarted;
import static com.valvara.farmstore.host.DeviceStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.valvara.farmstore.ads.AdsInitializer;
import com.valvara.farmstore.aws.model.EggratesItem;
import com.valvara.farmstore.poultry.AdvanceEggRatesTabFragment;
import com.valvara.farmstore.poultry.EggRatesTabFragment;
import com.valvara.farmstore.poultry.PoultryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Semaphore;

public class RatesTest extends AppTestBase {

    @Test
    public void eggTabGroupsByStateAndShowsEachCardsDifference() throws Exception {
        // The assertions below read these as today's and yesterday's prices: Chittoor 450 against
        // 430, and Vizag with 0 today.
        rate(0, "Chittoor", "450");
        rate(-1, "Chittoor", "430");
        rate(-1, "Godavari", "560");
        rate(0, "Vizag", "0");
        PoultryActivity main = mainScreen(null);
        ExpandableListAdapter groups = groupsOf(main);
        ExpandableListView list = main.findViewById(R.id.CityListView);

        List<String> states = new ArrayList<>();
        for (int g = 0; g < groups.getGroupCount(); g++) states.add((String) groups.getGroup(g));
        // The group count must be 13, and sorting a copy in natural order (a null comparator) must
        // leave it unchanged, so the adapter has to deliver the groups already in alphabetical
        // order.
        assertEquals(13, states.size());
        List<String> sorted = new ArrayList<>(states);
        sorted.sort(null);
        assertEquals(sorted, states);
        // The progress bar must be hidden once the groups have loaded.
        assertEquals(View.GONE, main.findViewById(R.id.progressBar).getVisibility());

        // Children of the first group are expected in this order: the rising Chittoor card at 0, a
        // falling card at 1, an unchanged one at 2 and the zero-priced one at 3.
        View up = groups.getChildView(0, 0, false, null, list);
        assertEquals("Chittoor", text(up, R.id.City_Name));
        assertEquals("450", text(up, R.id.Today_Price));
        assertEquals("430", text(up, R.id.Yesterday_Price));
        // 450 − 430 = 20, shown with no sign and coloured green because today's price is the
        // higher one.
        assertEquals("20", text(up, R.id.diffPriceText));
        assertEquals(Color.GREEN, ((TextView) up.findViewById(R.id.diffPriceText)).getCurrentTextColor());
        View down = groups.getChildView(0, 1, false, null, list);
        assertEquals(Color.RED, ((TextView) down.findViewById(R.id.diffPriceText)).getCurrentTextColor());
        View same = groups.getChildView(0, 2, false, null, list);
        // An unchanged price hides the difference view instead of showing 0.
        assertEquals(View.GONE, same.findViewById(R.id.diffPriceText).getVisibility());
        View zero = groups.getChildView(0, 3, false, null, list);
        // A zero price today is shown as ---, while its difference view still shows "0".
        assertEquals("---", text(zero, R.id.Today_Price));
        assertEquals("0", text(zero, R.id.diffPriceText));

        // Expanding the first three groups must not load a rewarded ad, and the fourth must load
        // exactly one. The ad class's isLoaded always returns false, so the ad never counts as
        // loaded.
        int loads = AdsInitializer.getInstance().getRewardedVideoAd().getLoadCount();
        for (int g = 0; g < 3; g++) list.expandGroup(g);
        assertEquals(loads, AdsInitializer.getInstance().getRewardedVideoAd().getLoadCount());
        list.expandGroup(3);
        assertEquals(loads + 1, AdsInitializer.getInstance().getRewardedVideoAd().getLoadCount());
        assertFalse(AdsInitializer.getInstance().getRewardedVideoAd().isLoaded());
    }

    @Test
    public void previousDateCrossesTheYearAndPadsTheDay() throws Exception {
        // Each case steps back one day from a dd/MM/yyyy date: across a year boundary, with the
        // day kept zero-padded, and into 29 February of the leap year 2028.
        assertEquals("31/12/2026", previousDate(new EggRatesTabFragment(), "01/01/2027"));
        assertEquals("09/12/2026", previousDate(new EggRatesTabFragment(), "10/12/2026"));
        assertEquals("29/02/2028", previousDate(new EggRatesTabFragment(), "01/03/2028"));
        // Both fragment types have their own getPreviousDate, and the two must agree.
        assertEquals("31/12/2026", previousDate(new AdvanceEggRatesTabFragment(), "01/01/2027"));
        assertEquals("09/10/2026", previousDate(new AdvanceEggRatesTabFragment(), "10/10/2026"));
    }

    @Test
    public void expansionsPastTheCountWithoutARewardedAdShowNothing() throws Exception {
        // With no rewarded ad set, four expansions on each screen must neither fail nor create an
        // ad, so the instance must still be null at the end.
        AdsInitializer.getInstance().setRewardedVideoAd(null);
        PoultryActivity main = mainScreen(null);
        groupsOf(main);
        StateEggRatesActivity screen = Robolectric.setupActivity(StateEggRatesActivity.class);
        groupsOf(screen);
        for (int g = 0; g < 4; g++) {
            ((ExpandableListView) main.findViewById(R.id.CityListView)).expandGroup(g);
            ((ExpandableListView) screen.findViewById(R.id.CityListView)).expandGroup(g);
        }
        assertNull(AdsInitializer.getInstance().getRewardedVideoAd());
    }

    @Test
    public void leavingBeforeTheRatesArriveLetsThemGo() throws Exception {
        // The task blocks on a semaphore that starts with zero permits, so it holds the serial
        // executor and every request the screen queues waits behind it.
        Semaphore replies = new Semaphore(0);
        AsyncTask.SERIAL_EXECUTOR.execute(replies::acquireUninterruptibly);
        ActivityController<PoultryActivity> left = Robolectric.buildActivity(PoultryActivity.class).setup();
        ((ViewPager) left.get().findViewById(R.id.container)).setCurrentItem(2, false);
        left.get().onBackPressed();
        left.pause().stop().destroy();
        // From here the queued requests complete for a screen that no longer exists, and this must
        // not crash.
        replies.release();
        RewardedVideoAd ad = AdsInitializer.getInstance().getRewardedVideoAd();
        // The listener is read through reflection and, if one was set, is told that loading
        // failed, after the screen that set it is already gone.
        Field listener = RewardedVideoAd.class.getDeclaredField("listener");
        listener.setAccessible(true);
        if (listener.get(ad) != null) ((RewardedVideoAdListener) listener.get(ad)).onRewardedVideoAdFailedToLoad(3);
        // Requests run one at a time, so the left screen's replies come before these.
        assertTrue(listOf(mainScreen("2"), R.id.advanceRatesView).getCount() > 0);
    }

    @Test
    public void bottomNavigationNotificationsOpensAlerts() throws Exception {
        PoultryActivity main = mainScreen(null);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_notifications);
        // nextStarted waits until the screen has started an activity and returns that intent.
        assertEquals(NotificationActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void advanceTabListsOnlyTomorrowsPositivePrices() throws Exception {
        // Patna's rate is 0, so the advance tab must not list it.
        rate(1, "Patna", "0");
        PoultryActivity main = mainScreen("2");
        ListAdapter rates = listOf(main, R.id.advanceRatesView);
        // 86,400,000 ms is one day, and the result is formatted in the same dd/MM/yyyy form the
        // label prints.
        String tomorrow = new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() + 86400000L));
        List<String> cities = new ArrayList<>();
        for (int i = 0; i < rates.getCount(); i++) {
            EggratesItem item = (EggratesItem) rates.getItem(i);
            cities.add(item.getCityName());
            assertTrue(Integer.parseInt(item.getPrice()) > 0);
        }
        assertTrue(cities.contains("Chittoor"));
        assertFalse(cities.contains("Godavari"));
        assertFalse(cities.contains("Patna"));
        TextView label = main.findViewById(R.id.Rateper100default);
        // The date must come straight after the colon, with no space.
        assertTrue(label.getText().toString().startsWith("Egg rates as on:" + tomorrow));
    }

    @Test
    public void stateScreenGroupsIntoItsEightGroups() throws Exception {
        StateEggRatesActivity screen = Robolectric.setupActivity(StateEggRatesActivity.class);
        ExpandableListAdapter groups = groupsOf(screen);
        List<String> states = new ArrayList<>();
        for (int g = 0; g < groups.getGroupCount(); g++) states.add((String) groups.getGroup(g));
        // All eight groups must appear in alphabetical order, spelled exactly as the screen spells
        // them, "Maharastra" included.
        assertEquals(Arrays.asList("Andhra Pradesh", "Karnataka", "Madhya Pradesh", "Maharastra",
                "Other Cities", "Tamilnadu", "Telangana", "Uttar Pradesh"), states);

        shadowOf(screen).clickMenuItem(R.id.alarmBtn);
        assertEquals(NotificationActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        // Pressing back on this screen must not finish it.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
    }

    @Test
    public void tomorrowsPriceSetsTomorrowAgainstToday() throws Exception {
        // Chittoor is expected as the first item, with tomorrow's 470 as its price and today's 450
        // as its previous-day price.
        rate(1, "Chittoor", "470");
        rate(0, "Chittoor", "450");
        TomorrowsPrice screen = Robolectric.setupActivity(TomorrowsPrice.class);
        ListAdapter rates = listOf(screen, R.id.historyView);
        EggratesItem chittoor = (EggratesItem) rates.getItem(0);
        assertEquals("470", chittoor.getPrice());
        assertEquals("450", chittoor.getPreviousDayPrice());
    }

    @Test
    public void upgradeDialogOnlyForANewerVersion() throws Exception {
        // Against the default latest version, a first screen must show no upgrade dialog.
        groupsOf(mainScreen(null));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        backend.setLatestVersion("2");
        // The blocking task holds back the version reply until after this screen is left. The
        // screen must still show no dialog once that reply arrives.
        Semaphore replies = new Semaphore(0);
        AsyncTask.SERIAL_EXECUTOR.execute(replies::acquireUninterruptibly);
        PoultryActivity left = mainScreen(null);
        left.onBackPressed();
        replies.release();
        groupsOf(left);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        PoultryActivity main = mainScreen(null);
        // A fresh screen that sees the newer version must show the dialog. Its positive button
        // opens the app's store page.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent market = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.valvara.farmstore", market.getDataString());
    }

    /**
     * Calls the private getPreviousDate through reflection, on a fragment that was never attached
     * to an activity.
     */
    private static String previousDate(Fragment tab, String date) throws Exception {
        Method previous = tab.getClass().getDeclaredMethod("getPreviousDate", String.class);
        previous.setAccessible(true);
        return (String) previous.invoke(tab, date);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
