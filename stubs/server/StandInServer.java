/*
 * Stand-in for the two servers that the app talks to and that can't be had here:
 *  - the company's server (http://api.example and http://app-server.example): login, vehicle,
 *    route, trip records, today's CSCs, the app version, staff locations and push tokens;
 *  - the image host (Cloudinary's upload API, POST /v1_1/<cloud>/image/upload).
 * It answers from a data file of users, vehicles, routes, CSCs by date and the version number, and
 * keeps what it is sent (trips, stops, end readings, uploaded images, locations, tokens) in memory.
 * The app's hosts reach it through the JVM's http.proxyHost/http.proxyPort setting; the image
 * host through the Cloudinary instance's upload prefix.
 *
 * Run: java -cp <org.robolectric android-all jar> stubs/server/StandInServer.java PORT DATA_FILE
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {
    private static final String LOGIN_FAILURE = "[{\"status\":\"Failure\",\"Response\":\"Username & Passowrd is incorrect\"}]";

    private final HttpServer server;
    private final JSONObject data;
    public final List<JSONObject> trips = new ArrayList<>();
    public final List<JSONObject> locations = new ArrayList<>();
    public final List<JSONObject> tokens = new ArrayList<>();
    public final Map<String, byte[]> images = new HashMap<>();

    public StandInServer(int port, JSONObject data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws Exception {
        String text = new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8);
        new StandInServer(Integer.parseInt(args[0]), new JSONObject(text));
        System.out.println("Stand-in server on 127.0.0.1:" + args[0]);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        String reply;
        try {
            // Cloudinary's upload API refuses a request without a valid signature or an unsigned
            // upload preset, but this stub stores any multipart file it is sent and ignores
            // api_key, timestamp and signature fields.
            if (path.matches("/v1_1/[^/]+/image/upload")) {
                reply = upload(exchange, body).toString();
            } else if (exchange.getRequestMethod().equals("GET") && images.containsKey(path)) {
                send(exchange, 200, images.get(path));
                return;
            } else if (path.endsWith("_version.php") || path.endsWith("_version.api.php")) {
                reply = new JSONArray().put(new JSONObject().put("version", data.getString("version"))).toString();
            } else {
                JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
                switch (path) {
                    case "/api/loadcaro_login.php":
                        reply = login(request);
                        break;
                    case "/api/loadcaro_todaycsc.php":
                        reply = todayCsc(request.optString("today"));
                        break;
                    case "/api/loadcaro_store_location.php":
                        locations.add(request);
                        reply = status("Success", "Location stored");
                        break;
                    case "/api/loadcaro_token_store.php":
                        tokens.add(request);
                        reply = status("Success", "Token stored");
                        break;
                    default:
                        send(exchange, 404, new byte[0]);
                        return;
                }
            }
        } catch (JSONException e) {
            send(exchange, 400, e.getMessage().getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, reply.getBytes(StandardCharsets.UTF_8));
    }

    /** The login endpoint also carries the vehicle, route and trip requests, told apart by "type". */
    private String login(JSONObject request) throws JSONException {
        String type = request.optString("type");
        switch (type) {
            case "":
                for (JSONObject user : list("users")) {
                    if (user.getString("mobile").equals(request.optString("mobile"))
                            && user.getString("password").equals(request.optString("password"))) {
                        return response(new JSONObject().put("id", user.get("id")).put("name", user.get("name"))
                                .put("mobile", user.get("mobile")).put("utype", user.get("utype")));
                    }
                }
                return LOGIN_FAILURE;
            case "Vehicle info":
                JSONObject user = find(list("users"), request.optString("id"));
                JSONObject vehicle = user == null ? null : find(list("vehicles"), user.getString("vehicle"));
                return vehicle == null ? missing("No vehicle") : response(vehicle);
            case "Route info":
                JSONObject route = data.getJSONObject("routes").optJSONObject(request.optString("id"));
                return route == null ? missing("No route") : response(route);
            case "Insert":
                JSONObject trip = new JSONObject().put("id", String.valueOf(trips.size() + 1))
                        .put("vid", request.opt("vid")).put("start", request.opt("start"))
                        .put("startkm", request.opt("startkm")).put("simage", request.opt("simage"))
                        .put("via", new JSONArray());
                trips.add(trip);
                return response(trip.getString("id"));
            case "Update":
            case "End Km":
                JSONObject recorded = trip(request.optString("lastid"));
                if (recorded == null) {
                    return missing("No trip");
                }
                if (type.equals("Update")) {
                    recorded.getJSONArray("via").put(request.opt("via"));
                } else {
                    recorded.put("end", request.opt("end")).put("endkm", request.opt("endkm")).put("eimage", request.opt("eimage"));
                }
                return response(recorded.getString("id"));
            default:
                return missing("Unknown type");
        }
    }

    private String todayCsc(String today) throws JSONException {
        JSONArray cscs = data.getJSONObject("cscs").optJSONArray(today);
        JSONObject reply = cscs == null ? new JSONObject().put("status", "Failure").put("Response", "No CSC for " + today)
                : new JSONObject().put("status", "Success").put("Response", cscs);
        return new JSONArray().put(reply).toString();
    }

    private JSONObject upload(HttpExchange exchange, byte[] body) throws JSONException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundaryValue = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        byte[] boundary = ("--" + boundaryValue).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new HashMap<>();
        byte[] file = null;
        String fileName = "";
        for (int start = indexOf(body, boundary, 0); start >= 0; ) {
            int next = indexOf(body, boundary, start + boundary.length);
            if (next < 0) {
                break;
            }
            String part = new String(body, start + boundary.length, next - start - boundary.length, StandardCharsets.ISO_8859_1);
            int split = part.indexOf("\r\n\r\n");
            String headers = part.substring(0, split);
            String name = headers.replaceAll("(?s).*; name=\"([^\"]*)\".*", "$1");
            String value = part.substring(split + 4, part.length() - 2);
            if (headers.contains("filename=\"")) {
                fileName = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                file = value.getBytes(StandardCharsets.ISO_8859_1);
            } else {
                fields.put(name, value);
            }
            start = next;
        }
        // Cloudinary gives a random public_id when none is sent, while this stub numbers them
        // upload1, upload2 and so on, from the count of images it holds.
        String publicId = fields.containsKey("public_id") ? fields.get("public_id") : "upload" + (images.size() + 1);
        String format = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.') + 1) : "jpg";
        String path = exchange.getRequestURI().getPath().replace("/v1_1", "") + "/" + publicId + "." + format;
        images.put(path, file);
        // Cloudinary's secure_url is an https link, but this stub returns plain http on the
        // request's Host header.
        return new JSONObject().put("public_id", publicId).put("format", format)
                .put("secure_url", "http://" + exchange.getRequestHeaders().getFirst("Host") + path);
    }

    public JSONObject trip(String id) throws JSONException {
        return find(trips, id);
    }

    private static JSONObject find(List<JSONObject> rows, String id) throws JSONException {
        for (JSONObject row : rows) {
            if (row.getString("id").equals(id)) {
                return row;
            }
        }
        return null;
    }

    private List<JSONObject> list(String table) throws JSONException {
        JSONArray rows = data.getJSONArray(table);
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            list.add(rows.getJSONObject(i));
        }
        return list;
    }

    private static String response(Object value) throws JSONException {
        return new JSONObject().put("Response", value).toString();
    }

    private static String missing(String message) throws JSONException {
        return new JSONObject().put("status", "Failure").put("message", message).toString();
    }

    private static String status(String status, String message) throws JSONException {
        return new JSONArray().put(new JSONObject().put("Status", status).put("Response", message)).toString();
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = from; i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
