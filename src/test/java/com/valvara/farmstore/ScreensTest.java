/*
 * Drives the main screen's navigation paths under Robolectric: a city card opening that city's
 * history, sharing the rates as a PDF, the chicken tab, the offline dialog and the permission
 * requests. Each test builds a real activity and waits for background replies or started intents
 * through the shared helpers. Where needed, it then follows the started intent into the next
 * activity. Network and permission states are changed through Robolectric shadows before a screen
 * is built.
 */
package com.valvara.farmstore;

import static com.valvara.farmstore.host.DeviceStandIn.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.valvara.farmstore.aws.EggRatesAsync;
import com.valvara.farmstore.aws.model.EggratesItem;
import com.valvara.farmstore.host.StubBackend;
import com.valvara.farmstore.poultry.PoultryActivity;
import com.valvara.farmstore.v2.ui.share.PdfHistoryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalTime;

public class ScreensTest extends AppTestBase {

    @Test
    public void cardTapOpensThatCitysHistory() throws Exception {
        PoultryActivity main = mainScreen(null);
        ExpandableListAdapter groups = groupsOf(main);
        ExpandableListView list = main.findViewById(R.id.CityListView);
        int others = 0;
        while (!"Other Cities".equals(groups.getGroup(others))) others++;
        // The third card of "Other Cities" is expected to be Cochin.
        groups.getChildView(others, 2, false, null, list).findViewById(R.id.card_view).performClick();

        Intent history = nextStarted(main);
        assertEquals(CityHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("Cochin", history.getStringExtra("cityName"));
        // The history screen is built from the intent the card started. The backend matches
        // "Cochin" against its stored lower-case "cochin" by upper-casing the first letter, and it
        // returns that city's days newest first.
        ListAdapter rates = listOf(Robolectric.buildActivity(CityHistoryActivity.class, history).setup().get(), R.id.historyView);
        assertEquals(2, rates.getCount());
        EggratesItem latest = (EggratesItem) rates.getItem(0);
        assertEquals("cochin", latest.getCityName());
        assertEquals("544", latest.getPrice());
        // "0" is what the backend sends when it has no record for the day before.
        assertEquals("0", latest.getPreviousDayPrice());
    }

    @Test
    public void shareNeedsTheRatesThenSharesThemAsPdf() throws Exception {
        String backendUrl = EggRatesAsync.baseUrl;
        // With this path the rates request fails, so sharing must show the "not available" toast,
        // trailing space included, instead of opening the PDF screen.
        EggRatesAsync.baseUrl = backendUrl + "/unreachable";
        PoultryActivity early = mainScreen(null);
        ((BottomNavigationView) early.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_share);
        assertEquals("Data is not available yet ", ShadowToast.getTextOfLatestToast());

        // The real address is restored so the next screen can load its rates.
        EggRatesAsync.baseUrl = backendUrl;
        PoultryActivity main = mainScreen(null);
        groupsOf(main);
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_share);
        Intent pdfScreen = nextStarted(main);
        assertEquals(PdfHistoryActivity.class.getName(), pdfScreen.getComponent().getClassName());

        PdfHistoryActivity share = Robolectric.buildActivity(PdfHistoryActivity.class, pdfScreen).setup().get();
        // Setting up the PDF screen starts a chooser that wraps a send intent of type
        // application/pdf.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        File pdf = new File(app.getCacheDir(), "egg_rates.pdf");
        // ISO-8859-1 maps each byte to one char, so the file's opening bytes can be checked
        // against the %PDF header.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
        String text = PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getPath()), 1);
        // The extracted text is passed as the failure message, so a mismatch shows what page 1
        // actually contains.
        assertTrue(text, text.contains("Chittoor  Today: 505  Yesterday: 500"));
    }

    @Test
    public void chickenTabListsTodaysChickenRates() throws Exception {
        // A Warangal chicken rate is added for noon today. The list must then hold 7 items, with
        // Hyderabad first at 184 against 180.
        backend.add("chicken", today, "Warangal", "190", StubBackend.at(today, LocalTime.NOON));
        ListAdapter rates = listOf(mainScreen(null), R.id.chickenRatesView);
        assertEquals(7, rates.getCount());
        EggratesItem hyderabad = (EggratesItem) rates.getItem(0);
        assertEquals("Hyderabad", hyderabad.getCityName());
        assertEquals("184", hyderabad.getPrice());
        assertEquals("180", hyderabad.getPreviousDayPrice());
    }

    @Test
    public void offlineDialogQuitsOrOpensSettings() throws Exception {
        // With no active network, the offline dialog must appear using the string resource's
        // message.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PoultryActivity quit = mainScreen(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.nw_conn_msg_dlg), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets the finish started by the negative button take effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(quit.isFinishing());

        PoultryActivity settings = mainScreen(null);
        // The positive button must open the system settings and also finish the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_SETTINGS, nextStarted(settings).getAction());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void missingPermissionsAreRequestedBeforeAnyNetworkCheck() throws Exception {
        // With both permissions denied and no network, the screen must request permissions with
        // code 3 and show no offline dialog.
        shadowOf(app).denyPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PoultryActivity main = mainScreen(null);
        assertEquals(3, shadowOf(main).getLastRequestedPermission().requestCode);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ActivityController<PoultryActivity> explained = Robolectric.buildActivity(PoultryActivity.class);
        // The rationale flag has to be set after the activity is built but before setup, so the
        // screen sees it during setup and shows the rationale dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.INTERNET, true);
        explained.setup();
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(rationale).getMessage().toString().startsWith("You did not give permission"));
        rationale.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Declining the rationale must end in the toast explaining that network information can't
        // be fetched.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Cannot fetch network information because you did not give permission",
                ShadowToast.getTextOfLatestToast());
    }
}
