// Replaces the app's own API server (the host behind code.network.api.Api), which can't be reached
// from this build. A local replacement written for this build, on NanoHTTPD: it listens on
// 127.0.0.1 only and computes every answer from a data folder (stubs/apiserver-data):
//   config.json        the app configuration (AppParams: interstitial_ads, retention_notification,
//                      update, ads_data)
//   index.json         {"categories": [{category_id, name, position}], "tags": [{tag_id, name}],
//                      "images": [{image_id, file, name, category_id, tags: [tag ids], author,
//                      license_url, create_date (unix s), download_count, comments}]}
//   images/<file>      the image files; thumbs/<file> their thumbnails (the image itself if absent)
// Endpoints (GET), answering the bare JSON payload (the client wraps it into ApiResponse.data):
//   app-configuration                  config.json
//   app-configuration/retention_notif  its "retention_notification" object
//   image-category?per-page&page       categories by position, with image_count and url_preview
//   image?per-page&page&sort&random&search[query|category_id|tag_id|tagIds|imageIds]
//                                      images, with X-Pagination-* headers
//   image/push-download/{id}           counts a download of the image (kept while the server runs)
//   files/images/<file>, files/thumbs/<file>   the image bytes
// Each image's hash (lower-case hex MD5), size, width and height are read from its file per request.
// Errors answer {"name", "message", "code", "status"}, which the client reads as an ApiResponse.
package stubs.apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import fi.iki.elonen.NanoHTTPD;

public class ApiServer extends NanoHTTPD {

    public static final String HOST = "127.0.0.1";
    private static final String MIME_JSON = "application/json; charset=UTF-8";
    private static final int DEFAULT_PER_PAGE = 20;
    private static final int MAX_PER_PAGE = 50;

    private final File dataDir;
    private final Gson gson = new Gson();
    /** Downloads counted by image/push-download since start, added to index.json's counts. */
    private final Map<Long, Integer> downloads = new ConcurrentHashMap<>();

    /** A server over dataDir on 127.0.0.1:port (0 = any free port; see getListeningPort after start). */
    public ApiServer(File dataDir, int port) {
        super(HOST, port);
        this.dataDir = dataDir;
    }

    /** Starts a server over dataDir on port (0 = any free port) as a daemon; see getBaseUrl(). */
    public static ApiServer start(File dataDir, int port) throws IOException {
        ApiServer server = new ApiServer(dataDir, port);
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        return server;
    }

    /** The base URL for the client (the system property api.base.url), ending with "/". */
    public String getBaseUrl() {
        return "http://" + HOST + ":" + getListeningPort() + "/";
    }

    @Override
    public Response serve(IHTTPSession session) {
        String path = session.getUri().replaceAll("^/+|/+$", "");
        Map<String, List<String>> params = session.getParameters();
        try {
            String host = session.getHeaders().get("host");
            String base = host != null && !host.isEmpty() ? "http://" + host + "/" : getBaseUrl();
            if (path.equals("app-configuration")) {
                return json(Response.Status.OK, readJson("config.json"));
            }
            if (path.equals("app-configuration/retention_notif")) {
                JsonElement retention = readJson("config.json").getAsJsonObject().get("retention_notification");
                return retention != null ? json(Response.Status.OK, retention) : notFound("No retention notification.");
            }
            if (path.equals("image-category")) {
                return categories(params, base);
            }
            if (path.equals("image")) {
                return images(params, base);
            }
            if (path.startsWith("image/push-download/")) {
                return pushDownload(path.substring("image/push-download/".length()));
            }
            String[] parts = path.split("/", 3);
            if (parts.length == 3 && parts[0].equals("files") && (parts[1].equals("images") || parts[1].equals("thumbs"))) {
                return file(parts[1], parts[2]);
            }
            return notFound("Page not found.");
        } catch (Exception e) {
            return error(Response.Status.INTERNAL_ERROR, "Internal Server Error", String.valueOf(e));
        }
    }

