/*
 * STAND-IN SERVER, not the real services. A single-file Java 17 program for local runs and the
 * README's runner: `java stubs/server/StubServer.java PORT` (from the project folder; the data
 * folder is stubs/server/, or -Dstub.dir=DIR). It answers, in those services' JSON shapes and
 * computed from each request and the data files beside it:
 *   GET /v1/public/yql?q=...&format=json   Yahoo YQL weather.forecast   (app: -Dweather.yahoo.url=http://localhost:PORT/v1/)
 *   GET /data/2.5/weather?lat=&lon=&units=&appid=   OpenWeatherMap current weather
 *                                                     (app: -Dweather.open.url=http://localhost:PORT/data/2.5/)
 * Weather: the place in weather.json nearest to the asked latitude/longitude, with temperatures,
 * wind and pressure converted to the asked units. Yahoo's YQL takes its unit from the query text
 * (`... and u='c'`), Fahrenheit when the query names none; the URL's `u` parameter is not part of
 * YQL and is ignored, as the service did.
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    /** The folder of the data files (and of any static files a handler serves). */
    static final Path DIR = Paths.get(System.getProperty("stub.dir", "stubs/server"));
    /** JSON through Gson (served; on the class path): whole numbers read as longs, others as doubles. */
    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v1/public/yql", new Handler() { void serve(HttpExchange ex) throws Exception { yahoo(ex); } });
        server.createContext("/data/2.5/weather", new Handler() { void serve(HttpExchange ex) throws Exception { openWeather(ex); } });
        // Theme catalogue: its handler method goes below the weather ones, registered here in one line like those above.
        server.createContext("/themes/", new Handler() { void serve(HttpExchange ex) throws Exception { themes(ex); } });
        server.start();
        System.out.println("StubServer (stand-in) on http://localhost:" + port + "/ with data from " + DIR.toAbsolutePath());
    }

    /** Runs one handler method; an uncaught fault becomes a 500 with its message. */
    abstract static class Handler implements HttpHandler {
        abstract void serve(HttpExchange ex) throws Exception;

        public void handle(HttpExchange ex) throws IOException {
            try {
                System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI());
                serve(ex);
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        }
    }

    // ---- weather -------------------------------------------------------------------------------

    private static final Pattern YQL_LAT_LON = Pattern.compile("\\(\\s*([-+]?[0-9.]+(?:[eE][-+]?[0-9]+)?)\\s*,\\s*([-+]?[0-9.]+(?:[eE][-+]?[0-9]+)?)\\s*\\)");
    private static final Pattern YQL_UNIT = Pattern.compile("\\bu\\s*=\\s*['\"]([cfCF])['\"]");

    /** Yahoo YQL: `select * from weather.forecast where woeid in (SELECT woeid FROM geo.places WHERE text="(lat,lon)")`. */
    static void yahoo(HttpExchange ex) throws Exception {
        String q = query(ex).getOrDefault("q", "");
        Matcher m = YQL_LAT_LON.matcher(q);
        Map<String, Object> query = new LinkedHashMap<String, Object>();
        String created = DateTimeFormatter.ISO_INSTANT.format(Instant.now().truncatedTo(java.time.temporal.ChronoUnit.SECONDS));
        if (!q.contains("weather.forecast") || !m.find()) {
            query.put("count", 0);
            query.put("created", created);
            query.put("lang", "en-US");
            query.put("results", null);
            sendJson(ex, 200, map("query", query));
            return;
        }
        Map<String, Object> data = weatherData();
        Map<String, Object> p = nearest(data, Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)));
        Map<String, Object> c = condition(data, p);
        Matcher u = YQL_UNIT.matcher(q);
        boolean celsius = u.find() && u.group(1).equalsIgnoreCase("c");
        double tempC = num(p, "tempC");
        double windMs = num(p, "windSpeed");
        double hPa = num(p, "pressure");
        int offset = (int) num(p, "utcOffsetMinutes");
        String place = p.get("city") + ", " + p.get("region") + ", " + p.get("country");
        String pubDate = DateTimeFormatter.ofPattern("EEE, dd MMM yyyy hh:mm a", Locale.US)
                .format(ZonedDateTime.now(ZoneOffset.ofTotalSeconds(offset * 60)));

        Map<String, Object> channel = new LinkedHashMap<String, Object>();
        channel.put("units", celsius ? map("distance", "km", "pressure", "mb", "speed", "km/h", "temperature", "C")
                : map("distance", "mi", "pressure", "in", "speed", "mph", "temperature", "F"));
        channel.put("title", "Yahoo! Weather - " + place);
        channel.put("location", map("city", p.get("city"), "country", p.get("country"), "region", " " + p.get("region")));
        channel.put("wind", map("direction", fmt(num(p, "windDeg"), 0),
                "speed", fmt(celsius ? windMs * 3.6 : windMs / 0.44704, 2)));
        // rising is fixed at "0" (steady) in this stub; Yahoo's answer gives the pressure trend
        // here: 0 steady, 1 rising, 2 falling.
        channel.put("atmosphere", map("humidity", fmt(num(p, "humidity"), 0),
                "pressure", celsius ? fmt(hPa, 1) : fmt(hPa / 33.8639, 2), "rising", "0"));
        channel.put("astronomy", map("sunrise", amPm((String) p.get("sunrise")), "sunset", amPm((String) p.get("sunset"))));
        // This item has no forecast list or description; Yahoo's weather.forecast item also
        // carries a forecast array for the coming days.
        channel.put("item", map("title", "Conditions for " + place,
                "lat", String.valueOf(p.get("lat")), "long", String.valueOf(p.get("lon")), "pubDate", pubDate,
                "condition", map("code", fmt(num(c, "yahooCode"), 0), "date", pubDate,
                        "temp", fmt(celsius ? tempC : tempC * 9 / 5 + 32, 0), "text", c.get("text"))));

        query.put("count", 1);
        query.put("created", created);
        query.put("lang", "en-US");
        query.put("results", map("channel", channel));
        sendJson(ex, 200, map("query", query));
    }

    /** OpenWeatherMap: units imperial (°F, mph), metric (°C, m/s) or standard/absent (K, m/s). */
    static void openWeather(HttpExchange ex) throws Exception {
        Map<String, String> params = query(ex);
        String appid = params.get("appid");
        if (appid == null || appid.isEmpty()) {
            sendJson(ex, 401, map("cod", 401, "message", "Invalid API key."));
            return;
        }
        if (params.get("lat") == null || params.get("lon") == null) {
            sendJson(ex, 400, map("cod", "400", "message", "Nothing to geocode"));
            return;
        }
        double lat = Double.parseDouble(params.get("lat"));
        double lon = Double.parseDouble(params.get("lon"));
        Map<String, Object> data = weatherData();
        Map<String, Object> p = nearest(data, lat, lon);
        Map<String, Object> c = condition(data, p);
        String units = params.getOrDefault("units", "");
        double tempC = num(p, "tempC");
        double temp = units.equals("imperial") ? tempC * 9 / 5 + 32 : units.equals("metric") ? tempC : tempC + 273.15;
        double wind = units.equals("imperial") ? num(p, "windSpeed") / 0.44704 : num(p, "windSpeed");
        int offset = (int) num(p, "utcOffsetMinutes");
        long sunrise = epochToday((String) p.get("sunrise"), offset);
        long sunset = epochToday((String) p.get("sunset"), offset);
        long now = Instant.now().getEpochSecond();
        String icon = c.get("icon") + (now > sunrise && now < sunset ? "d" : "n");

        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("coord", map("lon", p.get("lon"), "lat", p.get("lat")));
        List<Object> weather = new ArrayList<Object>();
        // One condition only in this stub; OpenWeatherMap's weather array may hold several.
        weather.add(map("id", (long) num(c, "owmId"), "main", c.get("main"), "description", c.get("description"), "icon", icon));
        out.put("weather", weather);
        out.put("base", "stations");
        // temp_min and temp_max repeat temp in this stub; the service gives the spread of
        // temperatures observed around the place.
        out.put("main", map("temp", round(temp, 2), "pressure", (long) num(p, "pressure"), "humidity", (long) num(p, "humidity"),
                "temp_min", round(temp, 2), "temp_max", round(temp, 2)));
        // Fixed at 10000 in this stub; the service reports the measured visibility in metres, with
        // 10000 as its highest value.
        out.put("visibility", 10000);
        out.put("wind", map("speed", round(wind, 2), "deg", (long) num(p, "windDeg")));
        out.put("clouds", map("all", (long) num(p, "clouds")));
        // The request time in this stub; the service gives the time of the data it answers with.
        out.put("dt", now);
        out.put("sys", map("country", p.get("countryCode"), "sunrise", sunrise, "sunset", sunset));
        out.put("timezone", offset * 60);
        out.put("name", p.get("city"));
        out.put("cod", 200);
        sendJson(ex, 200, out);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> weatherData() throws IOException {
        return (Map<String, Object>) GSON.fromJson(new String(Files.readAllBytes(DIR.resolve("weather.json")), StandardCharsets.UTF_8), Map.class);
    }

    /** The place with the shortest great-circle distance to lat/lon. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> nearest(Map<String, Object> data, double lat, double lon) {
        Map<String, Object> best = null;
        double bestDist = Double.MAX_VALUE;
        for (Object o : (List<Object>) data.get("places")) {
            Map<String, Object> p = (Map<String, Object>) o;
            double la1 = Math.toRadians(lat), la2 = Math.toRadians(num(p, "lat"));
            double dLa = la2 - la1, dLo = Math.toRadians(num(p, "lon") - lon);
            double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
            double dist = 2 * Math.asin(Math.min(1, Math.sqrt(h)));
            if (dist < bestDist) {
                bestDist = dist;
                best = p;
            }
        }
        return best;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> condition(Map<String, Object> data, Map<String, Object> place) {
        return (Map<String, Object>) ((Map<String, Object>) data.get("conditions")).get(place.get("condition"));
    }

    /** "07:58" (local) today, as Unix seconds. */
    static long epochToday(String hhmm, int offsetMinutes) {
        ZoneOffset zone = ZoneOffset.ofTotalSeconds(offsetMinutes * 60);
        return LocalDate.now(zone).atTime(LocalTime.parse(hhmm)).toEpochSecond(zone);
    }

    /** "07:58" as Yahoo writes it: "7:58 am". */
    static String amPm(String hhmm) {
        return DateTimeFormatter.ofPattern("h:mm a", Locale.US).format(LocalTime.parse(hhmm)).toLowerCase(Locale.US);
    }

    // ---- theme catalogue -------------------------------------------------------------------------

    private static final Pattern THEME_IMAGE = Pattern.compile("/themes/img/(icon|thumb|promo|shot|cat)/(.+)\\.png");

    /**
     * GET /themes/result.json   the app's theme catalogue    (app: -Dtheme.catalog.url=http://localhost:PORT/themes/result.json)
     *   catalog.json with each theme's time computed from its "daysAgo" and all image URLs on this
     *   server's own address (the request's Host header).
     * GET /themes/img/KIND/NAME.png   a placeholder: one shape in a colour computed from NAME, sized
     *   by KIND (icon, thumb, promo, shot, cat); a category's picture shows its label instead.
     */
    @SuppressWarnings("unchecked")
    static void themes(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/themes/img/";
        if (path.equals("/themes/result.json")) {
            Map<String, Object> data = (Map<String, Object>) GSON.fromJson(new String(Files.readAllBytes(DIR.resolve("catalog.json")), StandardCharsets.UTF_8), Map.class);
            long now = System.currentTimeMillis();
            for (Object o : (List<Object>) data.get("themes")) {
                Map<String, Object> t = (Map<String, Object>) o;
                String id = (String) t.get("package");
                t.put("time", now - (long) num(t, "daysAgo") * 86400000L);
                t.remove("daysAgo");
                t.put("icon", base + "icon/" + id + ".png");
                t.put("thumbnail", base + "thumb/" + id + ".png");
                t.put("promo", base + "promo/" + id + ".png");
                t.put("download", "");
                List<Object> shots = new ArrayList<Object>();
                for (int i = 1; i <= num(t, "shotCount"); i++) shots.add(base + "shot/" + id + "-" + i + ".png");
                t.remove("shotCount");
                t.put("screenshots", shots);
            }
            for (Object o : (List<Object>) data.get("categories")) {
                Map<String, Object> c = (Map<String, Object>) o;
                c.put("image", base + "cat/" + java.net.URLEncoder.encode((String) c.get("label"), StandardCharsets.UTF_8).replace("+", "%20") + ".png");
            }
            sendJson(ex, 200, data);
            return;
        }
        Matcher m = THEME_IMAGE.matcher(path);
        if (!m.matches()) {
            send(ex, 404, "text/plain", ("no such file: " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String kind = m.group(1), name = m.group(2);
        int w = kind.equals("icon") ? 96 : kind.equals("thumb") ? 180 : kind.equals("promo") ? 400 : kind.equals("shot") ? 270 : 300;
        int h = kind.equals("icon") ? 96 : kind.equals("thumb") ? 320 : kind.equals("promo") ? 200 : kind.equals("shot") ? 480 : 150;
        System.setProperty("java.awt.headless", "true");
        java.awt.Color color = java.awt.Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.55f, 0.7f);
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
        if (kind.equals("cat")) {
            g.setColor(java.awt.Color.WHITE);
            g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.BOLD, h / 4));
            java.awt.FontMetrics fm = g.getFontMetrics();
            g.drawString(name, (w - fm.stringWidth(name)) / 2, (h + fm.getAscent() - fm.getDescent()) / 2);
        } else {
            g.setColor(color.brighter().brighter());
            int d = Math.min(w, h) / 2;
            g.fillOval((w - d) / 2, (h - d) / 2, d, d);
        }
        g.dispose();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    // ---- helpers for every handler ---------------------------------------------------------------

    /** The request's query parameters, decoded. */
    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> out = new LinkedHashMap<String, String>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return out;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return out;
    }

    static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    static void sendJson(HttpExchange ex, int status, Object value) throws IOException {
        send(ex, status, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    /** An ordered map from key, value, key, value... */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static double num(Map<String, Object> m, String key) {
        return ((Number) m.get(key)).doubleValue();
    }

    static String fmt(double v, int decimals) {
        return String.format(Locale.ROOT, "%." + decimals + "f", v);
    }

    static double round(double v, int decimals) {
        double f = Math.pow(10, decimals);
        return Math.round(v * f) / f;
    }
}
