/*
 * Binds a list of DataHour entries into item_hour_view rows showing hour, weather icon and
 * temperature, with the temperature optionally hidden. The framework callbacks delegate to
 * createHolder and bindHolder. bindHolder converts the temperature unit, picks the time pattern,
 * sets visibility and attaches click and touch callbacks that forward to the listeners given at
 * construction. Unit, time format, offset and hide settings stay fixed for the adapter's life.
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

import java.util.ArrayList;

public class HourlyViewAdapter extends RecyclerView.Adapter {
    private int timeOffset = 0;
    private ArrayList<DataHour> hours;
    private boolean isFahrenheit;
    /**
     * true gives "hh:mm a" labels, false gives "HH:mm".
     */
    private boolean use12HourFormat;
    /**
     * Starts false, which the seven-argument constructor keeps; only the eight-argument
     * constructor sets it.
     */
    private boolean hideTemperature = false;
    protected Context context;
    private ButtonClickListener clickListener;
    private ItemTouchListener touchListener;

    public HourlyViewAdapter(Context context, ArrayList<DataHour> hours, int timeOffset, boolean isFahrenheit, boolean use12HourFormat, ButtonClickListener clickListener, ItemTouchListener touchListener) {
        this.context = context;
        this.timeOffset = timeOffset;
        this.hours = hours;
        this.use12HourFormat = use12HourFormat;
        this.isFahrenheit = isFahrenheit;
        this.clickListener = clickListener;
        this.touchListener = touchListener;
    }

    public HourlyViewAdapter(Context context, ArrayList<DataHour> hours, int timeOffset, boolean isFahrenheit, boolean use12HourFormat, ButtonClickListener clickListener, ItemTouchListener touchListener, boolean hideTemperature) {
        this.context = context;
        this.timeOffset = timeOffset;
        this.hours = hours;
        this.use12HourFormat = use12HourFormat;
        this.isFahrenheit = isFahrenheit;
        this.clickListener = clickListener;
        this.touchListener = touchListener;
        this.hideTemperature = hideTemperature;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((HourViewHolder) holder, position);
    }

    public HourViewHolder createHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false, so the row takes the parent's layout params and RecyclerView
        // attaches it itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hour_view, parent, false);

        HourViewHolder vh = new HourViewHolder(v);
        return vh;
    }

    public void bindHolder(final HourViewHolder holder, final int position) {
        final DataHour hour = hours.get(position);

        holder.iconImage.setImageResource(WeatherUtils.getWeatherIcon(hour.getIcon()));

        // isFahrenheit shows the stored °F temperature as it is; otherwise it goes through
        // toCelsius.
        // The text is set even when it will be hidden below.
        if (isFahrenheit) {
            holder.temperatureText.setText(String.valueOf(Math.round(hour.getTemperature())));
        } else {
            holder.temperatureText.setText(String.valueOf(Math.round(WeatherUtils.toCelsius(hour.getTemperature()))));
        }

        // The number and the degree sign always change visibility together. Both branches set
        // them, so a recycled holder shows them again when the flag is false.
        if (hideTemperature) {
            holder.temperatureText.setVisibility(View.GONE);
            holder.degreeSymbolText.setVisibility(View.GONE);
        } else {
            holder.temperatureText.setVisibility(View.VISIBLE);
            holder.degreeSymbolText.setVisibility(View.VISIBLE);
        }
        if (!use12HourFormat) {
            // Seconds times 1000L gives long milliseconds; the 24-hour pattern yields text such as
            // "15:05".
            holder.hourText.setText(DateFormatUtils.formatTime(hour.getTime() * 1000L, timeOffset, "HH:mm"));
        } else {
            // Only dots are removed and case is kept: "03:05 p.m." becomes "03:05 pm", while
            // "03:05 PM" stays as it is.
            holder.hourText.setText(DateFormatUtils.formatTime(hour.getTime() * 1000L, timeOffset, "hh:mm a").replaceAll("\\.", ""));
        }

        holder.hourLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Forwards only the view and false; the position goes out through the touch
                    // callback.
                    clickListener.onButtonClick(v, false);
                }
            }
        });

        holder.hourLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With no touch listener, touches are ignored. Returning false leaves the event
                // unconsumed, so the click listener still fires.
                if (touchListener != null) {
                    touchListener.onItemTouch(v, position);
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    /**
     * Holds the row's views, looked up once when the holder is built. The private fields stay
     * reachable from the adapter because the holder is an inner class.
     */
    public class HourViewHolder extends RecyclerView.ViewHolder {
        public TextView hourText;
        private TextView degreeSymbolText;
        public TextView temperatureText;
        public ImageView iconImage;
        private LinearLayout hourLayout;

        public HourViewHolder(View v) {
            super(v);
            hourText = (TextView) v.findViewById(R.id.tvHourItem);
            temperatureText = (TextView) v.findViewById(R.id.tvTemperature);
            iconImage = (ImageView) v.findViewById(R.id.ivIconHourly);
            hourLayout = (LinearLayout) v.findViewById(R.id.ll_hour);
            degreeSymbolText  = (TextView) v.findViewById(R.id.degree_symbol);
        }
    }
}
