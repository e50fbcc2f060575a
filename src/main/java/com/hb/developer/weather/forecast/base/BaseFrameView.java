/*
 * Provides a FrameLayout base that, when given a BaseActivity context, keeps that activity and
 * calls its onViewAttached. Subclasses provide loadContent.
 */
package com.hb.developer.weather.forecast.base;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseFrameView extends FrameLayout implements FrameView {
    private BaseActivity baseActivity;

    public BaseFrameView(Context context) {
        super(context);
        bindActivity(context);
    }

    // Keeps a reference to the hosting activity when there is one
    private void bindActivity(Context context) {
        if (context instanceof BaseActivity) {
            baseActivity = (BaseActivity) context;
            baseActivity.onViewAttached();
        }
    }

    /**
     * Returns null when the view was built with a context that is not a BaseActivity.
     */
    public BaseActivity getBaseActivity() {
        return baseActivity;
    }

    protected abstract void loadContent();
}
