/*
 * Marker type for frame views; adds nothing to ActivityView.
 */
package com.hb.developer.weather.forecast.base;

public interface FrameView extends ActivityView {
}
