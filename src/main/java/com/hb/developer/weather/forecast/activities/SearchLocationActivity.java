/*
 * Looks up places by the name the user types and lists what the geocode request returns. The
 * keyboard's search action and the search button both call search(), which sends the request with
 * this activity as the listener. The result reaches onRequestSucceeded through BaseActivity, where
 * Gson parses it into the list the adapter shows. A tap stores the chosen entry and closes the
 * screen.
 */
package com.hb.developer.weather.forecast.activities;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.hb.developer.weather.forecast.R;
import com.hb.developer.weather.forecast.adapter.SearchAdapter;
import com.hb.developer.weather.forecast.database.Preference;
import com.hb.developer.weather.forecast.models.address.AddressLocation;
import com.hb.developer.weather.forecast.models.address.CurrentLocation;
import com.hb.developer.weather.forecast.models.location.Address;
import com.hb.developer.weather.forecast.network.ApiUrls;
import com.hb.developer.weather.forecast.network.NetworkRequests;
import com.hb.developer.weather.forecast.network.RequestType;
import com.hb.developer.weather.forecast.weather.ItemClickListener;

import java.util.ArrayList;

/**
 * Searches places by name through the geocode request and lists the answers. A tap saves that place
 * to the saved list and returns RESULT_OK to MyLocationActivity (request 115).
 */
public class SearchLocationActivity extends BaseActivity implements ItemClickListener {
    private EditText searchText;
    /**
     * The adapter keeps this same list object. It is cleared and refilled in place and never
     * replaced, so notifyDataSetChanged is enough to update the screen.
     */
    private ArrayList<Address> addresses = new ArrayList<>();
    private SearchAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_location);
        searchText = (EditText) findViewById(R.id.et_search_location);
        ListView resultList = (ListView) findViewById(R.id.lv_search_location);
        adapter = new SearchAdapter(this, addresses, this);
        resultList.setAdapter(adapter);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action is handled here; any other action returns
                // false so its default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        findViewById(R.id.btn_search_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });
    }

    private void search() {
        String text = searchText.getText().toString().trim();
        // Blank or whitespace-only input sends no request.
        if (text.isEmpty()) {
            return;
        }
        new NetworkRequests().getWeatherRequestWithCallback(ApiUrls.buildAddressGeocodeUrl(text),
                "GET_ADDRESS_FROM_NAME", true, this, RequestType.ADDRESS_DETAILS);
    }

    @Override
    public void onRequestSucceeded(RequestType type, String response, String callbackToken) {
        // The list is cleared first, so a new search replaces the old results instead of adding to
        // them.
        addresses.clear();
        try {
            // Only the formatted address and geometry of each result are copied into the Address
            // that gets saved. Any exception, such as a null result or a null results list, ends
            // the loop, and the entries added before it stay.
            CurrentLocation answer = new Gson().fromJson(response, CurrentLocation.class);
            for (AddressLocation place : answer.getResults()) {
                Address address = new Address();
                address.setFormatted_address(place.getFormatted_address());
                address.setGeometry(place.getGeometry());
                addresses.add(address);
            }
        } catch (Exception e) {
        }
        // When parsing fails or finds no results, the list is left empty, so the toast below tells
        // the user nothing was found.
        adapter.notifyDataSetChanged();
        if (addresses.isEmpty()) {
            Toast.makeText(this, R.string.txt_no_location_found, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onRequestFailed(RequestType type, int statusCode, String message) {
        Toast.makeText(this, R.string.txt_search_location_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemClick(View view, int position, boolean isLongClick) {
        // The position indexes addresses directly, the same list in the same order the adapter
        // shows.
        Preference.addAddressInDB(this, addresses.get(position));
        setResult(RESULT_OK);
        finish();
    }
}
