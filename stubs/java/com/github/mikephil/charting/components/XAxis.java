// Stand-in for MPAndroidChart's x axis (com.github.mikephil.charting, not served by a registry):
// the callers only style it; the stand-in chart draws no axis.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
