package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Part of the server replacement (a stand-in, not the real service): the sticker shop of
 * "/rest/apis/sticker/...". Two categories with one suit each; every sticker is a small PNG of one
 * plain colour. Categories, suits (all or by category, paged by o and l), one suit with its
 * stickers, each user's "mine" (added by POST mine/{id} or by obtain-and-download, removed by
 * DELETE mine/{id}), a suit's zip of its images named by their titles, and each image by its rid.
 */
public class StickerApi {

    /** suit id -> {name, category, colour (RGB)} */
    private final Map<String, Object[]> suits = new LinkedHashMap<>();
    private final Map<String, String> categories = new LinkedHashMap<>();
    /** user id -> ids of the user's suits */
    private final Map<String, Set<String>> mine = new ConcurrentHashMap<>();

    public StickerApi(StubServer server) {
        categories.put("faces", "Faces");
        categories.put("shapes", "Shapes");
        suits.put("suit-red", new Object[] {"Red", "faces", 0xd03030});
        suits.put("suit-blue", new Object[] {"Blue", "shapes", 0x3050d0});
        server.route("GET /rest/apis/sticker/categories", req -> listed("categories", categories()));
        server.route("GET /rest/apis/sticker/suits", req -> listed("suits", suits(null, req)));
        server.route("GET /rest/apis/sticker/suits/*", req -> listed("suits", suits(last(req), req)));
        server.route("GET /rest/apis/sticker/mine", this::mine);
        server.route("POST /rest/apis/sticker/mine/*", req -> mark(req, true));
        server.route("DELETE /rest/apis/sticker/mine/*", req -> mark(req, false));
        server.route("GET /rest/apis/sticker/suit/*", this::suit);
        server.route("GET /rest/apis/sticker/suit/download/*", req -> zip(req, false));
        server.route("GET /rest/apis/sticker/suit/obtain-and-download/*", req -> zip(req, true));
        server.route("GET /rest/apis/sticker/*/image/*", this::image);
    }

    private static String last(StubServer.Request req) {
        return req.path.substring(req.path.lastIndexOf('/') + 1);
    }

    private static JsonObject listed(String key, JsonArray items) {
        JsonObject res = StubServer.ok(items);
        res.add(key, items);
        return res;
    }

    private JsonArray categories() {
        JsonArray out = new JsonArray();
        categories.forEach((id, name) -> {
            JsonObject c = new JsonObject();
            c.addProperty("id", id);
            c.addProperty("name", name);
            out.add(c);
        });
        return out;
    }

    private Set<String> mineOf(StubServer.Request req) {
        return mine.computeIfAbsent(req.user.id, k -> java.util.Collections.synchronizedSet(new LinkedHashSet<>()));
    }

    /** The suit as the app's StickerSuit reads it: its stickers (two, "{id}-1.png" and "{id}-2.png") and zip. */
    private JsonObject suitJson(String id, StubServer.Request req) {
        JsonObject s = new JsonObject();
        s.addProperty("id", id);
        s.addProperty("name", (String) suits.get(id)[0]);
        s.addProperty("desc", suits.get(id)[0] + " stickers");
        s.addProperty("thumbnail", id + "-1");
        s.addProperty("zipResourceId", id + "-zip");
        s.addProperty("zipSize", zipOf(id).length);
        s.addProperty("mine", req.user != null && mineOf(req).contains(id));
        JsonArray stickers = new JsonArray();
        for (int i = 1; i <= 2; i++) {
            JsonObject st = new JsonObject();
            st.addProperty("id", id + "-" + i);
            st.addProperty("suitid", id);
            st.addProperty("title", id + "-" + i + ".png");
            st.addProperty("rid", id + "-" + i);
            JsonArray size = new JsonArray();
            size.add(SIZE);
            size.add(SIZE);
            st.add("s", size);
            stickers.add(st);
        }
        s.add("stickers", stickers);
        return s;
    }

