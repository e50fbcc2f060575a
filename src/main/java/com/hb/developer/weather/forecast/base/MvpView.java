/*
 * Empty root marker type shared by all view interfaces here.
 */
package com.hb.developer.weather.forecast.base;

public interface MvpView {
}
