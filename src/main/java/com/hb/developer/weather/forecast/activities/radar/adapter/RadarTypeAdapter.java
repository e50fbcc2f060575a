/*
 * Shows radar types as grid rows from item_menu_drop, each with its title and an icon. The row
 * whose type matches the selected type string, ignoring case, gets the active icon, the active
 * background and black text. All other rows get the plain icon, the plain background and white
 * text. A tap on a row hands its RadarType to the listener, which can call setSelectedType to move
 * the highlight. The list is stored by reference, so later changes made by its owner show up after
 * a notify.
 */
package com.hb.developer.weather.forecast.activities.radar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hb.developer.weather.forecast.R;
import com.hb.developer.weather.forecast.activities.radar.views.RadarTypeListener;
import com.hb.developer.weather.forecast.models.radar.RadarType;

import java.util.List;

public class RadarTypeAdapter extends RecyclerView.Adapter<RadarTypeAdapter.RadarTypeHolder> {
    private Context context;
    private List<RadarType> radarTypes;
    private RadarTypeListener listener;
    private String selectedType;

    public RadarTypeAdapter(Context context, List<RadarType> radarTypes, RadarTypeListener listener, String selectedType) {
        this.context = context;
        this.radarTypes = radarTypes;
        this.listener = listener;
        this.selectedType = selectedType;
    }

    /**
     * Rebinds every row, because both the old and the new highlighted rows have to be redrawn.
     */
    public void setSelectedType(String selectedType) {
        this.selectedType = selectedType;
        notifyDataSetChanged();
    }

    @Override
    public RadarTypeHolder onCreateViewHolder(ViewGroup container, int viewType) {
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_menu_drop, container, false);
        return new RadarTypeHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(RadarTypeHolder holder, int position) {
        final RadarType radarType = radarTypes.get(position);

        holder.titleView.setText(radarType.title);

        // A null selectedType matches no row, because equalsIgnoreCase returns false for null; a
        // null radarType.type would throw here instead.
        if (radarType.type.equalsIgnoreCase(this.selectedType)) {
            holder.iconView.setImageResource(radarType.iconActive);
            holder.rootView.setBackgroundResource(R.drawable.bg_item_drop_radar_active);

            holder.titleView.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.iconView.setImageResource(radarType.icon);
            holder.rootView.setBackgroundResource(R.drawable.bg_item_drop_radar);

            holder.titleView.setTextColor(context.getResources().getColor(R.color.white));
        }

        // A new listener is set on each bind and captures this position's RadarType, so a recycled
        // holder reports the item currently bound to it.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRadarTypeSelected(radarType);
            }
        });
    }

    @Override
    public int getItemCount() {
        return radarTypes.size();
    }

    /**
     * Looks up the title, icon and root views once per inflated row so binds can reuse them.
     */
    public class RadarTypeHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;
        ViewGroup rootView;

        public RadarTypeHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.tv_type_map_radar);
            iconView = (ImageView) itemView.findViewById(R.id.iv_type_map_radar);
            rootView = (ViewGroup) itemView.findViewById(R.id.view_type_radar_item);
        }
    }
}
