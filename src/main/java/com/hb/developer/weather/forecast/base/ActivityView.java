/*
 * Marker type for activity-hosted views; adds nothing to MvpView.
 */
package com.hb.developer.weather.forecast.base;

public interface ActivityView extends MvpView {

}
