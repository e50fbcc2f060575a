/*
 * Lists days as rows, each with a day label, an icon and the rounded minimum and maximum
 * temperatures. Values from 0 to 9 are padded with a leading zero. Two separate listeners handle
 * input: a tap on the row goes to the ButtonClickListener, and a tap on the day label goes to the
 * ItemClickListener with the row's position. The label is underlined only when an
 * ItemClickListener was given.
 */
package com.hb.developer.weather.forecast.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hb.developer.weather.forecast.R;
import com.hb.developer.weather.forecast.models.weather.DataDay;
import com.hb.developer.weather.forecast.utils.WeatherUtils;
import com.hb.developer.weather.forecast.weather.ButtonClickListener;
import com.hb.developer.weather.forecast.weather.ItemClickListener;

import java.util.ArrayList;

/**
 * Rows with a day label, icon and min/max temperature. Values are shown either as stored or after
 * WeatherUtils.toCelsius, depending on isFahrenheit.
 */
public class DayAdapter extends RecyclerView.Adapter<DayAdapter.DayViewHolder> {
    protected Context context;
    private String timeZone;
    private boolean isFahrenheit;
    private ArrayList<DataDay> days;
    private ItemClickListener itemClickListener;
    private ButtonClickListener buttonClickListener;

    public DayAdapter(Context context, ArrayList<DataDay> days, String timeZone, boolean isFahrenheit,
                      ButtonClickListener buttonClickListener, ItemClickListener itemClickListener) {
        this.context = context;
        this.days = days;
        this.timeZone = timeZone;
        this.isFahrenheit = isFahrenheit;
        this.buttonClickListener = buttonClickListener;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_day, parent, false);
        return new DayViewHolder(v);
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, final int position) {
        DataDay day = days.get(position);

        // The day's time is passed to getDayLabel as stored, without scaling.
        String time = WeatherUtils.getDayLabel(day.getTime(), timeZone, context);
        if (itemClickListener != null) {
            // From API 24 the two-argument fromHtml with FROM_HTML_MODE_LEGACY is used; older
            // releases have only the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.dayText.setText(Html.fromHtml("<u>" + time + "</u>", Html.FROM_HTML_MODE_LEGACY));
            } else {
                holder.dayText.setText(Html.fromHtml("<u>" + time + "</u>"));
            }
        } else {
            holder.dayText.setText(time);
        }
        holder.icon.setImageResource(WeatherUtils.getWeatherIcon(day.getIcon()));

        // These rounded values choose the padding in Fahrenheit mode. For example, 7.4 rounds to 7
        // and shows as "07", 12.6 shows as "13", and -3 shows as "-3" because negative values are
        // never padded.
        long max = Math.round(day.getTemperatureMax());
        long min = Math.round(day.getTemperatureMin());

        // In Celsius mode the converted values decide the padding, by the same 0–9 rule.
        long celsiusMax = Math.round(WeatherUtils.toCelsius(day.getTemperatureMax()));
        long celsiusMin = Math.round(WeatherUtils.toCelsius(day.getTemperatureMin()));

        // In both branches the text is rebuilt with Math.round of the same source value, so the
        // number that is shown always matches the one that was tested for padding.
        if (isFahrenheit) {
            if (min < 10 && min >= 0) {
                holder.minTemp.setText("0" + Math.round(day.getTemperatureMin()));
            } else {
                holder.minTemp.setText(Math.round(day.getTemperatureMin()) + "");
            }
            if (max < 10 && max >= 0) {
                holder.maxTemp.setText("0" + Math.round(day.getTemperatureMax()));
            } else {
                holder.maxTemp.setText(Math.round(day.getTemperatureMax()) + "");
            }
        } else {
            // Celsius mode sets max before min, while Fahrenheit mode sets min first. The order
            // does not matter, because each value is written to its own view. A converted max that
            // rounds to 5 shows as "05".
            if (celsiusMax < 10 && celsiusMax >= 0) {
                holder.maxTemp.setText("0" + Math.round(WeatherUtils.toCelsius(day.getTemperatureMax())));
            } else {
                holder.maxTemp.setText(Math.round(WeatherUtils.toCelsius(day.getTemperatureMax())) + "");
            }
            if (celsiusMin < 10 && celsiusMin >= 0) {
                holder.minTemp.setText("0" + Math.round(WeatherUtils.toCelsius(day.getTemperatureMin())));
            } else {
                holder.minTemp.setText(Math.round(WeatherUtils.toCelsius(day.getTemperatureMin())) + "");
            }
        }

        // The row forwards only the view and false. It passes no position, so the listener cannot
        // tell from this call which day was tapped.
        holder.dayRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (buttonClickListener != null) buttonClickListener.onButtonClick(view, false);
            }
        });

        // The label's listener captures the bound position and does nothing when itemClickListener
        // is null. This matches the condition that decides the underline.
        holder.dayText.setOnClickListener(new View.OnClickListener() {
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

    public class DayViewHolder extends RecyclerView.ViewHolder {
        public TextView dayText;
        public TextView minTemp;
        public TextView maxTemp;
        public ImageView icon;
        public RelativeLayout dayRow;

        public DayViewHolder(View v) {
            super(v);
            dayText = (TextView) v.findViewById(R.id.tvDayItem);
            minTemp = (TextView) v.findViewById(R.id.tvMinTemperature);
            maxTemp = (TextView) v.findViewById(R.id.tvMaxTemperature);
            icon = (ImageView) v.findViewById(R.id.ivIconDay);
            dayRow = (RelativeLayout) v.findViewById(R.id.rl_day);
        }
    }
}
