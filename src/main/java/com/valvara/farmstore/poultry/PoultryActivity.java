/*
 * Hosts the three poultry tabs in a ViewPager kept in step with a TabLayout, and can open on a tab
 * given as a number string in the launching intent's "TAB_PSITOIN" extra. Before the pager is set
 * up, onCreate checks network permissions on API 23 and above and then network availability. With
 * no network, a non-cancelable dialog offers Quit or system settings; with a network, the server's
 * latest version is fetched and an upgrade dialog is shown when it is newer than the installed
 * build. Back jumps to EmptyActivity instead of the previous screen, and the toolbar menu opens
 * notifications.
 */
package com.valvara.farmstore.poultry;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.valvara.farmstore.EmptyActivity;
import com.valvara.farmstore.NotificationActivity;
import com.valvara.farmstore.R;
import com.valvara.farmstore.util.ActivityUtil;
import com.valvara.farmstore.util.NetworkUtil;
import com.valvara.farmstore.util.PermissionUtils;
import com.valvara.farmstore.version.VersionCallBack;
import com.valvara.farmstore.version.VersionInfo;
import com.valvara.farmstore.version.VersionRestConnect;
import com.google.android.material.tabs.TabLayout;

import java.util.Objects;

public class PoultryActivity extends AppCompatActivity  {

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager mViewPager;
    /**
     * Permissions handed to the runtime permission check in verifyNecessaryToolsExist.
     */
    private String[] nwPermissions = new String[]{Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET};
    private static boolean killApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poultry);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        verifyNecessaryToolsExist();

        // Create the adapter that will return a fragment for each of the three
        // primary sections of the activity.
        PoultryViewPageAdapter poultryViewPageAdapter = new PoultryViewPageAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(poultryViewPageAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);

        // The two listeners keep pager and tabs in step in both directions: swiping moves the tab
        // indicator, and tapping a tab moves the pager.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));


        final Bundle bundle = getIntent().getExtras();
        System.out.println("bundle:"+bundle);
        // The tab index arrives as a string. parseInt throws if it is not a number, and getTabAt
        // returns null for an index outside the tab count, which the null check skips.
        if(bundle != null && bundle.getString("TAB_PSITOIN") != null) {
            System.out.println("TAB_POSITION:"+bundle.getString("TAB_PSITOIN"));
            TabLayout.Tab tab = tabLayout.getTabAt(Integer.parseInt(Objects.requireNonNull(bundle.getString("TAB_PSITOIN"))));
            if(tab != null) {
                tab.select();
            }
        }
    }

    /**
     * Back does not return to the previous screen: it starts EmptyActivity and finishes this one.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(PoultryActivity.this,EmptyActivity.class));
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_poultry, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The tomorrowBtn item opens the notifications screen; every other item goes to the
            // default handling.
            case R.id.tomorrowBtn:
                Intent intent = new Intent(PoultryActivity.this, NotificationActivity.class);
                startActivity(intent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Fragments need a public no-argument constructor so the framework can recreate them,
         * which is why the section number is passed through arguments in newInstance.
         */
        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_poultry, container, false);
            TextView textView = rootView.findViewById(R.id.section_label);
            // getArguments() is only set when the fragment came from newInstance; the section
            // number fills the section_format string.
            textView.setText(getString(R.string.section_format, getArguments().getInt(ARG_SECTION_NUMBER)));
            return rootView;
        }
    }


    // Verify all required tools exist to perform network operations
    private void verifyNecessaryToolsExist() {
        // Check all necessary permissions at run time
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // PermissionUtils receives request code 3 and the two messages; network work runs here
            // only when the call returns true.
            if (PermissionUtils.checkAndRequestPermissions(getApplicationContext(), this, nwPermissions,
                    3, "Cannot fetch network information because you did not give permission",
                    "You did not give permission for fetching network information earlier. Do you want to give now ?")) {
                // perform network related operations after the permissions are given
                performNetworkOperations();
            }
        } else {
            // perform network related operations when sdk version is below 23
            performNetworkOperations();
        }

    }


    // Manage network operations if permission exists
    private void performNetworkOperations() {
        // With a network the version check runs; otherwise the network dialog is shown and no
        // version request is made.
        if (NetworkUtil.isNetworkAvailable(this)) {

            checkVersionUpdate();

        } else {
            showNetworkDialog();
        }
    }


    private void showNetworkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final Activity activity = this;
        // The dialog is not cancelable, so it can only be left through one of its two buttons, and
        // both set the static killApp flag and finish this activity.
        builder.setMessage(getString(R.string.nw_conn_msg_dlg)).setCancelable(false)
                .setNegativeButton("Quit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        killApp = true;
                        finish();
                    }
                }).setPositiveButton(getString(R.string.nw_settings), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // ActivityUtil is given the settings action and a message for when settings cannot
                // be opened; the activity finishes right after in either case.
                ActivityUtil.startSystemActivity(activity, Settings.ACTION_SETTINGS, getString(R.string.nw_settings_not_accessible));
                killApp = true;
                finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


    private void checkVersionUpdate(){

        try {
            // pInfo is final so the callback can read versionCode; a NameNotFoundException for the
            // app's own package only prints a stack trace and skips the check.
            final PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Compares the server's latest version with the installed versionCode. parseInt throws
            // on a non-numeric value, and the dialog appears only when the server value is
            // strictly greater and this screen is not finishing.
            VersionRestConnect<VersionInfo> call = new VersionRestConnect<VersionInfo>(new VersionCallBack<VersionInfo>() {
                @Override
                public void onSuccess(VersionInfo result) {
                   int version = Integer.parseInt(result.getLatestVersion());
                    if(version > pInfo.versionCode && !isFinishing()) {
                        showAlertDialog();
                    }
                }
            });
            call.execute();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }



    }

    private void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("New version of this application available, click OK to upgrade now?")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String appPackageName = getPackageName();
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            anfe.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("Remind Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setTitle("Upgrade Egg Rates");
        AlertDialog alert = builder.create();
        alert.show();
    }
}
