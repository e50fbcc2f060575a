/*
 * Supplies one WeatherHomeFragment page per address. With more than one address it adds an extra
 * page at each end: page 0 repeats the last address and the final page repeats the first, so
 * swiping can wrap around. With 3 addresses there are 5 pages, which map to addresses 2, 0, 1, 2,
 * 0. Fragments are created lazily and cached in the fragments array, keyed by page index, and
 * updateFragment and refreshFragment push a fresh address into a cached fragment.
 */
package com.hb.developer.weather.forecast.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.hb.developer.weather.forecast.fragments.WeatherHomeFragment;
import com.hb.developer.weather.forecast.models.location.Address;

import java.util.ArrayList;

public class WeatherPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Address> addresses = new ArrayList<>();
    SparseArray<Fragment> fragments = new SparseArray<>();
    private boolean looping = true;

    public WeatherPagerAdapter(FragmentManager fragmentManager, ArrayList<Address> addresses) {
        super(fragmentManager);
        this.addresses = addresses;
        // A null list is replaced with an empty one, so getCount and the position mapping never
        // have to deal with null.
        if (this.addresses == null) this.addresses = new ArrayList<>();
        initSlots();
    }

    private void initSlots() {
        fragments.clear();
        int adrSize = addresses.size();
        // 4 => [s0 s1 s2 s3]
        if (adrSize > 1) adrSize += 2;
        // 6 => [s0 s1 s2 s3 s4 s5]
        for (int i = 0; i < adrSize; i++) {
            fragments.put(i, null);
        }
    }

    @Override
    public Fragment getItem(int position) {
        int pos = getRealPosition(position);
        // The cache is keyed by page index, not by address, so the two edge copies are separate
        // fragments. The second argument is false only for page 1, the first real address.
        if (fragments.get(position) == null) {
            fragments.put(position, WeatherHomeFragment.newInstance(addresses.get(pos), !(position == 1)));
        }

        return fragments.get(position);
    }

    /**
     * phan tu dau tien va cuoi cung lap lai se thuc hien cach lay position khac
     */
    public int getRealPosition(int position) {
        int adrSize = addresses.size();
        int pos = position;
        if (position == 0) {
            pos = adrSize - 1;
        } else if (position == adrSize + 1) {
            pos = 0;
        } else {
            pos = position - 1;
        }

        return pos;
    }

    @Override
    public int getCount() {
        int count = addresses.size();
        if (count > 1) count += 2;
        return count;
    }

    /**
     * Updates the fragment and refreshes its ad layout only for pages that show an address
     * directly. The edge copies are skipped, except page 0 when it is the only page. Nothing
     * happens if the page's fragment has not been created yet.
     */
    public void updateFragment(int position) {
        int adrSize = addresses.size();
        int pos = position;
        boolean found = true;
        if (position == 0) {
            pos = adrSize - 1;
            // with one address page 0 is that address itself, not an edge copy
            found = adrSize == 1;
        } else if (position == adrSize + 1) {
            pos = 0;
            found = false;
        } else {
            pos = position - 1;
        }

        if (fragments.get(position) != null && found) {
            WeatherHomeFragment fragment = (WeatherHomeFragment) fragments.get(position);
            fragment.updateAddress(addresses.get(pos), (pos == 0));
            fragment.updateAdLayout();
        }
    }

    /**
     * Unlike updateFragment, this also updates the edge copies and does not touch the ad layout.
     * Pages with no cached fragment are skipped.
     */
    public void refreshFragment(int position) {
        int adrSize = addresses.size();
        int pos = position;
        if (position == 0) {
            pos = adrSize - 1;
        } else if (position == adrSize + 1) {
            pos = 0;
        } else {
            pos = position - 1;
        }

        if (fragments.get(position) != null) {
            ((WeatherHomeFragment) fragments.get(position)).updateAddress(addresses.get(pos), (pos == 0));
        }
    }

    public void ensureFragment(int position) {
        try {
            if (fragments.get(position) != null) {
                WeatherHomeFragment fragment = (WeatherHomeFragment) fragments.get(position);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The null check is kept, although the constructor already replaces a null list with an empty
     * one.
     */
    public int getAddressCount() {
        return addresses == null ? 0 : addresses.size();
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

}
