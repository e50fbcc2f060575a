/*
 * Shows an hourly forecast for one place and moment. newInstance packs the place name, time zone,
 * coordinates and timestamp into arguments, onCreate unpacks them, and onCreateView builds the
 * views and calls loadWeather. loadWeather shows a cached WeatherEntity for that timestamp if
 * there is one; otherwise it asks WeatherRequester, whose reply arrives in onWeatherReceived and
 * is shown, then cached. showWeather fills a ListView of hours and adds a header holding a
 * horizontal RecyclerView of hour cells above an MPAndroidChart line chart of the temperatures,
 * padded so that chart points line up with the cells.
 */
package com.hb.developer.weather.forecast.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.hb.developer.weather.forecast.MainActivity;
import com.hb.developer.weather.forecast.R;
import com.hb.developer.weather.forecast.adapter.HourlyForecastAdapter;
import com.hb.developer.weather.forecast.adapter.HourlyViewAdapter;
import com.hb.developer.weather.forecast.database.ApplicationModules;
import com.hb.developer.weather.forecast.database.PreferenceHelper;
import com.hb.developer.weather.forecast.models.weather.DataHour;
import com.hb.developer.weather.forecast.models.weather.WeatherEntity;
import com.hb.developer.weather.forecast.network.RequestType;
import com.hb.developer.weather.forecast.network.WeatherRequester;
import com.hb.developer.weather.forecast.utils.BannerUtils;
import com.hb.developer.weather.forecast.utils.DateFormatUtils;
import com.hb.developer.weather.forecast.utils.WeatherUtils;
import com.hb.developer.weather.forecast.weather.WeatherConfig;
import com.utility.DebugLog;
import com.utility.UtilsLib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HourlyWeatherFragment extends BaseWeatherFragment {

    private Toolbar toolbar;
    private WeatherRequester weatherRequest;
    private LinearLayout bannerBottom;

    private View progressBar;
    private TextView addressNameView, hourlyTimeView;
    private ListView hourlyListView;
    private HourlyForecastAdapter hourlyAdapter;
    private RelativeLayout relativeLayout;

    private String addressName, timeZone;
    private double latitude, longitude;
    private long time;
    /**
     * Time-zone offset in milliseconds. It stays 0 until a parseable offset arrives and keeps its
     * last value if a later one fails to parse.
     */
    private int offsetMillis = 0;
    private View rootView;
    private HourlyViewAdapter chartAdapter;

    /**
     * Holds the list object returned by the entity, whereas hourDataList is the copy that both
     * adapters and the chart read.
     */
    private ArrayList<DataHour> dataHours = new ArrayList<>();
    private ArrayList<DataHour> hourDataList = new ArrayList<>();
    /**
     * Makes sure only the first showWeather call writes the header time text.
     */
    private boolean timeSet = false;

    /**
     * These keys must match the ones onCreate reads. time is later multiplied by 1000 before
     * formatting, which treats it as seconds.
     */
    public static HourlyWeatherFragment newInstance(String addressName, String timeZone, double latitude, double longitude, long time) {
        Bundle args = new Bundle();
        DebugLog.loge("address_name: " + addressName);
        args.putString("address_name", addressName);
        args.putString("timeZone", timeZone);
        args.putDouble("latitude", latitude);
        args.putDouble("longitude", longitude);
        args.putLong("time", time);
        HourlyWeatherFragment fragment = new HourlyWeatherFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without "address_name", every field stays unset, weatherRequest included, and
        // onCreateView then falls back to the superclass view.
        if (bundle != null && bundle.containsKey("address_name")) {
            addressName = bundle.getString("address_name");
            timeZone = bundle.getString("timeZone");
            latitude = bundle.getDouble("latitude");
            longitude = bundle.getDouble("longitude");
            time = bundle.getLong("time");
            weatherRequest = new WeatherRequester(this);
            DebugLog.loge("address_name: " + addressName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (addressName != null) {
            rootView = inflater.inflate(R.layout.fragment_list_hourly, container, false);
            relativeLayout = (RelativeLayout) rootView.findViewById(R.id.relHourly);
            if (getActivity() != null) {
                // The MainActivity background is applied only when the key_auto_change_bg
                // preference (true by default) is on and the resource id is not 0. The cast
                // requires the host to be MainActivity.
                if (PreferenceHelper.getBooleanSPR("key_auto_change_bg", getActivity(), true) && ((MainActivity) getActivity()).getBackgroundRes() != 0) {
                    relativeLayout.setBackgroundResource(((MainActivity) getActivity()).getBackgroundRes());
                }
            }
            initViews();
            // Runs after initViews because loadWeather and showWeather use the views that
            // initViews looks up.
            loadWeather();
            return rootView;
        } else {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
    }

    private void initViews() {
        progressBar = rootView.findViewById(R.id.progressBar);
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar_hourly);
        addressNameView = (TextView) rootView.findViewById(R.id.tv_address_name);
        hourlyTimeView = (TextView) rootView.findViewById(R.id.tv_hourly_time);
        hourlyListView = (ListView) rootView.findViewById(R.id.lvHour);
        bannerBottom = (LinearLayout) rootView.findViewById(R.id.ll_banner_bottom);
        showBanner();
        // The spinner stays visible until a cached hit, a reply, an error or the no-network branch
        // hides it.
        progressBar.setVisibility(View.VISIBLE);
        addressNameView.setText(addressName);

        // getContext here is the base class's current activity, and the casts below need it to be
        // an AppCompatActivity.
        hourlyTimeView.setText(getContext().getString(R.string.title_hourly_weather));
        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayShowTitleEnabled(true);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // the Up arrow goes back to the pages, as the main toolbar's arrow does
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.handleNavigationClick();
            }
        });
    }

    public void loadWeather() {
        // The cache lookup is keyed by the requested time, and a hit skips the network entirely.
        WeatherEntity weatherEntity = ApplicationModules.getInstants().getHourlyWeatherData(getContext(), time);
        if (weatherEntity != null) {
            progressBar.setVisibility(View.GONE);
            showWeather(weatherEntity);
        } else {
            // With no cached data and no connection, the user gets a toast and the list stays
            // empty.
            if (!UtilsLib.isNetworkConnect(getContext())) {
                UtilsLib.showToast(getContext(), getContext().getString(R.string.network_not_found));
                progressBar.setVisibility(View.GONE);
                return;
            }
            // The result comes back later through onWeatherReceived or onWeatherError.
            weatherRequest.requestWeatherHourly(latitude, longitude, time);
        }
    }

    public void showBanner() {
        BannerUtils.showBanner(bannerBottom, WeatherConfig.BANNER_AD_ID);
    }

    /**
     * A null list leaves the previous hours in place instead of clearing them.
     */
    private void setHourData(List<DataHour> list) {
        if (list != null) {
            hourDataList.clear();
            hourDataList.addAll(list);
        }
    }

    public void showWeather(WeatherEntity weatherEntity) {
        if (weatherEntity != null) {
            // For example, an offset of "-7.5" gives -7.5 × 3,600,000 = -27,000,000 ms, while a
            // non-numeric string leaves offsetMillis at its previous value.
            try {
                // Offset is given in hours
                this.offsetMillis = (int) (Float.parseFloat(weatherEntity.getOffset()) * 60.0f * 60.0f * 1000.0f);
            } catch (NumberFormatException ignored) {

            }
            if (!timeSet) {
                // time is in seconds, hence × 1000, and it is formatted with the location's
                // offset.
                hourlyTimeView.setText(DateFormatUtils.formatDateTime(time * 1000, this.offsetMillis, getContext()));
                timeSet = true;
            }
            dataHours = weatherEntity.getHourly().getData();
            setHourData(weatherEntity.getHourly().getData());

            timeZone = weatherEntity.getTimezone();
            // The unit and 12-hour flags are read once here, so a later settings change shows only
            // when a new adapter is built.
            hourlyAdapter = new HourlyForecastAdapter(getActivity(), hourDataList, weatherEntity.getTimezone(), offsetMillis, isFahrenheit(), isKmDistance(), isTimeFormat12H());
            hourlyListView.setAdapter(hourlyAdapter);

            // One header layout holds both the hour-cell RecyclerView and the chart, inflated with
            // no parent so that the ListView can own it.
            View header = LayoutInflater.from(getActivity()).inflate(R.layout.layout_line_chart_hourly, null, false);
            hourlyListView.addHeaderView(header);
            RecyclerView rvHour = (RecyclerView) header.findViewById(R.id.rvHour);
            LineChart chart = (LineChart) header.findViewById(R.id.chart_hour);
            LinearLayout chartWrapper = (LinearLayout) header.findViewById(R.id.chart_hour_wrapper);

            ArrayList<DataHour> arrayList = new ArrayList<>();
            for (int i = 0; i < 24 && i < hourDataList.size(); i++) {
                arrayList.add(hourDataList.get(i));
            }

            // the chart needs at least one hour
            if (!hourDataList.isEmpty()) {
                // The cells and the chart get the same hourDataList, so chart point i, whose x
                // value is i, sits under cell i.
                setupHourlyViews(
                        getActivity(),
                        chart,
                        chartWrapper,
                        rvHour,
                        hourDataList,
                        offsetMillis,
                        isFahrenheit(),
                        isTimeFormat12H()
                );
            }
            hourlyAdapter.notifyDataSetChanged();
            // With no hours, the list is hidden and MainActivity is told to use its search
            // background.
            if (hourDataList.size() == 0) {
                hourlyListView.setVisibility(View.GONE);
                mainActivity.setSearchBackground(true);
            } else {
                hourlyListView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onWeatherReceived(RequestType requestType, String data, String cacheId) {
        super.onWeatherReceived(requestType, data, cacheId);
        progressBar.setVisibility(View.GONE);
        // The progress bar is hidden for any reply type, but only hourly replies are parsed.
        if (requestType.equals(RequestType.WEATHER_REQUEST_HOURLY)) {
            // The requester's loading flag is cleared before parsing, so it is reset even if
            // parsing or display fails.
            weatherRequest.setLoading(false);
            WeatherEntity weatherEntity = WeatherUtils.parseWeatherEntity(data);
            if (weatherEntity != null) {
                try {
                    // A reply without a currently block is neither shown nor cached. A good reply
                    // is shown first and then cached under the cacheId the requester supplied, so
                    // an exception in showWeather skips the save and is only logged.
                    if (weatherEntity.getCurrently() != null) {
                        showWeather(weatherEntity);
                        ApplicationModules.getInstants().saveHourlyWeatherData(getContext(), cacheId, weatherEntity);
                    }
                } catch (Exception e) {
                    DebugLog.loge(e);
                }
            }
        }
    }

    @Override
    public void onWeatherError(RequestType requestType, int statusCode, String message) {
        super.onWeatherError(requestType, statusCode, message);
        // Only the spinner is hidden. The superclass handler is empty, so the user sees no
        // message.
        progressBar.setVisibility(View.GONE);
    }


    /**
     * The RecyclerView gets its layout manager and adapter here first, because styleChart later
     * measures it to size the chart.
     */
    private void setupHourlyViews(Activity activity, LineChart chart, LinearLayout chartWrapper, RecyclerView recyclerView, ArrayList<DataHour> arrayList, int offset, boolean isFahrenheit, boolean use12HourFormat) {
        setupHourlyList(activity, recyclerView, arrayList, offset, isFahrenheit, use12HourFormat);
        setupChart(activity, chart, recyclerView, chartWrapper, arrayList, isFahrenheit);
    }

    private void setupHourlyList(Context context, RecyclerView recyclerView, ArrayList<DataHour> arrayList, int offset, boolean isFahrenheit, boolean use12HourFormat) {
        this.chartAdapter = new HourlyViewAdapter(context, arrayList, offset, isFahrenheit, use12HourFormat, null, null, true);
        // A horizontal layout places the hour cells side by side in one row, the row the chart
        // padding is matched to.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(this.chartAdapter);
        this.chartAdapter.notifyDataSetChanged();
    }

    /**
     * Temperatures arrive in Fahrenheit and are converted to Celsius unless isFahrenheit is set, then
     * rounded. Every entry of low is the minimum of high, which makes a flat baseline. Example:
     * high {70, 72, 68} gives low {68, 68, 68}.
     */
    private void setupChart(Activity activity, LineChart lineChart, RecyclerView recyclerView, LinearLayout linearLayout, ArrayList<DataHour> arrayList, boolean isFahrenheit) {
        float[] high = new float[arrayList.size()];
        float[] low = new float[arrayList.size()];
        if (isFahrenheit) {
            int index = 0;
            for (int i = 0; i < arrayList.size(); i++, index++) {
                high[index] = Math.round(arrayList.get(i).getTemperature());
            }
            for (int i = 0; i < high.length; i++) {
                // minOf scans the whole array for every slot and returns the same value each time,
                // so every low equals the smallest high.
                low[i] = minOf(high);
            }
        } else {
            int index = 0;
            for (int i = 0; i < arrayList.size(); i++, index++) {
                // Conversion happens before rounding, so Celsius points also land on whole
                // degrees.
                high[index] = Math.round(WeatherUtils.toCelsius(arrayList.get(i).getTemperature()));
            }
            for (int i = 0; i < high.length; i++) {
                low[i] = minOf(high);
            }
        }
        styleChart(activity, lineChart, recyclerView, linearLayout, high, low);
        lineChart.setVisibility(View.VISIBLE);
    }

    private void styleChart(Activity activity, LineChart lineChart, final RecyclerView recyclerView, LinearLayout linearLayout, float[] high, float[] low) {
        int inset;
        lineChart.getDescription().setEnabled(false);
        lineChart.setTouchEnabled(true);
        lineChart.setDragDecelerationFrictionCoef(0.9f);
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(true);
        lineChart.setDrawGridBackground(false);
        lineChart.setHighlightPerDragEnabled(true);
        lineChart.setPinchZoom(true);
        // The legend and both axes are styled here but later disabled, so only the lines and fills
        // are drawn.
        Legend legend = lineChart.getLegend();
        legend.setForm(Legend.LegendForm.CIRCLE);
        legend.setTextSize(11.0f);
        legend.setTextColor(Color.WHITE);
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.LEFT);
        legend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend.setDrawInside(false);
        legend.setEnabled(false);
        XAxis xAxis = lineChart.getXAxis();
        xAxis.setTextSize(11.0f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawAxisLine(true);
        xAxis.setEnabled(false);
        YAxis axisLeft = lineChart.getAxisLeft();
        axisLeft.setTextColor(ColorTemplate.getHoloBlue());
        // Every low equals min(high), so low - max(low) is all zeros. The top becomes 1 +
        // (max(high) - min(high)) and the bottom is -1. For example, high {70, 72, 68} gives a top
        // of 5 and a bottom of -1, leaving one unit of margin at each end.
        axisLeft.setAxisMaximum(1.0f + maxOf(subtractFrom(high, maxOf(low))));
        axisLeft.setAxisMinimum(minOf(subtractFrom(low, maxOf(low))) - 1.0f);
        axisLeft.setDrawGridLines(false);
        axisLeft.setGranularityEnabled(true);
        axisLeft.setEnabled(false);
        YAxis axisRight = lineChart.getAxisRight();
        axisRight.setTextColor(Color.RED);
        // Both data sets depend on the left axis, so these right-axis limits do not move the
        // plotted lines.
        axisRight.setAxisMaximum(50.0f);
        axisRight.setAxisMinimum(-10.0f);
        axisRight.setDrawGridLines(false);
        axisRight.setDrawZeroLine(false);
        axisRight.setGranularityEnabled(false);
        axisRight.setEnabled(false);
        // The cell is inflated only to be measured and is never added to the screen.
        View hourCell = inflateView(activity, R.layout.item_hour_view);
        try {
            // inset falls back to 0 when the dimension lookup fails, and the padding and width
            // below still compute with that value.
            inset = (int) activity.getResources().getDimension(R.dimen._13sdp);
        } catch (Exception e) {
            e.printStackTrace();
            inset = 0;
        }
        // Half a cell of padding on each side, with the left side reduced by inset (0 if the dimension
        // lookup fails), so chart points sit under cell centres. Example: a 120 px cell and inset = 30
        // give left 30 and right 60.
        linearLayout.setPadding(((int) (((double) measureWidth(hourCell)) / 2.0d)) - inset, 0, (int) (((double) measureWidth(hourCell)) / 2.0d), 0);
        // For example, a 1200 px RecyclerView, a 120 px cell and an inset of 30 give a minimum
        // width of 60 + 1080 = 1140 px.
        lineChart.setMinimumWidth(inset * 2 + (measureWidth(recyclerView) - measureWidth(hourCell)));
        try {
            lineChart.setMinimumHeight((int) activity.getResources().getDimension(R.dimen._60sdp));
        } catch (Exception e) {
            e.printStackTrace();
        }
        lineChart.setDrawBorders(false);
        // Pinch zoom, double-tap zoom and scaling on both axes are turned off here, overriding the
        // earlier calls, so the chart can be dragged but not zoomed.
        lineChart.setPinchZoom(false);
        lineChart.setDoubleTapToZoomEnabled(false);
        lineChart.setScaleEnabled(true);
        lineChart.setScaleYEnabled(false);
        lineChart.setScaleXEnabled(false);
        lineChart.invalidate();
        // Data is applied last, after the axis limits are set from the same high and low arrays.
        applyChartData(activity, lineChart, high, low);
    }

    /**
     * Reads x[0] first, so an empty array throws. The caller only gets here when hourDataList is
     * non-empty.
     */
    private float maxOf(float[] x) {
        float max = x[0];
        for (int i = 0; i < x.length; i++) {
            if (x[i] >= max) {
                max = x[i];
            }
        }
        return max;
    }

    private float minOf(float[] x) {
        float min = x[0];
        for (int i = 0; i < x.length; i++) {
            if (x[i] <= min) {
                min = x[i];
            }
        }
        return min;
    }

    /**
     * Returns a new array and leaves x unchanged, so the real values stay available for the label
     * maps.
     */
    private float[] subtractFrom(float[] x, float y) {
        float[] temp = new float[x.length];
        for (int i = 0; i < x.length; i++) {
            temp[i] = x[i] - y;
        }
        return temp;
    }

    /**
     * Needs buildChartData to have set the chart data. It then turns off highlighting and makes
     * every set a filled line of straight segments.
     */
    private void applyChartData(Context context, LineChart lineChart, float[] high, float[] low) {
        buildChartData(context, lineChart, high, low);
        lineChart.getData().setHighlightEnabled(false);
        for (ILineDataSet dataSet : lineChart.getData().getDataSets()) {
            LineDataSet lineDataSet = (LineDataSet) dataSet;
            lineDataSet.setMode(LineDataSet.Mode.LINEAR);
            lineDataSet.setDrawFilled(true);
        }
    }

    private void buildChartData(Context context, LineChart lineChart, float[] highs, float[] minLines) {
        LineData lineData;
        ArrayList<Entry> minEntries = new ArrayList<>();
        // Values are shifted so that the baseline line sits at zero; the maps keep the real values for labels
        float[] minAdjusted = subtractFrom(minLines, maxOf(minLines));
        float[] maxAdjusted = subtractFrom(highs, maxOf(minLines));
        final Map<Float, Float> maxMap = new HashMap<>();
        final Map<Float, Float> minMap = new HashMap<>();
        for (int i = 0; i < minAdjusted.length; i++) {
            // Equal adjusted values share one key, and since the shift is constant, equal keys
            // always stand for the same real value.
            minMap.put(minAdjusted[i], minLines[i]);
            minEntries.add(new Entry(i, minAdjusted[i]));
        }
        ArrayList<Entry> maxEntries = new ArrayList<>();
        for (int i = 0; i < maxAdjusted.length; i++) {
            maxMap.put(maxAdjusted[i], highs[i]);
            maxEntries.add(new Entry(i, maxAdjusted[i]));
        }
        // A chart with no data sets gets two new ones. Otherwise sets 0 and 1 take the new entries
        // and the chart is told to recompute.
        if (lineChart.getData() == null || lineChart.getData().getDataSetCount() <= 0) {
            LineDataSet minDataSet = new LineDataSet(minEntries, "DataSet 1");
            minDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            minDataSet.setColor(ColorTemplate.getHoloBlue());
            minDataSet.setCircleColor(Color.WHITE);
            minDataSet.setLineWidth(1.0f);
            minDataSet.setCircleRadius(3.0f);
            minDataSet.setFillAlpha(65);
            minDataSet.setFillColor(ColorTemplate.getHoloBlue());
            minDataSet.setHighLightColor(Color.rgb(244, 117, 117));
            minDataSet.setDrawCircleHole(false);
            // The baseline set hides its circles and value labels, so its fill only marks the
            // lowest temperature.
            minDataSet.setDrawCircles(false);
            minDataSet.setDrawValues(false);
            minDataSet.setHighlightEnabled(false);
            minDataSet.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    String label;
                    try {
                        // A value with no map entry makes intValue throw on null, and the catch
                        // turns that into an empty label.
                        label = minMap.get(value).intValue() + "°";
                    } catch (Exception e) {
                        e.printStackTrace();
                        label = "";
                    }
                    return label;
                }
            });
            LineDataSet maxDataSet = new LineDataSet(maxEntries, "DataSet 2");
            // Both sets use the left axis, whose limits styleChart derived from these same shifted
            // values.
            maxDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
            maxDataSet.setColor(Color.YELLOW);
            maxDataSet.setCircleColor(Color.WHITE);
            maxDataSet.setLineWidth(0.5f);
            maxDataSet.setCircleRadius(3.0f);
            maxDataSet.setFillAlpha(65);
            maxDataSet.setFillColor(ColorTemplate.getHoloBlue());
            maxDataSet.setDrawCircleHole(false);
            maxDataSet.setHighLightColor(Color.rgb(244, 117, 117));
            maxDataSet.setValueFormatter(new IValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                    String label;
                    try {
                        // Looks up the shifted y value to print the real rounded temperature. In
                        // the example above, 4 prints "72°".
                        label = maxMap.get(value).intValue() + "°";
                    } catch (Exception e) {
                        e.printStackTrace();
                        label = "";
                    }
                    return label;
                }
            });
            lineData = new LineData(minDataSet, maxDataSet);
            lineData.setValueTextColor(Color.WHITE);
            // The 6 dp value text size is converted to pixels for the device's density.
            lineData.setValueTextSize(UtilsLib.convertDPtoPixel(context, 6));
            lineChart.setData(lineData);
            return;
        }
        ((LineDataSet) lineChart.getData().getDataSetByIndex(0)).setValues(minEntries);
        ((LineDataSet) lineChart.getData().getDataSetByIndex(1)).setValues(maxEntries);
        lineChart.getData().notifyDataChanged();
        lineChart.notifyDataSetChanged();
    }

    private View inflateView(Context context, int layoutId) {
        // Inflating with no parent leaves the XML root's layout params unapplied, which is fine
        // here because the view is only measured.
        return ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null);
    }

    private int measureWidth(View view) {
        // measure(0, 0) passes an UNSPECIFIED spec of size 0 on both sides, so the result is the
        // view's own preferred width, not a width set by a parent.
        view.measure(0, 0);
        return view.getMeasuredWidth();
    }
}
