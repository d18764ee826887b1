/*
 * Stand-in for the Syvonex backend that com.syvonex.clipping, com.syvonex.tagging and the
 * TimeStampService call (clips, section export, tags, sections, timestamp conversions): a small
 * HTTP server on 127.0.0.1 that keeps what it is sent, per X-projectid, and answers from it in the
 * JSON shapes of the services' DTOs. Requests without an Authorization header get 401.
 * Point the services at it with the system property syvonex.baseUrl=http://127.0.0.1:<port>/.
 *
 * Run: java -cp <classpath> com.syvonex.backend.Backend <port> [media folder]
 * GET /media/<file> serves files from the media folder. A stream's start time (Unix ms) is
 * registered with registerStream(...) or by <media folder>/streams.json:
 * [{"eventId":"e1","streamName":"hd","videoType":"live","startTime":1700000000000}, ...].
 * A clip is cut from its source url when that is a media playlist under /media/ (its segments,
 * and its init segment when it names one): on the next request it is "created" with an m3u8 URL
 * (or "failed"), and convert adds the mp4 URL.
 */
package com.syvonex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class Backend {

    /** What one project (X-projectid) holds. */
    private static final class Project {
        final Map<String, JsonObject> clips = new LinkedHashMap<>();
        final Map<String, String> clipSources = new HashMap<>();
        final Map<String, List<String>> clipSegments = new HashMap<>();
        final Map<String, JsonObject> tags = new LinkedHashMap<>();
        final Map<String, JsonObject> sections = new LinkedHashMap<>();
        final List<JsonObject> exports = new ArrayList<>();
    }

    /** An answer in the error shape. */
    private static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final HttpServer server;
    private final File media;
    private final Map<String, Project> projects = new HashMap<>();
    private final Map<String, Long> streamStarts = new HashMap<>();
    private long nextId;

    private Backend(int port, File media) throws IOException {
        this.media = media;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        File streams = media == null ? null : new File(media, "streams.json");
        if (streams != null && streams.isFile()) {
            for (JsonElement e : JsonParser.parseString(Files.readString(streams.toPath())).getAsJsonArray()) {
                JsonObject s = e.getAsJsonObject();
                registerStream(str(s, "eventId"), str(s, "streamName"), str(s, "videoType"), s.get("startTime").getAsLong());
            }
        }
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. media may be null. */
    public static Backend start(int port, File media) throws IOException {
        Backend backend = new Backend(port, media);
        backend.server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The value for the syvonex.baseUrl property. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Registers when a stream's PTS 0 was, in Unix milliseconds. */
    public synchronized void registerStream(String eventId, String streamName, String videoType, long startMillis) {
        streamStarts.put(eventId + "/" + streamName + "/" + videoType, startMillis);
    }

    public static void main(String[] args) throws IOException {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? new File(args[1]) : null);
        System.out.println("Backend on " + backend.baseUrl() + " (-Dsyvonex.baseUrl=" + backend.baseUrl() + ")");
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        System.out.println("backend: " + exchange.getRequestMethod() + " " + exchange.getRequestURI());
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/media/")) {
                serveMedia(exchange, path.substring("/media/".length()));
                return;
            }
            String token = exchange.getRequestHeaders().getFirst("Authorization");
            if (token == null || token.isEmpty()) throw new Fail(401, "No session");
            String projectId = String.valueOf(exchange.getRequestHeaders().getFirst("X-projectid"));
            Project project = projects.computeIfAbsent(projectId, k -> new Project());
            byte[] raw = exchange.getRequestBody().readAllBytes();
            JsonObject body = raw.length == 0 ? new JsonObject() : JsonParser.parseString(new String(raw, StandardCharsets.UTF_8)).getAsJsonObject();
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/media/";
            JsonElement data = route(exchange.getRequestMethod(), path, query(exchange.getRequestURI().getRawQuery()), body, project, base);
            reply(exchange, data == null ? 204 : 200, data == null ? null : wrap(data));
        } catch (Fail fail) {
            reply(exchange, fail.status, error(fail.status, fail.getMessage()));
        } catch (RuntimeException bad) {
            reply(exchange, 400, error(400, "Bad request: " + bad));
        }
    }

    private JsonElement route(String method, String path, Map<String, List<String>> q, JsonObject body, Project project, String base) {
        List<String> parts = new ArrayList<>(Arrays.asList(path.substring(1).split("/")));
        String id = parts.size() > 2 ? parts.get(2) : null;
        if (id != null && parts.get(0).equals("v1") && !id.equals("clip") && !id.equals("export")) parts.set(2, "{id}");
        switch (method + " " + String.join("/", parts)) {
            case "POST v1/clips/clip": return createClip(project, body);
            case "GET v1/clips": return listClips(project, q, base);
            case "GET v1/clips/{id}": settleClips(project, base); return find(project.clips, id, "clip");
            case "PATCH v1/clips/{id}": settleClips(project, base); find(project.clips, id, "clip").addProperty("name", need(body, "name")); return project.clips.get(id);
            case "DELETE v1/clips/{id}": find(project.clips, id, "clip"); return project.clips.remove(id);
            case "PATCH v1/clips/{id}/convert": settleClips(project, base); convert(project, id, base); return null;
            case "POST v1/sections/export": return exportSections(project, body);
            case "POST v1/tags": return store(project.tags, null, tag(body, true));
            case "PATCH v1/tags/{id}": return store(project.tags, find(project.tags, id, "tag"), tag(body, false));
            case "POST v1/sections": return store(project.sections, null, section(body, true));
            case "PATCH v1/sections/{id}": return store(project.sections, find(project.sections, id, "section"), section(body, false));
            case "GET v1/tags/{id}": return view(find(project.tags, id, "tag"), one(q, "streamName"), one(q, "videoType"));
            case "GET v1/sections/{id}": return view(find(project.sections, id, "section"), one(q, "streamName"), one(q, "videoType"));
            case "DELETE v1/tags/{id}": find(project.tags, id, "tag"); return project.tags.remove(id);
            case "DELETE v1/sections/{id}": find(project.sections, id, "section"); return project.sections.remove(id);
            case "GET v1/tags": return list(project.tags, q);
            case "GET v1/sections": return list(project.sections, q);
            case "POST v2/events/tsToPts": {
                long pts = Math.round(needNumber(body, "unixTimestamp") * 1000) - start(need(body, "eventId"), need(body, "streamName"), need(body, "videoType"));
                return pts(pts, "The time is before the stream's start");
            }
            case "POST v2/events/ptsToTargetStreamPts": {
                String event = need(body, "eventId"), type = need(body, "videoType");
                long pts = start(event, need(body, "fromStreamName"), type) + (long) needNumber(body, "pts") - start(event, need(body, "toStreamName"), type);
                return pts(pts, "The time is before the target stream's start");
            }
            default: throw new Fail(404, "No route " + method + " " + path);
        }
    }

    // region clips

    private JsonObject createClip(Project project, JsonObject body) {
        double startTime = needNumber(body, "startTime"), endTime = needNumber(body, "endTime");
        if (startTime < 0 || endTime < startTime) throw new Fail(400, "The time range is not valid");
        JsonObject clip = new JsonObject();
        clip.addProperty("id", "clip-" + (++nextId));
        clip.addProperty("name", need(body, "name"));
        clip.addProperty("targetId", need(body, "targetId"));
        clip.addProperty("streamName", need(body, "streamName"));
        clip.addProperty("status", "creating");
        clip.addProperty("createdAt", now());
        JsonObject duration = new JsonObject();
        duration.addProperty("startTime", (long) startTime);
        duration.addProperty("endTime", (long) endTime);
        clip.add("duration", duration);
        project.clipSources.put(clip.get("id").getAsString(), need(body, "url"));
        project.clips.put(clip.get("id").getAsString(), clip);
        return clip;
    }

    /** Finishes the clips still being created: cut from their source playlist, or failed. */
    private void settleClips(Project project, String base) {
        for (JsonObject clip : project.clips.values()) {
            if (!"creating".equals(str(clip, "status"))) continue;
            String id = str(clip, "id");
            JsonObject duration = clip.getAsJsonObject("duration");
            List<String> segments = cut(project.clipSources.get(id), duration.get("startTime").getAsDouble(), duration.get("endTime").getAsDouble());
            clip.addProperty("status", segments.isEmpty() ? "failed" : "created");
            if (segments.isEmpty()) continue;
            project.clipSegments.put(id, segments);
            JsonObject urls = new JsonObject();
            urls.add("m3u8", media(base + "clips/" + id + ".m3u8"));
            clip.add("urls", urls);
        }
    }

    private void convert(Project project, String id, String base) {
        JsonObject clip = find(project.clips, id, "clip");
        if (!"created".equals(str(clip, "status"))) throw new Fail(400, "The clip " + id + " is not created");
        clip.getAsJsonObject("urls").add("mp4", media(base + "clips/" + id + ".mp4"));
    }

    private static JsonObject media(String url) {
        JsonObject media = new JsonObject();
        media.addProperty("clip", url);
        return media;
    }

    /**
     * The "#EXTINF:<seconds>," lines and URIs (made absolute) of the source media playlist's
     * segments that overlap [from, to] seconds, after the playlist's init segment ("#EXT-X-MAP")
     * if it names one; empty when the source is not a playlist here.
     */
    private List<String> cut(String source, double from, double to) {
        List<String> segments = new ArrayList<>();
        String map = null;
        double time = 0, length = 0;
        try {
            URI uri = URI.create(source);
            File file = uri.getPath() == null || !uri.getPath().startsWith("/media/") ? null : mediaFile(uri.getPath().substring("/media/".length()));
            if (file == null || !file.isFile()) return segments;
            for (String line : Files.readAllLines(file.toPath())) {
                if (line.startsWith("#EXTINF:")) length = Double.parseDouble(line.substring(8).split(",")[0]);
                if (line.startsWith("#EXT-X-MAP:URI=\"")) map = "#EXT-X-MAP:URI=\"" + uri.resolve(line.split("\"")[1]) + "\"";
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (time < to && time + length > from || time == from) {
                    if (segments.isEmpty() && map != null) segments.add(map);
                    segments.add("#EXTINF:" + length + ",\n" + uri.resolve(line));
                }
                time += length;
            }
        } catch (IOException | RuntimeException unreadable) {
            segments.clear();
        }
        return segments;
    }

    private JsonObject listClips(Project project, Map<String, List<String>> q, String base) {
        settleClips(project, base);
        List<String> statuses = q.getOrDefault("status", Collections.emptyList());
        String search = one(q, "search");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject clip : project.clips.values()) {
            if (!statuses.isEmpty() && !statuses.contains(str(clip, "status"))) continue;
            if (search != null && !str(clip, "name").toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT))) continue;
            found.add(clip);
        }
        return page(sorted(found, one(q, "sort")), number(q, "limit"), number(q, "offset"));
    }

    // endregion

    // region tags and sections

    /** A tag from a create (all required fields) or update (only what is given) body. */
    private JsonObject tag(JsonObject body, boolean create) {
        JsonObject tag = given(body);
        if (create) {
            need(body, "targetId");
            needNumber(body, "leftOffset");
            needNumber(body, "rightOffset");
            if (number(body, "timeTS") == null && number(body, "timePTS") == null) throw new Fail(400, "timeTS or timePTS is required");
        }
        if (tag.has("mode")) tag.add("status", tag.remove("mode"));
        return tag;
    }

    /** A section; its TS times come in Unix milliseconds and are kept, as sent back, in seconds. */
    private JsonObject section(JsonObject body, boolean create) {
        JsonObject section = given(body);
        if (create) {
            need(body, "title");
            need(body, "targetId");
            for (String end : new String[]{"start", "end"}) {
                if (number(body, end + "TimeTS") == null && number(body, end + "TimePTS") == null) throw new Fail(400, end + "TimeTS or " + end + "TimePTS is required");
            }
        }
        for (String key : new String[]{"startTimeTS", "endTimeTS"}) {
            if (section.has(key)) section.addProperty(key, section.get(key).getAsDouble() / 1000.0);
        }
        if (section.has("mode")) section.add("status", section.remove("mode"));
        return section;
    }

    /** Adds a new item, or updates one with the given fields; derives the TS or PTS time it lacks. */
    private JsonObject store(Map<String, JsonObject> items, JsonObject item, JsonObject given) {
        if (item == null) {
            item = new JsonObject();
            item.addProperty("id", "item-" + (++nextId));
            item.addProperty("createdAt", now());
            items.put(str(item, "id"), item);
        }
        for (String prefix : new String[]{"time", "startTime", "endTime"}) {
            if (given.has(prefix + "TS") != given.has(prefix + "PTS")) item.remove(given.has(prefix + "TS") ? prefix + "PTS" : prefix + "TS");
        }
        for (Map.Entry<String, JsonElement> entry : given.entrySet()) item.add(entry.getKey(), entry.getValue());
        Long start = startOrNull(str(item, "targetId"), str(item, "streamName"), str(item, "videoType"));
        for (String prefix : new String[]{"time", "startTime", "endTime"}) {
            Double ts = number(item, prefix + "TS"), pts = number(item, prefix + "PTS");
            if (start == null || ts == null && pts == null) continue;
            if (ts == null) item.addProperty(prefix + "TS", (start + pts) / 1000.0);
            if (pts == null) item.addProperty(prefix + "PTS", Math.round(ts * 1000) - start);
        }
        return item;
    }

    /** The item as seen on another stream: its PTS times come from its TS times and that stream's start. */
    private JsonObject view(JsonObject item, String streamName, String videoType) {
        boolean own = (streamName == null || streamName.equals(str(item, "streamName"))) && (videoType == null || videoType.equals(str(item, "videoType")));
        if (own) return item;
        JsonObject view = item.deepCopy();
        Long start = startOrNull(str(item, "targetId"), streamName, videoType);
        for (String prefix : new String[]{"time", "startTime", "endTime"}) {
            Double ts = number(item, prefix + "TS");
            if (view.has(prefix + "PTS")) view.add(prefix + "PTS", ts == null || start == null ? JsonNull.INSTANCE : new JsonPrimitive(Math.round(ts * 1000) - start));
        }
        return view;
    }

    /** The target's items, with their times for the stream asked for. */
    private JsonObject list(Map<String, JsonObject> items, Map<String, List<String>> q) {
        String targetId = one(q, "targetId");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject item : items.values()) {
            if (targetId == null || targetId.equals(str(item, "targetId"))) found.add(view(item, one(q, "streamName"), one(q, "videoType")));
        }
        return page(found, number(q, "limit"), number(q, "offset"));
    }

    /** Exports the target's sections to the destination; the export is kept, and the page answered. */
    private JsonObject exportSections(Project project, JsonObject body) {
        String targetId = need(body, "targetId"), streamName = need(body, "streamName"), videoType = need(body, "videoType");
        JsonObject destination = body.has("destination") && body.get("destination").isJsonObject() ? body.getAsJsonObject("destination") : null;
        if (destination == null) throw new Fail(400, "destination is required");
        need(destination, "type");
        need(destination, "data");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject section : project.sections.values()) {
            if (targetId.equals(str(section, "targetId"))) found.add(view(section, streamName, videoType));
        }
        JsonObject page = page(sorted(found, str(body, "sort")), number(body, "limit"), number(body, "offset"));
        JsonObject export = body.deepCopy();
        export.add("result", page.get("result"));
        project.exports.add(export);
        return page;
    }

    // endregion

    // region timestamps

    private Long startOrNull(String eventId, String streamName, String videoType) {
        return streamStarts.get(eventId + "/" + streamName + "/" + videoType);
    }

    private long start(String eventId, String streamName, String videoType) {
        Long start = startOrNull(eventId, streamName, videoType);
        if (start == null) throw new Fail(404, "No start time for stream " + eventId + "/" + streamName + "/" + videoType);
        return start;
    }

    private static JsonObject pts(long pts, String early) {
        if (pts < 0) throw new Fail(400, early);
        JsonObject data = new JsonObject();
        data.addProperty("pts", pts);
        return data;
    }

    // endregion

    // region media

    private File mediaFile(String relative) {
        if (media == null) return null;
        File file = new File(media, relative);
        return file.toPath().normalize().startsWith(media.toPath().normalize()) ? file : null;
    }

    private void serveMedia(HttpExchange exchange, String relative) throws IOException {
        byte[] bytes = null;
        String name = relative.startsWith("clips/") ? relative.substring("clips/".length()) : null;
        for (Project project : name == null ? Collections.<Project>emptyList() : projects.values()) {
            List<String> segments = project.clipSegments.get(name.replaceFirst("\\.(m3u8|mp4)$", ""));
            if (segments != null && name.endsWith(".m3u8")) {
                long target = Math.round(Math.ceil(segments.stream().filter(s -> s.startsWith("#EXTINF:")).mapToDouble(s -> Double.parseDouble(s.substring(8, s.indexOf(',')))).max().orElse(1)));
                bytes = ("#EXTM3U\n#EXT-X-PLAYLIST-TYPE:VOD\n#EXT-X-TARGETDURATION:" + target + "\n" + String.join("\n", segments) + "\n#EXT-X-ENDLIST\n").getBytes(StandardCharsets.UTF_8);
            } else if (segments != null && name.endsWith(".mp4")) {
                // The clip's segments joined, after their init segment if any: the file that a download gets.
                ByteArrayOutputStream joined = new ByteArrayOutputStream();
                for (String segment : segments) {
                    String url = segment.startsWith("#EXT-X-MAP:") ? segment.split("\"")[1] : segment.split("\n")[1];
                    joined.write(Files.readAllBytes(mediaFile(URI.create(url).getPath().substring("/media/".length())).toPath()));
                }
                bytes = joined.toByteArray();
            }
        }
        File file = mediaFile(relative);
        if (bytes == null && (file == null || !file.isFile())) throw new Fail(404, "No media " + relative);
        if (bytes == null) bytes = Files.readAllBytes(file.toPath());
        String type = relative.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : relative.endsWith(".mp4") ? "video/mp4" : relative.endsWith(".ts") ? "video/mp2t" : "application/octet-stream";
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // endregion

    // region JSON and HTTP helpers

    private static JsonObject given(JsonObject body) {
        JsonObject given = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
            if (!entry.getValue().isJsonNull()) given.add(entry.getKey(), entry.getValue());
        }
        return given;
    }

    private static JsonObject find(Map<String, JsonObject> items, String id, String what) {
        JsonObject item = items.get(id);
        if (item == null) throw new Fail(404, "No " + what + " with id " + id);
        return item;
    }

    private static List<JsonObject> sorted(List<JsonObject> items, String sort) {
        if ("-createdAt".equals(sort)) Collections.reverse(items);
        else if (sort != null && !sort.equals("createdAt")) throw new Fail(400, "Unknown sort " + sort);
        return items;
    }

    private static JsonObject page(List<JsonObject> items, Double limit, Double offset) {
        int from = offset == null ? 0 : offset.intValue(), count = limit == null ? items.size() : limit.intValue();
        if (from < 0 || count < 0) throw new Fail(400, "limit and offset must not be negative");
        JsonArray result = new JsonArray();
        for (int i = from; i < Math.min(items.size(), from + count); i++) result.add(items.get(i));
        JsonObject page = new JsonObject();
        page.add("result", result);
        page.addProperty("total", items.size());
        return page;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String need(JsonObject o, String key) {
        String value = str(o, key);
        if (value == null || value.isEmpty()) throw new Fail(400, key + " is required");
        return value;
    }

    private static Double number(JsonObject o, String key) {
        String value = str(o, key);
        return value == null ? null : Double.valueOf(value);
    }

    private static double needNumber(JsonObject o, String key) {
        Double value = number(o, key);
        if (value == null) throw new Fail(400, key + " is required");
        return value;
    }

    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.computeIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
                    .add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static String one(Map<String, List<String>> q, String key) {
        List<String> values = q.get(key);
        return values == null ? null : values.get(0);
    }

    private static Double number(Map<String, List<String>> q, String key) {
        String value = one(q, key);
        return value == null ? null : Double.valueOf(value);
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static JsonObject wrap(JsonElement data) {
        JsonObject wrapped = new JsonObject();
        wrapped.add("data", data);
        return wrapped;
    }

    private static JsonObject error(int code, String message) {
        JsonObject data = new JsonObject();
        data.addProperty("message", message);
        data.addProperty("code", code);
        JsonObject detail = new JsonObject();
        detail.addProperty("message", message);
        JsonArray details = new JsonArray();
        details.add(detail);
        data.add("error", details);
        return wrap(data);
    }

    private static void reply(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // endregion
}
