/*
 * Shows a collapsible temperature legend for the radar: bands from RadarHelper drawn by
 * TemperatureChartAdapter, plus a label reading °F or °C. The constructor inflates the layout and
 * calls loadContent, which finds the views, attaches the adapter and makes this view the toggle
 * button's click handler. Each click flips the expanded flag, swaps the toggle icon and slides the
 * chart container in or out. The label and the adapter read the same AppSettings object for the
 * unit.
 */
package com.hb.developer.weather.forecast.activities.radar.views;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hb.developer.weather.forecast.R;
import com.hb.developer.weather.forecast.activities.radar.RadarController;
import com.hb.developer.weather.forecast.activities.radar.adapter.TemperatureChartAdapter;
import com.hb.developer.weather.forecast.base.BaseFrameView;
import com.hb.developer.weather.forecast.models.AppSettings;
import com.hb.developer.weather.forecast.models.radar.RadarModel;
import com.hb.developer.weather.forecast.radar.RadarHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A chart of temperature bands with a unit label. The chart container starts folded away, and the
 * toggle button slides it in and out.
 */
public class TemperatureChartView extends BaseFrameView implements View.OnClickListener {
    private Context context;
    private View contentView;
    private FrameLayout toggleButton;
    private ImageView toggleIcon;
    private LinearLayout chartContainer;
    private TextView unitLabel;
    private RecyclerView chartRecycler;
    private TemperatureChartAdapter adapter;
    private RadarController activity;

    /**
     * False means the next toggle click will show the chart.
     */
    private boolean expanded = false;
    /**
     * Both animations are loaded again on every toggle click.
     */
    private Animation showAnimation, hideAnimation;

    private List<RadarModel> temperatures = new ArrayList<>();
    private AppSettings settings;

    public TemperatureChartView(Context context, RadarController activity, AppSettings settings) {
        super(context);
        this.context = context;
        this.activity = activity;
        this.settings = settings;

        init();
    }

    public void init() {
        contentView = LayoutInflater.from(context).inflate(R.layout.subview_temperature_radar, null);
        addView(contentView);

        loadContent();
    }

    @Override
    protected void loadContent() {
        temperatures.clear();
        // The old list is emptied and then the field is pointed at the new list from RadarHelper,
        // so the adapter built below receives the new list.
        temperatures = RadarHelper.createRadarModels();

        toggleIcon = (ImageView) contentView.findViewById(R.id.iv_menu_chart_radar);
        chartContainer = (LinearLayout) contentView.findViewById(R.id.view_temperature_radar);
        toggleButton = (FrameLayout) contentView.findViewById(R.id.btn_menu_chart_radar);
        chartRecycler = (RecyclerView) contentView.findViewById(R.id.rv_temperature_radar);
        unitLabel = (TextView) contentView.findViewById(R.id.tv_type_temperate_radar);

        adapter = new TemperatureChartAdapter(context, temperatures, settings);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(context);

        chartRecycler.setLayoutManager(layoutManager);
        chartRecycler.setItemAnimator(new DefaultItemAnimator());
        chartRecycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        toggleButton.setOnClickListener(this);

        // Only "F", in any case, shows °F; every other value shows °C, even one the adapter would
        // convert to Fahrenheit.
        if (settings.temperature.equalsIgnoreCase("F")) {
            unitLabel.setText("\u00b0 F");
        } else {
            unitLabel.setText("\u00b0 C");
        }
    }

    @Override
    public void onClick(View v) {
        // Only the toggle button's id is handled; any other view routed here does nothing.
        switch (v.getId()) {
            case R.id.btn_menu_chart_radar:
                showAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_down);
                hideAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_up);

                // Toggles the chart between collapsed and shown
                expanded = !expanded;
                if (expanded) {
                    toggleIcon.setImageResource(R.drawable.ic_button_widen);
                    // The slide-down animation is attached before the container is made visible,
                    // so the appearance is animated.
                    chartContainer.setAnimation(showAnimation);
                    chartContainer.setVisibility(View.VISIBLE);
                } else {
                    toggleIcon.setImageResource(R.drawable.ic_button_compact);
                    chartContainer.setAnimation(hideAnimation);
                    // INVISIBLE hides the chart but keeps its space in the layout, unlike GONE.
                    chartContainer.setVisibility(View.INVISIBLE);
                }

                break;
        }
    }
}
