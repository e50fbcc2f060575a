/*
 * Holds a presenter's view: set by attachView and cleared by detachView, so getView returns null
 * when none is attached.
 */
package com.hb.developer.weather.forecast.base;

public abstract class BasePresenter<V extends MvpView> {
    private V view;

    public void attachView(V mvpView) {
        view = mvpView;
    }

    public void detachView() {
        view = null;
    }

    public V getView() {
        return view;
    }
}