    private JsonArray suits(String category, StubServer.Request req) {
        JsonArray out = new JsonArray();
        int from = Integer.parseInt(req.query.getOrDefault("o", "0"));
        int limit = Integer.parseInt(req.query.getOrDefault("l", "20"));
        int at = 0;
        for (Map.Entry<String, Object[]> s : suits.entrySet()) {
            if ((category == null || category.equals(s.getValue()[1])) && at++ >= from && out.size() < limit) {
                out.add(suitJson(s.getKey(), req));
            }
        }
        return out;
    }

    private JsonElement mine(StubServer.Request req) {
        if (ChatApi.need(req) != null) {
            return ChatApi.need(req);
        }
        JsonArray out = new JsonArray();
        for (String id : mineOf(req).toArray(new String[0])) {
            out.add(suitJson(id, req));
        }
        return listed("suits", out);
    }

    private JsonElement mark(StubServer.Request req, boolean add) {
        if (ChatApi.need(req) != null) {
            return ChatApi.need(req);
        }
        String id = last(req);
        if (!suits.containsKey(id)) {
            return StubServer.error(20404, "No such sticker suit");
        }
        if (add) {
            mineOf(req).add(id);
        } else {
            mineOf(req).remove(id);
        }
        return StubServer.ok(null);
    }

    private JsonElement suit(StubServer.Request req) {
        String id = last(req);
        if (!suits.containsKey(id)) {
            return StubServer.error(20404, "No such sticker suit");
        }
        JsonObject s = suitJson(id, req);
        JsonObject res = StubServer.ok(s);
        res.add("suit", s);
        return res;
    }

    private JsonElement zip(StubServer.Request req, boolean obtain) throws IOException {
        if (ChatApi.need(req) != null) {
            return ChatApi.need(req);
        }
        String id = last(req);
        if (!suits.containsKey(id)) {
            return StubServer.error(20404, "No such sticker suit");
        }
        if (obtain) {
            mineOf(req).add(id);
        }
        return send(req, "application/zip", zipOf(id));
    }

    private JsonElement image(StubServer.Request req) throws IOException {
        String[] seg = req.path.split("/");
        String suit = seg[seg.length - 3];
        String rid = seg[seg.length - 1];
        if (!suits.containsKey(suit) || !rid.startsWith(suit + "-")) {
            return StubServer.error(20404, "No such sticker");
        }
        return send(req, "image/png", png((Integer) suits.get(suit)[2]));
    }

    private static JsonElement send(StubServer.Request req, String type, byte[] data) throws IOException {
        req.exchange.getResponseHeaders().set("Content-Type", type);
        req.exchange.sendResponseHeaders(200, data.length);
        try (OutputStream os = req.exchange.getResponseBody()) {
            os.write(data);
        }
        return null;
    }

    /** The suit's images in a zip, each under its sticker's title. */
    private byte[] zipOf(String id) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bos)) {
            for (int i = 1; i <= 2; i++) {
                zos.putNextEntry(new ZipEntry(id + "-" + i + ".png"));
                zos.write(png((Integer) suits.get(id)[2]));
                zos.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bos.toByteArray();
    }

    private static final int SIZE = 16;

    /** A SIZE x SIZE PNG of one colour. */
    static byte[] png(int rgb) {
        byte[] raw = new byte[SIZE * (1 + SIZE * 3)];
        for (int y = 0, p = 0; y < SIZE; y++) {
            raw[p++] = 0; // no filter
            for (int x = 0; x < SIZE; x++) {
                raw[p++] = (byte) (rgb >> 16);
                raw[p++] = (byte) (rgb >> 8);
                raw[p++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buf = new byte[raw.length + 64];
        byte[] idat = java.util.Arrays.copyOf(buf, deflater.deflate(buf));
        ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(SIZE).putInt(SIZE).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ihdr.array());
        chunk(out, "IDAT", idat);
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(type.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
