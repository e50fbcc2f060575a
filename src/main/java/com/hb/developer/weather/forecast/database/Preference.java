/*
 * Stores the saved places as a single JSON array under KEY_ADDRESS_LIST. Each change reads the
 * whole list, edits it and writes all of it back, so the index given to removeDataBase refers to
 * the stored order.
 */
package com.hb.developer.weather.forecast.database;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.hb.developer.weather.forecast.models.location.Address;

import java.util.ArrayList;

/**
 * The saved places, in the order they were added.
 */
public class Preference {

    private static final String KEY_ADDRESS_LIST = "KEY_ADDRESS_LIST";

    @SuppressWarnings("unchecked")
    public static ArrayList<Address> getAddressList(Context context) {
        // Null when nothing is stored or the JSON cannot be read.
        return (ArrayList<Address>) PreferenceHelper.getObjectSPR(KEY_ADDRESS_LIST,
                new TypeToken<ArrayList<Address>>() {
                }.getType(), context);
    }

    private static ArrayList<Address> addresses(Context context) {
        ArrayList<Address> addresses = getAddressList(context);
        // A missing list is treated as empty, so adding and removing both work on first use.
        return addresses == null ? new ArrayList<Address>() : addresses;
    }

    public static void addAddressInDB(Context context, Address address) {
        ArrayList<Address> addresses = addresses(context);
        // There is no duplicate check: adding the same place twice stores it twice.
        addresses.add(address);
        PreferenceHelper.saveObjectSPR(addresses, KEY_ADDRESS_LIST, context);
    }

    public static boolean removeAddressInDB(Context context, String formattedAddress) {
        ArrayList<Address> addresses = addresses(context);
        for (int i = 0; i < addresses.size(); i++) {
            // Only the first match by formatted address is removed. A null address matches nothing
            // and returns false.
            if (formattedAddress != null && formattedAddress.equals(addresses.get(i).getFormatted_address())) {
                // removeDataBase reads the list again; the index is still correct because nothing
                // was written in between.
                return removeDataBase(context, i);
            }
        }
        return false;
    }

    public static boolean removeDataBase(Context context, int position) {
        ArrayList<Address> addresses = addresses(context);
        // An index out of range returns false and writes nothing.
        if (position < 0 || position >= addresses.size()) {
            return false;
        }
        addresses.remove(position);
        PreferenceHelper.saveObjectSPR(addresses, KEY_ADDRESS_LIST, context);
        return true;
    }
}