    private Response categories(Map<String, List<String>> params, String base) throws IOException {
        JsonObject index = readJson("index.json").getAsJsonObject();
        JsonArray images = index.getAsJsonArray("images");
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : index.getAsJsonArray("categories")) {
            JsonObject category = element.getAsJsonObject();
            long id = category.get("category_id").getAsLong();
            int count = 0;
            JsonObject newest = null;
            for (JsonElement image : images) {
                JsonObject item = image.getAsJsonObject();
                if (item.has("category_id") && item.get("category_id").getAsLong() == id) {
                    count++;
                    if (newest == null || item.get("create_date").getAsLong() > newest.get("create_date").getAsLong()) {
                        newest = item;
                    }
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("category_id", id);
            out.addProperty("name", category.get("name").getAsString());
            out.addProperty("url_preview", newest != null ? fileUrl(base, "thumbs", newest.get("file").getAsString()) : "");
            out.addProperty("image_count", count);
            out.addProperty("position", category.has("position") ? category.get("position").getAsInt() : 0);
            result.add(out);
        }
        result.sort(Comparator.comparingInt((JsonObject c) -> c.get("position").getAsInt())
                .thenComparingLong(c -> c.get("category_id").getAsLong()));
        return page(result, params);
    }

    private Response images(Map<String, List<String>> params, String base) throws IOException {
        JsonObject index = readJson("index.json").getAsJsonObject();
        Map<Long, String> tagNames = new HashMap<>();
        for (JsonElement tag : index.getAsJsonArray("tags")) {
            tagNames.put(tag.getAsJsonObject().get("tag_id").getAsLong(), tag.getAsJsonObject().get("name").getAsString());
        }
        Map<Long, String> categoryNames = new HashMap<>();
        for (JsonElement category : index.getAsJsonArray("categories")) {
            categoryNames.put(category.getAsJsonObject().get("category_id").getAsLong(), category.getAsJsonObject().get("name").getAsString());
        }

        String query = param(params, "search[query]");
        String categoryId = param(params, "search[category_id]");
        List<Long> tagIds = idList(param(params, "search[tagIds]"));
        String tagId = param(params, "search[tag_id]");
        if (tagId != null) tagIds.addAll(idList(tagId));
        String imageIdsParam = param(params, "search[imageIds]");
        List<Long> imageIds = idList(imageIdsParam);

        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : index.getAsJsonArray("images")) {
            JsonObject item = element.getAsJsonObject();
            long id = item.get("image_id").getAsLong();
            long category = item.has("category_id") ? item.get("category_id").getAsLong() : -1;
            List<Long> tags = new ArrayList<>();
            if (item.has("tags")) for (JsonElement t : item.getAsJsonArray("tags")) tags.add(t.getAsLong());

            if (categoryId != null && !categoryId.isEmpty() && !String.valueOf(category).equals(categoryId.trim())) continue;
            if ((imageIdsParam != null || !imageIds.isEmpty()) && !imageIds.contains(id)) continue;
            if (!tagIds.isEmpty() && Collections.disjoint(tagIds, tags)) continue;
            if (query != null && !query.trim().isEmpty()) {
                StringBuilder text = new StringBuilder(item.get("name").getAsString()).append(' ')
                        .append(string(item, "author")).append(' ').append(categoryNames.getOrDefault(category, ""));
                for (Long t : tags) text.append(' ').append(tagNames.getOrDefault(t, ""));
                String haystack = text.toString().toLowerCase(Locale.ROOT);
                boolean all = true;
                for (String word : query.trim().toLowerCase(Locale.ROOT).split("\\s+")) {
                    if (!haystack.contains(word)) all = false;
                }
                if (!all) continue;
            }

            File file = new File(dataDir, "images/" + item.get("file").getAsString());
            if (!file.isFile()) continue;
            byte[] bytes = Files.readAllBytes(file.toPath());
            int[] dimensions = dimensions(bytes);
            String name = file.getName();
            String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";

            JsonObject out = new JsonObject();
            out.addProperty("image_id", id);
            out.addProperty("width", dimensions[0]);
            out.addProperty("height", dimensions[1]);
            out.addProperty("name", item.get("name").getAsString());
            out.addProperty("orginal_name", name);
            out.addProperty("hash", md5(bytes));
            out.addProperty("comments", string(item, "comments"));
            out.addProperty("ext", ext);
            out.addProperty("type", getMimeTypeForFile(name));
            out.addProperty("download_count", (item.has("download_count") ? item.get("download_count").getAsInt() : 0) + downloads.getOrDefault(id, 0));
            out.addProperty("size", (long) bytes.length);
            out.addProperty("create_date", item.has("create_date") ? item.get("create_date").getAsLong() : 0L);
            out.addProperty("history_data", 0L);
            out.addProperty("author", string(item, "author"));
            out.addProperty("license_url", string(item, "license_url"));
            out.addProperty("img", fileUrl(base, "images", name));
            out.addProperty("img_thumb", fileUrl(base, "thumbs", name));
            JsonArray tagArray = new JsonArray();
            for (Long t : tags) {
                JsonObject tag = new JsonObject();
                tag.addProperty("tag_id", t);
                tag.addProperty("name", tagNames.getOrDefault(t, ""));
                tagArray.add(tag);
            }
            out.add("tags", tagArray);
            out.addProperty("favorite", false);
            found.add(out);
        }

        // Without a sort the order is by image_id; "-field" sorts descending, "random" shuffles
        // (with the "random" seed, the same order on every page).
        String sort = param(params, "sort");
        found.sort(Comparator.comparingLong(o -> o.get("image_id").getAsLong()));
        if ("random".equals(sort)) {
            String seed = param(params, "random");
            Collections.shuffle(found, seed != null && seed.trim().matches("-?\\d+") ? new Random(Long.parseLong(seed.trim())) : new Random());
        } else if (sort != null && !sort.isEmpty()) {
            boolean desc = sort.startsWith("-");
            String field = desc ? sort.substring(1) : sort;
            if (field.equals("create_date") || field.equals("download_count") || field.equals("image_id") || field.equals("size")) {
                Comparator<JsonObject> order = Comparator.comparingLong(o -> o.get(field).getAsLong());
                found.sort(desc ? order.reversed() : order);
            } else if (field.equals("name")) {
                Comparator<JsonObject> order = Comparator.comparing(o -> o.get("name").getAsString().toLowerCase(Locale.ROOT));
                found.sort(desc ? order.reversed() : order);
            }
        }
        return page(found, params);
    }

