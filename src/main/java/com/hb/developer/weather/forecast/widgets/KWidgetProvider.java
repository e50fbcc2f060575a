package com.hb.developer.weather.forecast.widgets;

/**
 * Weather forecast widgets
 */
public class KWidgetProvider extends WidgetProviderTrans {
}
