/*
 * Shows forecast days as rows, each with a short day name formatted in the adapter's time zone, a
 * weather icon and the chance of precipitation. The precipitation group shows a snow icon or a
 * rain icon depending on the day's precipitation type, and the group is hidden when reading the
 * values throws. Tapping a row reports its position to the ItemClickListener, if one was given.
 */
package com.hb.developer.weather.forecast.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hb.developer.weather.forecast.R;
import com.hb.developer.weather.forecast.models.weather.DataDay;
import com.hb.developer.weather.forecast.utils.WeatherUtils;
import com.hb.developer.weather.forecast.weather.ItemClickListener;

import java.util.ArrayList;

/**
 * Lists the forecast days with icon and precipitation chance.
 */
public class DailyAdapter extends RecyclerView.Adapter<DailyAdapter.DailyViewHolder> {
    private String timeZone;
    private Context context;
    private ArrayList<DataDay> days;
    private ItemClickListener itemClickListener;

    public DailyAdapter(Context context, ArrayList<DataDay> days, String timeZone, ItemClickListener itemClickListener) {
        this.context = context;
        this.days = days;
        this.timeZone = timeZone;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public DailyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DailyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_daily, parent, false));
    }

    @Override
    public void onBindViewHolder(DailyViewHolder holder, final int position) {
        DataDay day = days.get(position);
        // The day's time is multiplied by 1000L, so the product is computed as a long before it is
        // formatted with the "EEE" pattern in timeZone.
        String time = WeatherUtils.formatTime(day.getTime() * 1000L, timeZone, "EEE");

        holder.dayOfWeek.setText(time);

        holder.icon.setImageResource(WeatherUtils.getWeatherIcon(day.getIcon()));

        try {
            // The probability is scaled to a percentage and rounded, so 0.347 becomes 34.7 and
            // then "35%".
            holder.rainChanceValue.setText(Math.round(day.getPrecipProbability() * 100.0) + "%");

            // The null check must come before toLowerCase. The type is compared without regard to
            // case, so "Snow" and "SNOW" also get the snow icon, and any other type, or none, gets
            // the rain icon.
            if (day.getPrecipType() != null && day.getPrecipType().toLowerCase().equals("snow")) {
                holder.rainChanceIcon.setImageResource(R.drawable.ic_snow_probability);
            } else {
                holder.rainChanceIcon.setImageResource(R.drawable.ic_rain_probability);
            }

            // The group is set visible again on every successful bind, because a recycled row may
            // have been hidden by the catch branch for an earlier day.
            holder.rainChance.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            holder.rainChance.setVisibility(View.GONE);
        }

        // A new listener is attached on every bind, and it captures the position that was bound at
        // that time. The call is skipped when no listener was given.
        holder.dayRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, position, false);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    public class DailyViewHolder extends RecyclerView.ViewHolder {
        public TextView dayOfWeek;
        public ImageView icon;
        public RelativeLayout dayRow;
        public TextView rainChanceValue;
        public LinearLayout rainChance;
        public ImageView rainChanceIcon;

        public DailyViewHolder(View itemView) {
            super(itemView);

            dayOfWeek = (TextView) itemView.findViewById(R.id.tv_day_of_week);
            icon = (ImageView) itemView.findViewById(R.id.iv_summary);
            dayRow = (RelativeLayout) itemView.findViewById(R.id.rl_day_of_week);
            rainChanceValue = (TextView) itemView.findViewById(R.id.tvRainChanceValue);
            rainChanceIcon = (ImageView) itemView.findViewById(R.id.ivIconRainChance);
            rainChance = (LinearLayout) itemView.findViewById(R.id.llRainChance);
        }
    }
}