    private Response pushDownload(String idText) {
        long id;
        try {
            id = Long.parseLong(idText);
        } catch (NumberFormatException e) {
            return notFound("Image not found.");
        }
        try {
            for (JsonElement element : readJson("index.json").getAsJsonObject().getAsJsonArray("images")) {
                JsonObject item = element.getAsJsonObject();
                if (item.get("image_id").getAsLong() == id) {
                    int count = downloads.merge(id, 1, Integer::sum);
                    JsonObject out = new JsonObject();
                    out.addProperty("image_id", id);
                    out.addProperty("download_count", (item.has("download_count") ? item.get("download_count").getAsInt() : 0) + count);
                    return json(Response.Status.OK, out);
                }
            }
        } catch (IOException e) {
            return error(Response.Status.INTERNAL_ERROR, "Internal Server Error", String.valueOf(e));
        }
        return notFound("Image not found.");
    }

    /** Serves images/<name> or thumbs/<name> (thumbs fall back to the image); only files named in index.json. */
    private Response file(String folder, String name) throws IOException {
        boolean known = false;
        for (JsonElement element : readJson("index.json").getAsJsonObject().getAsJsonArray("images")) {
            if (element.getAsJsonObject().get("file").getAsString().equals(name)) known = true;
        }
        File file = new File(dataDir, folder + "/" + name);
        if (!file.isFile()) file = new File(dataDir, "images/" + name);
        if (!known || !file.isFile()) return notFound("File not found.");
        byte[] bytes = Files.readAllBytes(file.toPath());
        return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(name), new ByteArrayInputStream(bytes), bytes.length);
    }

    /** One page of items, with the X-Pagination-* headers; a page past the end is an empty array. */
    private Response page(List<JsonObject> items, Map<String, List<String>> params) {
        int perPage = Math.max(1, Math.min(MAX_PER_PAGE, intParam(params, "per-page", DEFAULT_PER_PAGE)));
        int page = Math.max(1, intParam(params, "page", 1));
        int pageCount = Math.max(1, (items.size() + perPage - 1) / perPage);
        JsonArray array = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(items.size(), page * perPage); i++) {
            array.add(items.get(i));
        }
        Response response = json(Response.Status.OK, array);
        response.addHeader("X-Pagination-Total-Count", String.valueOf(items.size()));
        response.addHeader("X-Pagination-Page-Count", String.valueOf(pageCount));
        response.addHeader("X-Pagination-Current-Page", String.valueOf(page));
        response.addHeader("X-Pagination-Per-Page", String.valueOf(perPage));
        return response;
    }

    private JsonElement readJson(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    private Response json(Response.IStatus status, JsonElement body) {
        return newFixedLengthResponse(status, MIME_JSON, gson.toJson(body));
    }

    private Response notFound(String message) {
        return error(Response.Status.NOT_FOUND, "Not Found", message);
    }

    private Response error(Response.Status status, String name, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        body.addProperty("message", message);
        body.addProperty("code", 0);
        body.addProperty("status", status.getRequestStatus());
        return json(status, body);
    }

    private static String param(Map<String, List<String>> params, String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static int intParam(Map<String, List<String>> params, String name, int fallback) {
        String value = param(params, name);
        try {
            return value == null ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** "[3,7]", "3,7" or "3" -> [3, 7]; parts that are not numbers (e.g. "null") are skipped. */
    private static List<Long> idList(String value) {
        List<Long> result = new ArrayList<>();
        if (value == null) return result;
        for (String part : value.replace("[", "").replace("]", "").split(",")) {
            if (part.trim().matches("-?\\d+")) result.add(Long.parseLong(part.trim()));
        }
        return result;
    }

    private static String string(JsonObject item, String key) {
        return item.has(key) && !item.get(key).isJsonNull() ? item.get(key).getAsString() : "";
    }

    private static String fileUrl(String base, String folder, String name) throws IOException {
        return base + "files/" + folder + "/" + URLEncoder.encode(name, "UTF-8").replace("+", "%20");
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** {width, height} from a PNG's IHDR or a JPEG's SOF segment; {0, 0} for anything else. */
    private static int[] dimensions(byte[] b) {
        if (b.length >= 24 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            return new int[]{int32(b, 16), int32(b, 20)};
        }
        if (b.length >= 4 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) {
            int i = 2;
            while (i + 9 < b.length && (b[i] & 0xff) == 0xff) {
                int marker = b[i + 1] & 0xff;
                if (marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc) {
                    return new int[]{int16(b, i + 7), int16(b, i + 5)};
                }
                i += 2 + int16(b, i + 2);
            }
        }
        return new int[]{0, 0};
    }

    private static int int16(byte[] b, int i) {
        return ((b[i] & 0xff) << 8) | (b[i + 1] & 0xff);
    }

    private static int int32(byte[] b, int i) {
        return (int16(b, i) << 16) | int16(b, i + 2);
    }
}
