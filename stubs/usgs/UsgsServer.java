// A small working replacement of the USGS earthquake event service (GET /fdsnws/event/1/query,
// answered in GeoJSON), which these machines can't reach. It answers every query from the catalog
// beside it, stubs/usgs/catalog.tsv. Start it from the project's root with
//   java stubs/usgs/UsgsServer.java PORT
// and point the app at it with the system property usgs.url=http://127.0.0.1:PORT/fdsnws/event/1/query.
package usgs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UsgsServer {
    public static final String QUERY_PATH = "/fdsnws/event/1/query";
    private static final double EARTH_RADIUS_KM = 6371.0;

    private record Quake(long time, double mag, double latitude, double longitude, double depth, String place, String url) {
    }

    private final HttpServer server;
    private final List<Quake> catalog = new ArrayList<>();

    private UsgsServer(int port) throws IOException {
        for (String line : Files.readAllLines(Path.of("stubs/usgs/catalog.tsv"))) {
            if (line.startsWith("#") || line.isBlank()) {
                continue;
            }
            String[] f = line.split("\t");
            catalog.add(new Quake(Instant.parse(f[0]).toEpochMilli(), Double.parseDouble(f[1]), Double.parseDouble(f[2]),
                    Double.parseDouble(f[3]), Double.parseDouble(f[4]), f[5], f[6]));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Serves on 127.0.0.1 at the given port; 0 takes a free one. */
    public static UsgsServer start(int port) throws IOException {
        return new UsgsServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        UsgsServer usgs = start(Integer.parseInt(args[0]));
        System.out.println("USGS replacement: http://127.0.0.1:" + usgs.port() + QUERY_PATH);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        if (!exchange.getRequestURI().getPath().equals(QUERY_PATH)) {
            status = 404;
            body = "Not Found";
        } else {
            try {
                body = answer(parameters(exchange.getRequestURI().getRawQuery()));
            } catch (RuntimeException e) {
                status = 400;
                body = "Bad Request: " + e.getMessage();
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The last value of a repeated parameter counts; an empty value counts as not given. */
    private static Map<String, String> parameters(String rawQuery) {
        Map<String, String> parameters = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            parameters.put(name, value);
            if (value.isEmpty()) {
                parameters.remove(name);
            }
        }
        return parameters;
    }

    private String answer(Map<String, String> query) {
        // Only the short name minmag is read; the USGS service also takes minmagnitude, which this
        // stub ignores.
        double minmag = number(query, "minmag", Double.NEGATIVE_INFINITY);
        // With no starttime, every cataloged quake counts, back to the earliest; the USGS service
        // instead defaults to thirty days before now.
        long start = date(query.get("starttime"), Long.MIN_VALUE);
        long end = date(query.get("endtime"), System.currentTimeMillis());
        boolean round = query.containsKey("latitude") && query.containsKey("longitude") && query.containsKey("maxradiuskm");
        List<Quake> found = new ArrayList<>();
        for (Quake quake : catalog) {
            if (quake.mag() >= minmag && quake.time() >= start && quake.time() <= end
                    && (!round || distanceKm(number(query, "latitude", 0), number(query, "longitude", 0),
                    quake.latitude(), quake.longitude()) <= number(query, "maxradiuskm", 0))) {
                found.add(quake);
            }
        }
        found.sort(order(query.getOrDefault("orderby", "time")));
        int limit = (int) number(query, "limit", found.size());
        // Each feature carries only mag, place, time and url, with no id and no top-level metadata
        // block, unlike the USGS GeoJSON output, which has both.
        StringBuilder json = new StringBuilder("{\"type\":\"FeatureCollection\",\"features\":[");
        for (int i = 0; i < Math.min(limit, found.size()); i++) {
            Quake quake = found.get(i);
            json.append(i == 0 ? "" : ",").append("{\"type\":\"Feature\",\"properties\":{\"mag\":").append(quake.mag())
                    .append(",\"place\":\"").append(escape(quake.place())).append("\",\"time\":").append(quake.time())
                    .append(",\"url\":\"").append(escape(quake.url())).append("\"},\"geometry\":{\"type\":\"Point\",\"coordinates\":[")
                    .append(quake.longitude()).append(',').append(quake.latitude()).append(',').append(quake.depth()).append("]}}");
        }
        return json.append("]}").toString();
    }

    private static Comparator<Quake> order(String orderby) {
        switch (orderby) {
            case "time":
                return Comparator.comparingLong(Quake::time).reversed();
            case "time-asc":
                return Comparator.comparingLong(Quake::time);
            case "magnitude":
                return Comparator.comparingDouble(Quake::mag).reversed();
            case "magnitude-asc":
                return Comparator.comparingDouble(Quake::mag);
            default:
                throw new IllegalArgumentException("orderby " + orderby);
        }
    }

    private static double number(Map<String, String> query, String name, double absent) {
        return query.containsKey(name) ? Double.parseDouble(query.get(name)) : absent;
    }

    /** A date such as 2021-3-5 stands for its midnight, UTC. */
    private static long date(String value, long absent) {
        if (value == null) {
            return absent;
        }
        // Only a plain year-month-day is read; a full ISO 8601 time, which the USGS service
        // accepts, fails to parse here and is answered with a 400.
        String[] parts = value.split("-");
        return LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]))
                .atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    }

    /** Great-circle distance by the haversine formula. */
    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * EARTH_RADIUS_KM * Math.asin(Math.sqrt(a));
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
