// Stand-in for MPAndroidChart's chart description (com.github.mikephil.charting, not served by a
// registry): the callers only switch it off; the stand-in chart never draws it.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
