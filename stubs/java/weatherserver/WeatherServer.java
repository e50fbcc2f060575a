// Stand-in for the weather proxy (api.php?param=..., types 1 IP-lookup key, 2 forecast, 4 geocode, 5 forecast at a
// time) and the ipfind IP-lookup service (/me?auth=...) that the app calls through ApiUrls; neither can be reached here.
// Every answer is computed from the request: forecasts from lat/lng/time, geocoding from the small city table below,
// the IP lookup from the configured home city. JDK only (com.sun.net.httpserver), Java 8 source level.
package weatherserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WeatherServer {

    // name | country | country code | region | IANA time zone | lat | lng
    private static final String[] CITIES = {
            "Paris|France|FR|Ile-de-France|Europe/Paris|48.8566|2.3522",
            "London|United Kingdom|GB|England|Europe/London|51.5074|-0.1278",
            "New York|United States|US|New York|America/New_York|40.7128|-74.0060",
            "Hanoi|Vietnam|VN|Hanoi|Asia/Ho_Chi_Minh|21.0285|105.8542",
            "Ho Chi Minh City|Vietnam|VN|Ho Chi Minh City|Asia/Ho_Chi_Minh|10.8231|106.6297",
            "Tokyo|Japan|JP|Tokyo|Asia/Tokyo|35.6762|139.6503",
            "Sydney|Australia|AU|New South Wales|Australia/Sydney|-33.8688|151.2093",
            "Berlin|Germany|DE|Berlin|Europe/Berlin|52.5200|13.4050",
            "Madrid|Spain|ES|Community of Madrid|Europe/Madrid|40.4168|-3.7038",
            "Rome|Italy|IT|Lazio|Europe/Rome|41.9028|12.4964",
            "Moscow|Russia|RU|Moscow|Europe/Moscow|55.7558|37.6173",
            "Oslo|Norway|NO|Oslo|Europe/Oslo|59.9139|10.7522",
            "Cairo|Egypt|EG|Cairo Governorate|Africa/Cairo|30.0444|31.2357",
            "Rio de Janeiro|Brazil|BR|Rio de Janeiro|America/Sao_Paulo|-22.9068|-43.1729",
            "Los Angeles|United States|US|California|America/Los_Angeles|34.0522|-118.2437",
            "Chicago|United States|US|Illinois|America/Chicago|41.8781|-87.6298",
            "Toronto|Canada|CA|Ontario|America/Toronto|43.6532|-79.3832",
            "Mumbai|India|IN|Maharashtra|Asia/Kolkata|19.0760|72.8777",
            "Beijing|China|CN|Beijing|Asia/Shanghai|39.9042|116.4074",
            "Seoul|South Korea|KR|Seoul|Asia/Seoul|37.5665|126.9780",
            "Bangkok|Thailand|TH|Bangkok|Asia/Bangkok|13.7563|100.5018",
            "Singapore|Singapore|SG|Singapore|Asia/Singapore|1.3521|103.8198",
            "Cape Town|South Africa|ZA|Western Cape|Africa/Johannesburg|-33.9249|18.4241",
            "Mexico City|Mexico|MX|Mexico City|America/Mexico_City|19.4326|-99.1332",
            "Buenos Aires|Argentina|AR|Buenos Aires|America/Argentina/Buenos_Aires|-34.6037|-58.3816",
            "Istanbul|Turkey|TR|Istanbul|Europe/Istanbul|41.0082|28.9784",
            "Dubai|United Arab Emirates|AE|Dubai|Asia/Dubai|25.2048|55.2708",
    };

    private static final List<String[]> TABLE = new ArrayList<>();

    static {
        for (String row : CITIES) TABLE.add(row.split("\\|"));
    }

    private final HttpServer server;
    private final ExecutorService pool;
    private final String homeCity;

    private WeatherServer(HttpServer server, ExecutorService pool, String homeCity) {
        this.server = server;
        this.pool = pool;
        this.homeCity = homeCity == null ? "Paris" : homeCity;
    }

    /** Starts the server on 127.0.0.1:port (0 = a free port); the IP lookup answers with homeCity. */
    public static WeatherServer start(int port, String homeCity) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "weather-server");
            t.setDaemon(true);
            return t;
        });
        WeatherServer ws = new WeatherServer(s, pool, homeCity);
        s.createContext("/", ws::handle);
        s.setExecutor(pool);
        s.start();
        return ws;
    }

    public int getPort() { return server.getAddress().getPort(); }

    public String getUrl() { return "http://127.0.0.1:" + getPort(); }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Arguments: port (0 = free port), home city. Prints the URL and runs until killed. */
    public static void main(String[] args) throws IOException {
        WeatherServer ws = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? args[1] : "Paris");
        System.out.println(ws.getUrl());
    }

    /** An answer other than 200: status code and body. */
    private static class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        HttpError(int code, String body) {
            super(body);
            this.code = code;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String body;
        try {
            if (!"GET".equals(ex.getRequestMethod())) throw new HttpError(405, "Only GET is served");
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if ("/api.php".equals(path)) body = proxy(q.get("param"));
            else if ("/me".equals(path)) body = ipLookup(ex.getRemoteAddress().getAddress().getHostAddress());
            else throw new HttpError(404, "Not found: " + path);
        } catch (HttpError e) {
            code = e.code;
            body = e.getMessage();
        } catch (RuntimeException e) {
            code = 500;
            body = "Server error: " + e;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (body.startsWith("{") ? "application/json" : "text/plain") + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Splits a query string ("a=1&b=2"), URL-decoding each value once. */
    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) map.put(part.substring(0, eq), decode(part.substring(eq + 1)));
        }
        return map;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            throw new HttpError(400, "Bad encoding: " + s);
        }
    }

    // ---------------------------------------------------------------- proxy

    private static String proxy(String param) {
        if (param == null) throw new HttpError(400, "Missing param");
        int r = param.indexOf("&request=");
        if (r < 0) throw new HttpError(400, "Missing request in param");
        Map<String, String> head = query(param.substring(0, r));
        String request = param.substring(r + "&request=".length());
        String type = String.valueOf(head.get("type"));
        switch (type) {
            case "1":
                String appId = head.get("app_id");
                if (appId == null || appId.isEmpty()) throw new HttpError(400, "Missing app_id");
                return "key-" + Integer.toHexString(appId.hashCode());
            case "2":
            case "5": {
                String last = request.substring(request.lastIndexOf('/') + 1).split("\\?")[0];
                String[] p = last.split(",");
                if (p.length != ("2".equals(type) ? 2 : 3)) throw new HttpError(400, "Expected lat,lng" + ("5".equals(type) ? ",time" : ""));
                double lat = number(p[0]), lng = number(p[1]);
                if (Math.abs(lat) > 90 || Math.abs(lng) > 180) throw new HttpError(400, "Coordinates out of range");
                if (p.length == 2) return forecast(lat, lng, System.currentTimeMillis() / 1000, false);
                long t = (long) number(p[2]);
                return forecast(lat, lng, t > 100000000000L ? t / 1000 : t, true);
            }
            case "4":
                return geocode(query(request.substring(request.indexOf('?') + 1)));
            default:
                throw new HttpError(400, "Unknown type: " + type);
        }
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            throw new HttpError(400, "Not a number: " + s);
        }
    }

    // ---------------------------------------------------------------- geocode and IP lookup

    private static String geocode(Map<String, String> p) {
        List<String[]> found = new ArrayList<>();
        if (p.containsKey("latlng")) {
            String[] ll = p.get("latlng").split(",");
            if (ll.length != 2) throw new HttpError(400, "Expected latlng=LAT,LNG");
            double lat = number(ll[0]), lng = number(ll[1]), best = Double.MAX_VALUE;
            String[] nearest = null;
            // Takes the nearest of the table's cities by an equirectangular distance, with the
            // longitude gap wrapped into [-180, 180), so any coordinate resolves to exactly one
            // city, even far out at sea; Google's reverse geocoder instead answers with the actual
            // address at that point, usually as several results.
            for (String[] c : TABLE) {
                double dLat = Double.parseDouble(c[5]) - lat;
                double dLng = (Double.parseDouble(c[6]) - lng + 540) % 360 - 180;
                double d = dLat * dLat + Math.pow(dLng * Math.cos(Math.toRadians(lat)), 2);
                if (d < best) {
                    best = d;
                    nearest = c;
                }
            }
            found.add(nearest);
        } else if (p.containsKey("address")) {
            // An address matches only as text against the table, ranked exact name, name prefix,
            // name substring, then "city, country" substring, so "par" finds Paris at rank 1; any
            // other place or spelling gives ZERO_RESULTS, while Google's geocoder searches
            // worldwide address data.
            String text = p.get("address").trim().toLowerCase(Locale.US);
            for (int rank = 0; rank < 4 && !text.isEmpty(); rank++) {
                for (String[] c : TABLE) {
                    String name = c[0].toLowerCase(Locale.US), full = name + ", " + c[1].toLowerCase(Locale.US);
                    int score = name.equals(text) ? 0 : name.startsWith(text) ? 1 : name.contains(text) ? 2 : full.contains(text) ? 3 : 9;
                    if (score == rank) found.add(c);
                }
            }
        } else {
            throw new HttpError(400, "Expected latlng= or address=");
        }
        if (found.isEmpty()) return "{\"results\":[],\"status\":\"ZERO_RESULTS\"}";
        StringBuilder sb = new StringBuilder("{\"results\":[");
        for (String[] c : found) {
            if (sb.charAt(sb.length() - 1) == '}') sb.append(',');
            // A result carries only formatted_address, geometry.location, three address components
            // and types; fields Google's geocoder also sends, such as place_id and
            // geometry.viewport, are absent.
            sb.append("{\"formatted_address\":\"").append(esc(c[0] + ", " + c[1]))
                    .append("\",\"geometry\":{\"location\":{\"lat\":").append(c[5]).append(",\"lng\":").append(c[6])
                    .append("}},\"address_components\":[")
                    .append(component(c[0], c[0], "\"locality\",\"political\"")).append(',')
                    .append(component(c[3], c[3], "\"administrative_area_level_1\",\"political\"")).append(',')
                    .append(component(c[1], c[2], "\"country\",\"political\"")).append("],\"types\":[\"locality\",\"political\"]}");
        }
        return sb.append("],\"status\":\"OK\"}").toString();
    }

    private static String component(String longName, String shortName, String types) {
        return "{\"long_name\":\"" + esc(longName) + "\",\"short_name\":\"" + esc(shortName) + "\",\"types\":[" + types + "]}";
    }

    private String ipLookup(String ip) {
        // The caller's IP is only echoed back. The location is always the configured home city,
        // whatever the IP, whereas the lookup service places the IP itself. A home city that is
        // not in the table gives 404 on every call.
        for (String[] c : TABLE) {
            if (!c[0].equalsIgnoreCase(homeCity.trim())) continue;
            return "{\"ip_address\":\"" + esc(ip) + "\",\"country\":\"" + esc(c[1]) + "\",\"country_code\":\"" + c[2]
                    + "\",\"city\":\"" + esc(c[0]) + "\",\"region\":\"" + esc(c[3]) + "\",\"timezone\":\"" + c[4]
                    + "\",\"latitude\":" + c[5] + ",\"longitude\":" + c[6] + "}";
        }
        throw new HttpError(404, "{\"error\":\"Unknown home city: " + esc(homeCity) + "\"}");
    }

    // ---------------------------------------------------------------- forecast

    private static String forecast(double lat, double lng, long t, boolean oneDay) {
        // The zone comes from longitude alone as round(lng / 15) hours, with no borders and no
        // daylight saving: Paris at 2.35 gets offset 0 and "Etc/GMT", not its real zone. Hanoi at
        // 105.85 gets offset 7, written "Etc/GMT-7" because Etc/GMT names invert the sign.
        int off = (int) Math.round(lng / 15);
        long midnight = Math.floorDiv(t + off * 3600L, 86400L) * 86400L - off * 3600L;
        List<Map<String, Object>> hours = new ArrayList<>(), days = new ArrayList<>();
        long h0 = oneDay ? midnight : t - Math.floorMod(t, 3600L);
        for (int i = 0; i < (oneDay ? 24 : 48); i++) hours.add(point(lat, lng, h0 + i * 3600L));
        for (int d = 0; d < (oneDay ? 1 : 8); d++) days.add(day(lat, lng, midnight + d * 86400L));
        StringBuilder sb = new StringBuilder("{\"latitude\":").append(fmt(lat)).append(",\"longitude\":").append(fmt(lng))
                .append(",\"timezone\":\"Etc/GMT").append(off == 0 ? "" : (off > 0 ? "-" : "+") + Math.abs(off))
                .append("\",\"offset\":").append(off).append(",\"currently\":");
        json(sb, point(lat, lng, t));
        block(sb.append(",\"hourly\":"), hours, " throughout the day.");
        block(sb.append(",\"daily\":"), days, oneDay ? " throughout the day." : " over the coming week.");
        return sb.append('}').toString();
    }

    /** One hourly-style data point at time t (epoch seconds). */
    private static Map<String, Object> point(double lat, double lng, long t) {
        int off = (int) Math.round(lng / 15);
        double hrs = t / 3600.0, doy = doy(t, off);
        double solar = ((Math.floorMod(t + off * 3600L, 86400L) / 3600.0 + (lng - off * 15) / 15) % 24 + 24) % 24;
        double decl = Math.toRadians(23.44 * Math.sin(2 * Math.PI * (doy - 81) / 365.2422)), la = Math.toRadians(lat);
        double sinElev = Math.sin(la) * Math.sin(decl) + Math.cos(la) * Math.cos(decl) * Math.cos(Math.toRadians(15 * (solar - 12)));
        double arid = 0.3 * Math.exp(-Math.pow((Math.abs(lat) - 27) / 4, 2)); // the subtropical desert belt
        // Nothing here is observed weather. Cloud, rain, wind and temperature come from hashed
        // noise of the place and hour plus a sun-and-season model, so the same coordinates and
        // time always give the same values.
        double cloud = clamp((0.6 * noise(lat, lng, 1, hrs / 36) + 0.4 * noise(lat, lng, 2, hrs / 6) - 0.25 - arid) * 1.6, 0, 1);
        double wet = noise(lat, lng, 3, hrs / 4);
        double prob = clamp((cloud - 0.6) * 2 + (wet - 0.5) * 1.2, 0, 1);
        double intensity = prob > 0.6 ? round(Math.pow(prob - 0.6, 2) * 0.8 * (0.5 + wet), 4) : 0;
        double daily = Math.cos(2 * Math.PI * (solar - 15) / 24);
        double season = Math.cos(2 * Math.PI * (doy - 200) / 365.2422) * Math.signum(lat);
        double tempC = 27 - 0.006 * lat * lat + 0.2 * Math.abs(lat) * season + (1 + 4 * (1 - 0.6 * cloud) + 8 * arid) * daily
                + (noise(lat, lng, 4, hrs / 48) - 0.5) * 6 - 2 * prob + 12 * arid;
        double hum = clamp(0.55 + 0.3 * cloud + 0.15 * prob - 0.12 * daily - 1.3 * arid, 0.12, 0.98);
        double g = Math.log(hum) + 17.62 * tempC / (243.12 + tempC), dewC = 243.12 * g / (17.62 - g);
        double temp = tempC * 9 / 5 + 32, wind = 2 + 20 * Math.pow(noise(lat, lng, 5, hrs / 8), 3) + 5 * cloud;
        double app = temp;
        if (temp <= 50 && wind >= 3) {
            double v = Math.pow(wind, 0.16);
            app = 35.74 + 0.6215 * temp - 35.75 * v + 0.4275 * temp * v;
        } else if (temp >= 80) {
            double rh = hum * 100;
            app = -42.379 + 2.04901523 * temp + 10.14333127 * rh - 0.22475541 * temp * rh - 0.00683783 * temp * temp
                    - 0.05481717 * rh * rh + 0.00122874 * temp * temp * rh + 0.00085282 * temp * rh * rh
                    - 0.00000199 * temp * temp * rh * rh;
        }
        double vis = 10 * (1 - Math.min(0.8, intensity * 4));
        if (hum > 0.85 && wind < 7 && intensity == 0) vis = 0.3 + (1 - hum) * 12;
        double uvMax = 12 * Math.max(0, Math.cos(la - decl));
        String[] look = describe(intensity, temp, vis, wind, cloud, sinElev > 0);
        return obj("time", t, "summary", look[1], "icon", look[0], "precipIntensity", intensity,
                "precipProbability", round(prob, 2), "precipType", intensity > 0 ? (temp < 34 ? "snow" : "rain") : null,
                "temperature", round(temp, 2), "apparentTemperature", round(app, 2), "dewPoint", round(dewC * 9 / 5 + 32, 2),
                "humidity", round(hum, 2), "pressure", round(1013 + (noise(lat, lng, 8, hrs / 36) - 0.5) * 24 - (cloud - 0.5) * 10, 1),
                "windSpeed", round(wind, 2), "windGust", round(wind * 1.4 + 3 * noise(lat, lng, 6, hrs), 2),
                "windBearing", (int) (noise(lat, lng, 7, hrs / 24) * 720) % 360, "cloudCover", round(cloud, 2),
                "uvIndex", (int) Math.round(Math.pow(Math.max(0, sinElev), 1.3) * uvMax * (1 - 0.6 * cloud)),
                "visibility", round(vis, 2),
                "ozone", round(300 + 30 * Math.cos(2 * Math.PI * (doy - 80) / 365.2422) + (noise(lat, lng, 9, hrs / 48) - 0.5) * 60, 1));
    }

    /** One daily data point for the local day starting at midnight (epoch seconds), summarising its 24 hours. */
    private static Map<String, Object> day(double lat, double lng, long midnight) {
        int off = (int) Math.round(lng / 15), wetHours = 0;
        List<Map<String, Object>> hs = new ArrayList<>();
        for (int i = 0; i < 24; i++) hs.add(point(lat, lng, midnight + i * 3600L));
        Map<String, Object> min = hs.get(0), max = hs.get(0), wettest = hs.get(0);
        for (Map<String, Object> h : hs) {
            if (d(h, "temperature") < d(min, "temperature")) min = h;
            if (d(h, "temperature") > d(max, "temperature")) max = h;
            if (d(h, "precipIntensity") > d(wettest, "precipIntensity")) wettest = h;
            if (d(h, "precipIntensity") > 0) wetHours++;
        }
        double doy = doy(midnight + 43200, off), la = Math.toRadians(lat);
        double decl = Math.toRadians(23.44 * Math.sin(2 * Math.PI * (doy - 81) / 365.2422));
        double halfDay = Math.toDegrees(Math.acos(clamp(-Math.tan(la) * Math.tan(decl), -1, 1))) / 15;
        double noon = 12 - (lng - off * 15) / 15, maxInt = d(wettest, "precipIntensity"), maxProb = agg(hs, "precipProbability", 1);
        double sumInt = agg(hs, "precipIntensity", 0) * 24;
        String[] look = describe(maxProb >= 0.5 && wetHours > 0 ? sumInt / wetHours : 0, d(wettest, "temperature"),
                agg(hs, "visibility", 0), agg(hs, "windSpeed", 0), agg(hs, "cloudCover", 0), true);
        return obj("time", midnight, "summary", look[1], "icon", look[0],
                "sunriseTime", midnight + Math.round((noon - halfDay) * 3600), "sunsetTime", midnight + Math.round((noon + halfDay) * 3600),
                "moonPhase", round((((midnight + 43200 - 947182440L) / 86400.0) % 29.530588 + 29.530588) % 29.530588 / 29.530588, 2),
                "precipIntensity", round(sumInt / 24, 4), "precipIntensityMax", maxInt, "precipProbability", maxProb,
                "precipType", maxInt > 0 ? wettest.get("precipType") : null,
                "temperatureHigh", max.get("temperature"), "temperatureHighTime", max.get("time"),
                "temperatureLow", min.get("temperature"), "temperatureLowTime", min.get("time"),
                "temperatureMin", min.get("temperature"), "temperatureMinTime", min.get("time"),
                "temperatureMax", max.get("temperature"), "temperatureMaxTime", max.get("time"),
                "apparentTemperatureMin", agg(hs, "apparentTemperature", -1), "apparentTemperatureMax", agg(hs, "apparentTemperature", 1),
                "dewPoint", round(agg(hs, "dewPoint", 0), 2), "humidity", round(agg(hs, "humidity", 0), 2),
                "pressure", round(agg(hs, "pressure", 0), 1), "windSpeed", round(agg(hs, "windSpeed", 0), 2),
                "windGust", agg(hs, "windGust", 1), "windBearing", hs.get(15).get("windBearing"),
                "cloudCover", round(agg(hs, "cloudCover", 0), 2), "uvIndex", (int) agg(hs, "uvIndex", 1),
                "visibility", round(agg(hs, "visibility", 0), 2), "ozone", round(agg(hs, "ozone", 0), 1));
    }

    /** {icon, summary} from precipitation, visibility, wind and cloud cover. */
    private static String[] describe(double intensity, double temp, double vis, double wind, double cloud, boolean day) {
        if (intensity > 0) {
            String level = intensity < 0.03 ? "Light " : intensity < 0.12 ? "" : "Heavy ";
            if (temp < 34) return temp >= 31 ? new String[]{"sleet", "Sleet"} : new String[]{"snow", level + "Snow"};
            return new String[]{"rain", intensity < 0.005 ? "Drizzle" : level + "Rain"};
        }
        if (vis < 2) return new String[]{"fog", "Foggy"};
        if (wind >= 20) return new String[]{"wind", wind >= 25 ? "Windy" : "Breezy"};
        if (cloud < 0.2) return new String[]{day ? "clear-day" : "clear-night", "Clear"};
        if (cloud >= 0.9) return new String[]{"cloudy", "Overcast"};
        return new String[]{day ? "partly-cloudy-day" : "partly-cloudy-night",
                cloud < 0.4 ? "Mostly Clear" : cloud < 0.7 ? "Partly Cloudy" : "Mostly Cloudy"};
    }

    /** An ordered JSON object from key, value pairs; null values are left out. */
    private static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** Mean (how 0), minimum (-1) or maximum (1) of a number over the points. */
    private static double agg(List<Map<String, Object>> points, String key, int how) {
        double r = how == 0 ? 0 : d(points.get(0), key);
        for (Map<String, Object> p : points) r = how == 0 ? r + d(p, key) / points.size() : how < 0 ? Math.min(r, d(p, key)) : Math.max(r, d(p, key));
        return r;
    }

    /** Writes {"summary","icon","data"} with the most frequent summary and icon of the points. */
    private static void block(StringBuilder sb, List<Map<String, Object>> points, String suffix) {
        Map<String, Integer> count = new HashMap<>();
        String summary = "", icon = "";
        int best = 0, bestIcon = 0;
        for (Map<String, Object> p : points) {
            int n = count.merge("s:" + p.get("summary"), 1, Integer::sum), k = count.merge("i:" + p.get("icon"), 1, Integer::sum);
            if (n > best) { best = n; summary = (String) p.get("summary"); }
            if (k > bestIcon) { bestIcon = k; icon = (String) p.get("icon"); }
        }
        summary = summary.isEmpty() ? "" : summary.charAt(0) + summary.substring(1).toLowerCase(Locale.US) + suffix;
        sb.append("{\"summary\":\"").append(esc(summary)).append("\",\"icon\":\"").append(icon).append("\",\"data\":[");
        for (int i = 0; i < points.size(); i++) json(i == 0 ? sb : sb.append(','), points.get(i));
        sb.append("]}");
    }

    private static void json(StringBuilder sb, Map<String, Object> m) {
        sb.append('{');
        for (Map.Entry<String, Object> e : m.entrySet()) {
            if (sb.charAt(sb.length() - 1) != '{') sb.append(',');
            Object v = e.getValue();
            sb.append('"').append(e.getKey()).append("\":");
            if (v instanceof String) sb.append('"').append(esc((String) v)).append('"');
            else sb.append(v instanceof Double ? fmt((Double) v) : String.valueOf(v));
        }
        sb.append('}');
    }

    // ---------------------------------------------------------------- helpers

    /** Smooth pseudo-random value in [0,1) for a place, a channel and a position x (interpolated between integers). */
    private static double noise(double lat, double lng, int ch, double x) {
        long i = (long) Math.floor(x);
        double f = x - i;
        f = f * f * (3 - 2 * f);
        return hash(lat, lng, ch, i) * (1 - f) + hash(lat, lng, ch, i + 1) * f;
    }

    private static double hash(double lat, double lng, int ch, long i) {
        long h = Math.round(lat * 100) * 73856093L ^ Math.round(lng * 100) * 19349663L ^ ch * 83492791L ^ i * 2654435761L;
        h = (h ^ (h >>> 33)) * 0xff51afd7ed558ccdL;
        h = (h ^ (h >>> 33)) * 0xc4ceb9fe1a85ec53L;
        h ^= h >>> 33;
        return (h >>> 11) / (double) (1L << 53);
    }

    /** Local day of the year (1-based, fractional). */
    private static double doy(long t, int off) { return ((t + off * 3600L) / 86400.0 % 365.2422 + 365.2422) % 365.2422 + 1; }

    private static double d(Map<String, Object> m, String key) { return ((Number) m.get(key)).doubleValue(); }

    private static double clamp(double v, double lo, double hi) { return Math.max(lo, Math.min(hi, v)); }

    private static double round(double v, int decimals) { return Math.round(v * Math.pow(10, decimals)) / Math.pow(10, decimals); }

    /** A number with at most 4 decimals, Locale.US, without trailing zeros. */
    private static String fmt(double v) {
        String s = String.format(Locale.US, "%.4f", v);
        s = s.contains(".") ? s.replaceAll("0+$", "").replaceAll("\\.$", "") : s;
        return "-0".equals(s) ? "0" : s;
    }

    private static String esc(String s) { return s.replace("\\", "\\\\").replace("\"", "\\\""); }
}
