package com.hb.developer.weather.forecast.widgets;

/**
 * Weather forecast widgets: transparent background
 */
public class NewWidgetProviderTrans extends WidgetProviderTrans {
}
