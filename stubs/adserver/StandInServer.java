/*
 * Stand-in for the ad servers the SDKs talk to (ad services, not rebuilt): one small HTTP server
 * on localhost. It answers ad requests from the data files beside it, computing each answer from
 * the request, and takes every other GET as a tracking or report ping, printing it.
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

public class StandInServer {

    /** The settings that point the SDKs at this server. */
    public static final String VOICEADS_URL = "voiceads.request_url";
    public static final String GALRIBEX_SERVER = "galribex.server";

    /** Every ping received, as its path and query. */
    public static final List<String> pings = Collections.synchronizedList(new ArrayList<>());

    /** Every ad request received, decoded. */
    public static final List<JSONObject> adRequests = Collections.synchronizedList(new ArrayList<>());

    /** The click point placeholders that the SDK fills in a click URL. */
    private static final String CLICK_POINT = "&dx=IT_CLK_PNT_DOWN_X&dy=IT_CLK_PNT_DOWN_Y&ux=IT_CLK_PNT_UP_X&uy=IT_CLK_PNT_UP_Y";

    private static HttpServer server;
    private static String base;

    /** Starts the server once and points the settings at it; returns its address. */
    public static synchronized String start() throws Exception {
        if (server == null) {
            InetAddress localhost = InetAddress.getByName("localhost");
            server = HttpServer.create(new InetSocketAddress(localhost, 0), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) {
                    StandInServer.handle(exchange);
                }
            });
            server.start();
            base = "http://localhost:" + server.getAddress().getPort();
            System.setProperty(VOICEADS_URL, base + "/voiceads/request");
            System.setProperty(GALRIBEX_SERVER, base);
        }
        return base;
    }

    private static void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            String answer;
            if (path.equals("/voiceads/request")) {
                String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
                JSONObject request = new JSONObject(new String(Base64.getDecoder().decode(body), StandardCharsets.UTF_8));
                adRequests.add(request);
                answer = voiceads(request);
            } else if (path.startsWith("/agent/config/")) {
                answer = galribexConfig(exchange.getRequestURI().getQuery());
            } else {
                String ping = exchange.getRequestURI().toString();
                System.out.println("stand-in server got " + exchange.getRequestMethod() + " " + ping);
                pings.add(ping);
                answer = "ok";
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                exchange.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            exchange.close();
        }
    }

    /** A batch request gets batch_cnt native ads of the ad unit, any other its one HTML ad. */
    private static String voiceads(JSONObject request) throws Exception {
        String unitId = request.optString("adunitid");
        boolean batch = request.has("batch_cnt");
        JSONObject unit = data("voiceads.json").optJSONObject(unitId);
        JSONObject response = new JSONObject();
        if (unit == null || !unit.has(batch ? "native" : "html")) {
            return response.put("rc", 70404).put("info_en", "unknown ad unit " + unitId).toString();
        }
        response.put("rc", 70200).put("info_en", "success");
        String track = base + "/voiceads/track?adunitid=" + unitId;
        if (batch) {
            JSONArray ads = unit.getJSONArray("native");
            JSONArray ma = new JSONArray();
            int count = Integer.parseInt(request.getString("batch_cnt"));
            for (int i = 0; i < count; i++) {
                JSONObject ad = new JSONObject(ads.getJSONObject(i % ads.length()).toString().replace("{host}", base));
                ad.put("impr_url", new JSONArray().put(track + "&event=impr&n=" + i));
                ad.put("click_url", new JSONArray().put(track + "&event=click&n=" + i + CLICK_POINT));
                ma.put(ad);
            }
            return response.put("batch_cnt", count).put("batch_ma", ma).toString();
        }
        String html = unit.getString("html").replace("{host}", base);
        return response.put("adtype", "redirect").put("mat", "html").put("ma_enc", "base64")
                .put("ma", Base64.getEncoder().encodeToString(html.getBytes(StandardCharsets.UTF_8)))
                .put("impr_url", new JSONArray().put(track + "&event=impr"))
                .put("click_url", new JSONArray().put(track + "&event=click" + CLICK_POINT)).toString();
    }

    /** The configurations of the requested keys that the data file knows, {"result":0} for none. */
    private static String galribexConfig(String query) throws Exception {
        JSONObject configs = data("galribex.json");
        JSONObject answer = new JSONObject();
        for (String param : query.split("&")) {
            if (param.startsWith("keys=")) {
                for (String key : param.substring(5).split(",")) {
                    if (configs.has(key)) {
                        answer.put(key, new JSONObject(configs.getJSONObject(key).toString().replace("{host}", base)));
                    }
                }
            }
        }
        return answer.length() == 0 ? "{\"result\":0}" : answer.toString();
    }

    private static JSONObject data(String name) throws Exception {
        try (InputStream in = StandInServer.class.getResourceAsStream(name)) {
            return new JSONObject(new String(read(in), StandardCharsets.UTF_8));
        }
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
