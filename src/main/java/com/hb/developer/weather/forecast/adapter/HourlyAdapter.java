/*
 * Binds a list of DataHour entries into item_hourly rows, each showing a weather icon, a rain or
 * snow chance and an hour label. onCreateViewHolder and onBindViewHolder only delegate to
 * createHolder and bindHolder, which do the real work. bindHolder fills the row, sizes the hour
 * label for the time format, then wires the row's click and touch callbacks to the listeners given
 * at construction. The list, time offset and width choice stay fixed for the adapter's life.
 */
package com.hb.developer.weather.forecast.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hb.developer.weather.forecast.R;
import com.hb.developer.weather.forecast.models.weather.DataHour;
import com.hb.developer.weather.forecast.utils.DateFormatUtils;
import com.hb.developer.weather.forecast.utils.WeatherUtils;
import com.hb.developer.weather.forecast.weather.ButtonClickListener;
import com.hb.developer.weather.forecast.weather.ItemTouchListener;
import com.utility.UtilsLib;

import java.util.ArrayList;

public class HourlyAdapter extends RecyclerView.Adapter {
    /**
     * Passed unchanged to DateFormatUtils.formatTime with every hour label.
     */
    private int timeOffset = 0;
    private ArrayList<DataHour> hours;
    /**
     * Chooses both label width and time pattern: false gives "HH:mm" at width 50, true gives
     * "hh:mm a" at width 70.
     */
    private boolean useLargeWidth;
    private boolean isFahrenheit;
    protected Context context;
    private ButtonClickListener clickListener;
    private ItemTouchListener touchListener;
    public int selectedPosition = 0;

    public HourlyAdapter(Context context, ArrayList<DataHour> hours, int timeOffset, boolean isFahrenheit, boolean useLargeWidth, ButtonClickListener clickListener, ItemTouchListener touchListener) {
        this.context = context;
        this.timeOffset = timeOffset;
        this.hours = hours;
        this.useLargeWidth = useLargeWidth;
        this.isFahrenheit = isFahrenheit;
        this.clickListener = clickListener;
        this.touchListener = touchListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((HourlyViewHolder) holder, position);
    }

    /**
     * attachToRoot is false, so the row gets layout params from the parent but RecyclerView itself
     * attaches it later.
     */
    public HourlyViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hourly, parent, false);

        HourlyViewHolder vh = new HourlyViewHolder(v);
        return vh;
    }

    public void bindHolder(final HourlyViewHolder holder, final int position) {
        final DataHour hour = hours.get(position);

        holder.iconImage.setImageResource(WeatherUtils.getWeatherIcon(hour.getIcon()));

        // Any exception while filling the chance row hides that whole row rather than leaving it
        // partly filled. Both paths set the icon and visibility, so a recycled holder keeps
        // nothing from its previous entry.
        try {

            // The probability is a fraction: 0.37 gives "37%" and 0.125 gives 12.5, which
            // Math.round turns into "13%".
            holder.rainChanceText.setText(Math.round(hour.getPrecipProbability() * 100) + "%");
            // Only a type that lowercases to "snow" gets the snow icon; null or any other type,
            // such as "rain", gets the rain icon.
            if (hour.getPrecipType() != null && hour.getPrecipType().toLowerCase().equals("snow")) {
                holder.rainChanceIcon.setImageResource(R.drawable.ic_snow_probability);
            } else {
                holder.rainChanceIcon.setImageResource(R.drawable.ic_rain_probability);
            }
            holder.rainChanceLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            holder.rainChanceLayout.setVisibility(View.GONE);
        }

        // The hour label's width depends on the time format shown
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)holder.hourText.getLayoutParams();

        if(!useLargeWidth) {
            //set new width  into layout params
            param.width = UtilsLib.convertDPtoPixel(context, 50);
            // The 1000L factor turns the seconds value into long milliseconds; the 24-hour pattern
            // gives text such as "15:05".
            holder.hourText.setText(DateFormatUtils.formatTime(hour.getTime() * 1000L, timeOffset, "HH:mm"));
        } else {
            param.width = UtilsLib.convertDPtoPixel(context, 70);
            // The 12-hour text is lowercased and stripped of dots, so both "03:05 PM" and "03:05
            // p.m." become "03:05 pm".
            holder.hourText.setText(DateFormatUtils.formatTime(hour.getTime() * 1000L, timeOffset, "hh:mm a").toLowerCase().replaceAll("\\.", ""));
        }

        // Setting the mutated params back makes the view request a new layout; changing the width
        // field alone does not.
        holder.hourText.setLayoutParams(param);

        holder.hourLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Only the clicked view and false are passed; the row position reaches
                    // listeners through the touch callback instead.
                    clickListener.onButtonClick(v, false);
                }
            }
        });

        holder.hourLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Reports the position captured at this bind. Returning false leaves the event
                // unconsumed, so the view still handles it and the click listener above still
                // fires.
                touchListener.onItemTouch(v, position);
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    public class HourlyViewHolder extends RecyclerView.ViewHolder {
        public TextView hourText;
        public ImageView iconImage;
        public TextView rainChanceText;
        public ImageView rainChanceIcon;
        public LinearLayout rainChanceLayout;
        private LinearLayout hourLayout;

        public HourlyViewHolder(View v) {
            super(v);
            hourText = (TextView) v.findViewById(R.id.tvHourItem);
            iconImage = (ImageView) v.findViewById(R.id.ivIconHourly);
            rainChanceText = (TextView) v.findViewById(R.id.tvRainChanceValue);
            rainChanceIcon = (ImageView) v.findViewById(R.id.ivIconRainChance);
            hourLayout = (LinearLayout) v.findViewById(R.id.ll_hour);
            rainChanceLayout = (LinearLayout) v.findViewById(R.id.llRainChance);
        }
    }
}
