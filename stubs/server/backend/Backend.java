/*
 * Answers requests only when they carry the Basic credentials of the user in data.json, and gives
 * 401 otherwise. Routes are matched on the method plus the path after /api_v1/, and form and
 * multipart bodies are flattened into one map. New points, photos and completed questionnaires
 * share one id counter that starts at 501. A photo is kept only as its byte length, and a new
 * point takes the nearest known address within 200 m, or none.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Credentials;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the app's REST backend, which can't be had here: a MockWebServer on 127.0.0.1 that
 * serves the contract of the app's IApiService from stubs/server/data.json and keeps what the app
 * sends (points, material counts, addresses, photos, times, closed tasks, questionnaires) in the
 * public maps below.
 */
public class Backend extends Dispatcher {
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");

    public final Map<Long, JsonObject> tasks = new LinkedHashMap<>();
    public final Map<Long, JsonObject> points = new HashMap<>();
    public final Map<Long, JsonObject> completed = new HashMap<>();
    private final Map<Long, JsonObject> questionaries = new HashMap<>();
    private final JsonObject user;
    private final JsonArray addresses;
    private final MockWebServer server = new MockWebServer();
    private long lastId = 500;

    public Backend() throws IOException {
        JsonObject data = new JsonParser().parse(new String(
                Files.readAllBytes(Paths.get("stubs/server/data.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        user = data.getAsJsonObject("user");
        addresses = data.getAsJsonArray("addresses");
        for (JsonElement task : data.getAsJsonArray("tasks")) {
            tasks.put(task.getAsJsonObject().get("id").getAsLong(), task.getAsJsonObject());
        }
        for (JsonElement questionary : data.getAsJsonArray("questionaries")) {
            questionaries.put(questionary.getAsJsonObject().get("id").getAsLong(), questionary.getAsJsonObject());
        }
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    /** The base URL of the API, ending in /api_v1/. */
    public String apiUrl() {
        return server.url("/api_v1/").toString();
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        String basic = Credentials.basic(user.get("login").getAsString(), user.get("password").getAsString());
        if (!basic.equals(request.getHeader("Authorization"))) {
            return new MockResponse().setResponseCode(401);
        }
        String route = request.getMethod() + " " + request.getPath().replaceFirst("^/api_v1/?", "");
        Map<String, String> form = parse(request);
        Matcher m;
        if (route.equals("GET ")) {
            JsonObject answer = new JsonObject();
            answer.add("username", user.get("username"));
            return json(200, answer);
        } else if (route.equals("GET tasks/")) {
            JsonArray open = new JsonArray();
            for (JsonObject task : tasks.values()) {
                if (!task.has("closed")) open.add(task);
            }
            return json(200, open);
        } else if ((m = Pattern.compile("(GET|PUT) task/(\\d+)/").matcher(route)).matches()) {
            JsonObject task = tasks.get(Long.valueOf(m.group(2)));
            if (task == null) return new MockResponse().setResponseCode(404);
            if (m.group(1).equals("GET")) return json(200, task);
            for (Map.Entry<String, String> field : form.entrySet()) {
                task.addProperty(field.getKey(), field.getValue());
            }
            return new MockResponse().setResponseCode(200);
        } else if ((m = Pattern.compile("GET questionary/(\\d+)").matcher(route)).matches()) {
            JsonObject questionary = questionaries.get(Long.valueOf(m.group(1)));
            return questionary == null ? new MockResponse().setResponseCode(404) : json(200, questionary);
        } else if (route.equals("POST point/")) {
            if (!tasks.containsKey(Long.valueOf(form.get("task")))) return new MockResponse().setResponseCode(400);
            JsonObject point = new JsonObject();
            point.addProperty("point", ++lastId);
            point.addProperty("task", Long.valueOf(form.get("task")));
            point.addProperty("coord_x", Double.valueOf(form.get("coord_x")));
            point.addProperty("coord_y", Double.valueOf(form.get("coord_y")));
            point.addProperty("address", nearestAddress(point.get("coord_x").getAsDouble(), point.get("coord_y").getAsDouble()));
            point.add("photos", new JsonArray());
            points.put(lastId, point);
            return json(201, point);
        } else if (route.equals("PUT point/confirm/")) {
            JsonObject point = points.get(Long.valueOf(form.get("point")));
            if (point == null) return new MockResponse().setResponseCode(404);
            point.addProperty("address", form.get("address"));
            point.addProperty("confirmed", true);
            return json(200, point);
        } else if ((m = Pattern.compile("PUT point/(\\d+)/").matcher(route)).matches()) {
            JsonObject point = points.get(Long.valueOf(m.group(1)));
            if (point == null) return new MockResponse().setResponseCode(404);
            point.addProperty("count", Integer.valueOf(form.get("count")));
            point.addProperty("comment", form.get("comment"));
            return json(200, point);
        } else if (route.equals("POST photo/")) {
            JsonObject point = points.get(Long.valueOf(form.get("point")));
            if (point == null) return new MockResponse().setResponseCode(400);
            point.getAsJsonArray("photos").add(form.get("photo").length());
            JsonObject photo = new JsonObject();
            photo.addProperty("id", ++lastId);
            photo.add("point", point.get("point"));
            return json(201, photo);
        } else if (route.equals("POST questionary/completed/")) {
            JsonObject questionary = new JsonObject();
            for (Map.Entry<String, String> field : form.entrySet()) {
                questionary.addProperty(field.getKey(), field.getValue());
            }
            questionary.addProperty("id", ++lastId);
            questionary.add("answers", new JsonArray());
            completed.put(lastId, questionary);
            return json(201, questionary);
        } else if (route.equals("POST questionary/completed/answer/")) {
            JsonObject questionary = completed.get(Long.valueOf(form.get("questionary_completed")));
            if (questionary == null) return new MockResponse().setResponseCode(400);
            JsonObject answer = new JsonObject();
            answer.addProperty("questionary_question", Long.valueOf(form.get("questionary_question")));
            answer.addProperty("text", form.get("text"));
            questionary.getAsJsonArray("answers").add(answer);
            return new MockResponse().setResponseCode(201);
        }
        return new MockResponse().setResponseCode(404);
    }

    /** The known address nearest to the position within 200 m, or null. */
    private String nearestAddress(double latitude, double longitude) {
        String nearest = null;
        double best = 200;
        for (JsonElement element : addresses) {
            JsonObject address = element.getAsJsonObject();
            double dLat = Math.toRadians(address.get("lat").getAsDouble() - latitude);
            double dLon = Math.toRadians(address.get("lon").getAsDouble() - longitude);
            double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(latitude))
                    * Math.cos(Math.toRadians(address.get("lat").getAsDouble())) * Math.pow(Math.sin(dLon / 2), 2);
            double meters = 2 * 6371000 * Math.asin(Math.sqrt(a));
            if (meters <= best) {
                best = meters;
                nearest = address.get("address").getAsString();
            }
        }
        return nearest;
    }

    /**
     * The fields of a form or multipart body; a file part gives its bytes as ISO-8859-1 text, so
     * its length is the file's size.
     */
    private static Map<String, String> parse(RecordedRequest request) {
        Map<String, String> fields = new HashMap<>();
        String type = request.getHeader("Content-Type");
        byte[] body = request.getBody().readByteArray();
        if (type == null) return fields;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                String[] nameValue = pair.split("=", 2);
                fields.put(decode(nameValue[0]), nameValue.length > 1 ? decode(nameValue[1]) : "");
            }
        } else if (type.startsWith("multipart/")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
                int headersEnd = part.indexOf("\r\n\r\n");
                Matcher name = NAME.matcher(part);
                if (headersEnd < 0 || !name.find() || name.start() > headersEnd) continue;
                String content = part.substring(headersEnd + 4, part.length() - 2);
                fields.put(name.group(1), part.substring(0, headersEnd).contains("filename=") ? content
                        : new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static MockResponse json(int code, JsonElement body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(body.toString());
    }
}
