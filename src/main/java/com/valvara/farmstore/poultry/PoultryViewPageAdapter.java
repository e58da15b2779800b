/*
 * Supplies the poultry pager's three tab fragments by page index, and starts a remote config fetch
 * whenever the adapter is built.
 */
package com.valvara.farmstore.poultry;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class PoultryViewPageAdapter extends FragmentPagerAdapter {

    /**
     * The fetched values are activated when the fetch completes, whether it succeeded or failed;
     * values read before then, such as maxCount in EggRatesTabFragment.getInstance, come from the
     * config already active.
     */
    public PoultryViewPageAdapter(FragmentManager fm) {
        super(fm);
        FirebaseRemoteConfig.getInstance().fetch().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                FirebaseRemoteConfig.getInstance().activate();
            }
        });
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        if (position == 0) {
            // Page 0 is egg rates and page 1 chicken rates; any other index, which getCount limits
            // to 2, gets the advance egg rates tab.
            return EggRatesTabFragment.getInstance(position);
        }else if(position == 1) {
            return  ChickenRatesTabFragment.getInstance(position);
        }else {
            return AdvanceEggRatesTabFragment.getInstance(position);
        }
    }

    @Override
    public int getCount() {
        // Show 3 total pages.
        return 3;
    }
}
