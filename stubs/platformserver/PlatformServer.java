// Stand-in for the platform's server (account login and the in-app ad routes): a small HTTP
// server on 127.0.0.1 that answers from a JSON data file (platform-data.json beside this file by
// default) and keeps the logs that it receives so a run can read them.
package platformserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlatformServer {
    public static final File DEFAULT_DATA = new File("stubs/platformserver/platform-data.json");

    private final HttpServer server;
    private final JSONObject data;
    private final List<String> logs = Collections.synchronizedList(new ArrayList<>());

    private PlatformServer(JSONObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static PlatformServer start(File dataFile) throws Exception {
        return new PlatformServer(new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)));
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The logs received so far: "path Game-User-Info body" each. */
    public List<String> logs() {
        return new ArrayList<>(logs);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            if (path.equals("/v1/auth/login")) {
                login(exchange, new JSONObject(body).optString("auth_type"));
            } else if (path.equals("/v2/ad-networks")) {
                answer(exchange, 200, data.getJSONObject("ad_networks"));
            } else if (path.equals("/v2.1/ads")) {
                JSONObject ad = data.getJSONObject("ads").optJSONObject(query(exchange, "ad_unit_id"));
                if (ad != null) {
                    answer(exchange, 200, ad);
                } else {
                    error(exchange, 404, -5001, "Not Found Ad Unit");
                }
            } else if (path.startsWith("/v2/logs/")) {
                logs.add(path + " " + exchange.getRequestHeaders().getFirst("Game-User-Info") + " " + body);
                answer(exchange, 200, new JSONObject());
            } else {
                error(exchange, 404, -1, "Not Found");
            }
        } catch (Exception e) {
            error(exchange, 400, -2, String.valueOf(e.getMessage()));
        }
    }

    // The account that has this sign-in among its services answers with all its services.
    private void login(HttpExchange exchange, String authType) throws Exception {
        JSONArray accounts = data.getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONArray services = accounts.getJSONObject(i).getJSONArray("services");
            for (int j = 0; j < services.length(); j++) {
                if (services.getString(j).equals(authType)) {
                    JSONArray linked = new JSONArray();
                    for (int k = 0; k < services.length(); k++) {
                        linked.put(new JSONObject().put("service_type", services.getString(k)));
                    }
                    answer(exchange, 200, new JSONObject().put("services", linked));
                    return;
                }
            }
        }
        error(exchange, 400, -151, "No account is linked to this " + authType + " ID");
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] parts = pair.split("=", 2);
                if (parts[0].equals(name) && parts.length == 2) {
                    return URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
                }
            }
        }
        return "";
    }

    private static void error(HttpExchange exchange, int status, int serviceCode, String message) throws IOException {
        try {
            answer(exchange, status, new JSONObject().put("error",
                    new JSONObject().put("service_code", serviceCode).put("message", message)));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    private static void answer(HttpExchange exchange, int status, JSONObject json) throws IOException {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
