/*
 * Supplies WidgetService as the service class by overriding getServiceClass of
 * WidgetProviderTrans.
 */
package com.hb.developer.weather.forecast.widgets;

import com.hb.developer.weather.forecast.service.WidgetService;

/**
 * Weather forecast widgets, refreshed by WidgetService
 */
public class WidgetProvider extends WidgetProviderTrans {

    @Override
    protected Class<?> getServiceClass() {
        return WidgetService.class;
    }
}
