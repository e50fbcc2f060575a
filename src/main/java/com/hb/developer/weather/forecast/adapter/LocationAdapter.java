/*
 * Lists saved addresses by their formatted text and runs in one of two modes. In normal mode each
 * row shows a delete button, and a tap on the row goes to the ItemClickListener. In selection mode
 * the delete button is hidden, and a tap adds or removes the row's formatted address in
 * selectedAddresses, which highlights the row. Every deletion goes through the confirmDelete
 * dialog. Its positive button removes either all selected addresses or the single row, through
 * Preference, and then calls DataChangedListener so the owner can refresh.
 */
package com.hb.developer.weather.forecast.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hb.developer.weather.forecast.R;
import com.hb.developer.weather.forecast.database.Preference;
import com.hb.developer.weather.forecast.models.location.Address;
import com.hb.developer.weather.forecast.weather.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class LocationAdapter extends RecyclerView.Adapter<LocationAdapter.LocationViewHolder> {
    private Context context;
    private ArrayList<Address> addresses;
    private boolean selectionMode = false;
    private ItemClickListener itemClickListener;
    /**
     * Holds formatted address strings, not positions. Two addresses with the same formatted text
     * are therefore highlighted and toggled together.
     */
    private List<String> selectedAddresses = new ArrayList<>();
    private DataChangedListener deleteListener;

    public interface DataChangedListener {
        void onDataChanged();
    }

    public LocationAdapter(Context context, ArrayList<Address> addresses, boolean mode, ItemClickListener itemClickListener, DataChangedListener deleteListener) {
        this.context = context;
        this.addresses = addresses;
        this.selectionMode = mode;
        this.itemClickListener = itemClickListener;
        this.deleteListener = deleteListener;
    }

    public List<String> getSelectedAddresses() {
        return selectedAddresses;
    }

    /**
     * Stores the list the caller passes in, not a copy, so later toggles and clears change the
     * caller's list too.
     */
    public void setSelectedAddresses(List<String> selectedAddresses) {
        this.selectedAddresses = selectedAddresses;
    }

    /**
     * Switching mode in either direction drops the current selection and rebinds every row, so
     * highlights and delete buttons match the new mode.
     */
    public void setSelectionMode(boolean mode) {
        this.selectionMode = mode;
        this.selectedAddresses.clear();
        notifyDataSetChanged();
    }

    public boolean isSelectionEmpty() {
        return selectedAddresses.isEmpty();
    }

    @Override
    public LocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_location, parent, false);
        return new LocationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LocationViewHolder holder, final int position) {
        // The background is reset before the highlight check, because a recycled row may still
        // carry the highlight of the address it showed before.
        holder.container.setBackgroundColor(Color.parseColor("#00000000"));
        if (selectionMode) {
            holder.deleteButton.setVisibility(View.GONE);
            if (selectedAddresses.contains(addresses.get(position).getFormatted_address())) {
                holder.container.setBackgroundColor(Color.parseColor("#81BEF7"));
            }
        } else {
            holder.deleteButton.setVisibility(View.VISIBLE);
        }

        holder.addressText.setText(addresses.get(position).getFormatted_address());

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDelete(position);
            }
        });

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectionMode) {
                    toggleSelection(addresses.get(position).getFormatted_address());
                } else {
                    // Outside selection mode the tap is forwarded with the position captured at
                    // bind time.
                    itemClickListener.onItemClick(view, position, false);
                }
            }
        });
    }

    /**
     * notifyDataSetChanged rebinds all rows, which is how the highlight of the toggled row gets
     * repainted.
     */
    private void toggleSelection(String address) {
        if (selectedAddresses.contains(address)) {
            selectedAddresses.remove(address);
        } else {
            selectedAddresses.add(address);
        }
        notifyDataSetChanged();
    }

    /**
     * Whether to delete the whole selection or only the row at position is decided when the user
     * presses Delete, not when the dialog opens. In selection mode the position argument is
     * ignored.
     */
    public void confirmDelete(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_delete_address);
        builder.setMessage(R.string.dialog_msg_delete_address);
        builder.setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                if (selectionMode) {
                    deleteSelected();
                } else {
                    deleteAt(position);
                }
            }
        });

        // Cancel does nothing beyond the dialog's default dismissal.
        builder.setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {

            }
        });
        builder.show();
    }

    /**
     * Each selected address is removed from storage by its formatted text. The in-memory addresses
     * list and this adapter are not updated here, so deleteListener.onDataChanged is the only
     * signal that the data changed.
     */
    private void deleteSelected() {
        for (int i = 0; i < selectedAddresses.size(); i++) {
            Preference.removeAddressInDB(context, selectedAddresses.get(i));
        }
        selectedAddresses.clear();
        deleteListener.onDataChanged();
    }

    /**
     * Removes the record by index, so the stored order must match the order of the addresses list.
     * notifyItemRangeChanged rebinds the rows after the removed one, so their click listeners
     * capture their new, shifted positions. For example, after removing row 1 of 4, the rows that
     * were at 2 and 3 are bound again as 1 and 2.
     */
    private void deleteAt(int position) {
        addresses.remove(position);
        Preference.removeDataBase(context, position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, addresses.size());
        deleteListener.onDataChanged();
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    public static class LocationViewHolder extends RecyclerView.ViewHolder {
        private TextView addressText;
        private ImageView deleteButton;
        private LinearLayout container;

        public LocationViewHolder(View itemView) {
            super(itemView);

            addressText = (TextView) itemView.findViewById(R.id.tvInfoLocation);
            deleteButton = (ImageView) itemView.findViewById(R.id.ivDelete);
            container = (LinearLayout) itemView.findViewById(R.id.ll_my_location);
        }
    }

}
