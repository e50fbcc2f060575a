/*
 * Builds request URLs for the key, location, geocoding and forecast lookups. Apart from the IP
 * lookup, every builder writes a query of version, numeric type, app id and the target request URL
 * with its arguments. It passes that query through WeatherUtils.encodeParam and appends the result
 * as the param value of one proxy URL. Each final URL then goes through host, so one system
 * property can point all of them at another server, and is trimmed. Each of these builders also
 * logs the unencoded query.
 */
package com.hb.developer.weather.forecast.network;

import com.hb.developer.weather.forecast.utils.WeatherUtils;
import com.utility.DebugLog;

import java.text.DecimalFormat;

public class ApiUrls {

    /**
     * The server setting: the system property "weather.server" (such as http://127.0.0.1:8080), when
     * set, takes the place of the proxy's and the IP lookup's hosts; unset, they stay as written.
     */
    private static String host(String url) {
        String server = System.getProperty("weather.server");
        return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
    }

    public static String buildIpFindUrl(String key) {
        // Only the base goes through host, and the key is appended afterwards exactly as given,
        // with no encoding, so the replacement never touches the key.
        String url = host("https://ipfind.co/me?auth=");
        return url + key;
    }

    public static String buildApiKeyUrl() {
        // The IP-lookup URL itself travels as the request value, with its auth value as written
        // here rather than a stored key.
        String request = "https://ipfind.co/me?auth=TOH_KEY";
        String type = "1";
        String version = "1";
        StringBuilder sb = new StringBuilder("version=" + version + "&");
        sb.append("type=" + type);
        sb.append("&app_id=").append("com.hb.developer.weather.forecast");
        sb.append("&request=").append(request);

        // The whole query, target URL included, becomes the single param value of the proxy URL.
        String urlEndpoint = WeatherUtils.encodeParam(sb.toString());
        DebugLog.loge("URL: " + sb.toString());
        return host("http://weather-proxy.example/api.php?param=" + urlEndpoint).trim();
    }

    public static String buildGeocodeUrl(double latitude,double longitude){
        // Keeps up to four decimals, rounded in DecimalFormat's default half-even mode; e.g.
        // 48.85661 gives 48.8566 and 2.0 gives 2.
        DecimalFormat df = new DecimalFormat("#.####");
        // DecimalFormat uses the default locale's decimal separator, so a comma locale would yield
        // 48,8566; the replace turns it back into a dot before it goes into latlng.
        String s_lat = df.format(latitude).replaceAll("\\,", ".");
        String s_long = df.format(longitude).replaceAll("\\,", ".");
        String request = "https://maps.googleapis.com/maps/api/geocode/json?";
        // Geocoding by coordinates and by address share type 4 and differ only in the latlng or
        // address argument.
        String type = "4";
        String version = "1";
        StringBuilder sb = new StringBuilder("version=" + version + "&");
        sb.append("type=" + type);
        sb.append("&app_id=").append("com.hb.developer.weather.forecast");
        sb.append("&request=").append(request);
        sb.append("latlng=").append(s_lat).append(",").append(s_long);
        sb.append("&key=TOH_KEY");
        String urlEndpoint = WeatherUtils.encodeParam(sb.toString());

        DebugLog.loge("URL: " + sb.toString());
        return host("http://weather-proxy.example/api.php?param=" + urlEndpoint).trim();
    }

    public static String buildAddressGeocodeUrl(String address){
        String request = "https://maps.googleapis.com/maps/api/geocode/json?";
        String type = "4";
        String version = "1";
        StringBuilder sb = new StringBuilder("version=" + version + "&");
        sb.append("type=" + type);
        sb.append("&app_id=").append("com.hb.developer.weather.forecast");
        sb.append("&request=").append(request);
        // The free-text address goes through WeatherUtils.encodeUrl before it is appended, whereas
        // the coordinate builders append plain numbers.
        sb.append("address=").append(WeatherUtils.encodeUrl(address));
        sb.append("&key=TOH_KEY");
        String urlEndpoint = WeatherUtils.encodeParam(sb.toString());

        DebugLog.loge("URL: " + sb.toString());
        return host("http://weather-proxy.example/api.php?param=" + urlEndpoint).trim();
    }

    public static String buildForecastUrl(double latitudeAdress, double longitudeAdress) {
        DecimalFormat df = new DecimalFormat("#.00");
        String s_lat = df.format(latitudeAdress).replaceAll("\\,", ".");
        String s_long = df.format(longitudeAdress).replaceAll("\\,", ".");

        String type = "2";
        String version = "1";

        StringBuilder sb = new StringBuilder("version=" + version + "&");
        sb.append("type=" + type);
        sb.append("&app_id=").append("com.hb.developer.weather.forecast");
        sb.append("&request=").append("https://api.forecast.io/forecast/TOH_KEY/");
        // The raw doubles are appended in Double.toString form, e.g. 48.8566,2.3522, which always
        // uses a dot regardless of locale.
        sb.append(latitudeAdress).append(",").append(longitudeAdress);

        String urlEndpoint = WeatherUtils.encodeParam(sb.toString());
        DebugLog.loge("URL: " + sb.toString());
        return host("http://weather-proxy.example/api.php?param=" + urlEndpoint).trim();
    }

    public static String buildHourlyForecastUrl(double latitudeAdress, double longitudeAdress, long time) {
        String type = "5";
        String version = "1";

        StringBuilder sb = new StringBuilder("version=" + version + "&");
        sb.append("type=" + type);
        sb.append("&app_id=").append("com.hb.developer.weather.forecast");
        sb.append("&request=").append("https://api.forecast.io/forecast/TOH_KEY/");

        sb.append(latitudeAdress).append(",").append(longitudeAdress);

        // The time value follows a third comma after the coordinates, and type 5 distinguishes
        // this request from the type 2 forecast.
        sb.append(",").append(time);
        String urlEndpoint = WeatherUtils.encodeParam(sb.toString());
        DebugLog.loge("URL: " + sb.toString());
        return host("http://weather-proxy.example/api.php?param=" + urlEndpoint).trim();
    }

}
