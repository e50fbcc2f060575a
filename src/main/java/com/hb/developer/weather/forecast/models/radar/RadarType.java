/*
 * Describes one radar option by a title and type string plus two icon resource ids, one for the
 * normal state and one for the active state.
 */
package com.hb.developer.weather.forecast.models.radar;

public class RadarType {
    public String title = "";
    public String type = "";
    public int icon = 0; // ResId
    public int iconActive = 0; // ResId


    public RadarType(String title, String type, int icon, int iconActive) {
        this.title = title;
        this.type = type;
        this.icon = icon;
        this.iconActive = iconActive;
    }

}
