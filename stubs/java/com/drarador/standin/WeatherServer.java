/* Stand-in for the weather web service that the Home tabs ask (the `weather_url` setting,
 * src/main/res/values/strings.xml): a tiny HTTP server on 127.0.0.1, on a free port, that answers
 * every GET with the JSON shape the app reads (main.temp in Kelvin, sys.sunrise/sunset in Unix
 * seconds, clouds.all in %).
 *
 * API:
 *   String url = WeatherServer.start(293.7, 40, 45000);  // Kelvin, clouds %, daylight seconds;
 *       returns the base URL and sets the system property "weather_url" to it, which the app
 *       reads before its weather_url resource
 *   ... WeatherServer.lastQuery() -> "lat=..&lon=..&appid=.." of the latest request (or null)
 *   WeatherServer.stop();                                 // also clears the weather_url property
 */
package com.drarador.standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public final class WeatherServer {
    /** The system property the app reads before its weather_url resource. */
    public static final String PROPERTY = "weather_url";
    private static final long SUNRISE = 1700000000L;

    private static HttpServer server;
    private static volatile String lastQuery;

    private WeatherServer() {
    }

    /**
     * Starts answering with these values (stopping any earlier server), points the weather_url
     * setting at it (system property) and returns the base URL.
     */
    public static synchronized String start(double tempKelvin, int cloudsPercent, long daylightSeconds) {
        stop();
        lastQuery = null;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Every request here gets the same body, whatever its path, lat, lon or appid, with a
        // fixed sunrise; the real service answers per location and time and refuses a request
        // whose key it does not accept.
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            lastQuery = query;
            String body = String.format(Locale.US,
                    "{\"main\":{\"temp\":%s},"
                            + "\"clouds\":{\"all\":%d},\"sys\":{\"sunrise\":%d,\"sunset\":%d},\"cod\":200}",
                    tempKelvin, cloudsPercent, SUNRISE, SUNRISE + daylightSeconds);
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/data/2.5/weather";
        System.setProperty(PROPERTY, url);
        return url;
    }

    /** The query string of the latest request, or null when none came. */
    public static String lastQuery() {
        return lastQuery;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        System.clearProperty(PROPERTY);
    }
}
