/*
 * Adapts address search results for a list view, one row per Address showing its formatted text. A
 * recycled row reuses the holder stored in its tag instead of looking up its views again. A tap on
 * a row reports that row's index to the ItemClickListener.
 */
package com.hb.developer.weather.forecast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hb.developer.weather.forecast.R;
import com.hb.developer.weather.forecast.models.location.Address;
import com.hb.developer.weather.forecast.weather.ItemClickListener;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Address> addresses;
    private ItemClickListener itemClickListener;

    public SearchAdapter(Context context, ArrayList<Address> addresses, ItemClickListener itemClickListener) {
        this.context = context;
        this.addresses = addresses;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getCount() {
        return addresses.size();
    }

    @Override
    public Object getItem(int i) {
        return addresses.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the row index, so ids are not stable if the addresses list changes.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        SearchViewHolder holder;
        // A row is inflated only when the list supplies no recycled view. The views are looked up
        // once, and the holder is stored in the view's tag for later calls.
        if (view == null) {
            holder = new SearchViewHolder();
            view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.item_search_location, null);
            holder.addressText = (TextView) view.findViewById(R.id.tv_info_location_search);
            holder.container = (LinearLayout) view.findViewById(R.id.ll_item_search);
            view.setTag(holder);
        } else {
            holder = (SearchViewHolder) view.getTag();
        }

        Address address = addresses.get(i);
        holder.addressText.setText(address.getFormatted_address());
        // The listener is replaced on every call, so a recycled row reports its current index and
        // not the index it had before.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemClickListener.onItemClick(view, i, false);
            }
        });

        return view;
    }

    public class SearchViewHolder {
        TextView addressText;
        LinearLayout container;
    }
}
