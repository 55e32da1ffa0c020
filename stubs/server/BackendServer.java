// Stands in for the app's backend hosts (api/backend/emoji-api/emoje-server/menu/adcontrol.example, the media hosts, and the base library's app pages and .apk files), reached through the JVM's HTTP proxy setting.
package stubs.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public final class BackendServer implements HttpHandler {
    private static BackendServer running;
    private final HttpServer server;
    private final JSONObject data;
    private final List<JSONObject> published = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private BackendServer(HttpServer server, JSONObject data) {
        this.server = server;
        this.data = data;
    }

    /** Serves dataDir/backend.json on 127.0.0.1:port; returns the running one when already started. */
    public static synchronized BackendServer start(int port, File dataDir) throws IOException {
        if (running != null) return running;
        String json = new String(Files.readAllBytes(new File(dataDir, "backend.json").toPath()), StandardCharsets.UTF_8);
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            http = null; // the port is served already, e.g. by this class in another class loader of this JVM
        }
        running = new BackendServer(http, JSON.parseObject(json, Feature.OrderedField));
        if (http != null) {
            http.createContext("/", running);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            http.start();
        }
        return running;
    }

    public void stop() {
        synchronized (BackendServer.class) {
            if (server != null) server.stop(0);
            if (running == this) running = null;
        }
    }

    /** Usage: BackendServer [port, default 18080] [data folder, default stubs/data] */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port, new File(args.length > 1 ? args[1] : "stubs/data"));
        System.out.println("backend on 127.0.0.1:" + port);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : String.valueOf(ex.getRequestHeaders().getFirst("Host"));
            host = host.replaceFirst(":\\d+$", "");
            Map<String, String> q = query(uri.getRawQuery());
            String json = api(host + uri.getPath(), q, ex);
            if (json != null) {
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = file(uri.getPath());
            if (body == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            else send(ex, 200, type(uri.getPath()), body);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private String api(String route, Map<String, String> q, HttpExchange ex) throws IOException {
        switch (route) {
            case "emoji-api.example/getegpullType.php":
                return answer(true, rows("categories"));
            case "api.example/emoje_controll/getegpullTypeEmoje_V2.php":
            case "api.example/getegpullTypeEmoje.php":
                String type = q.getOrDefault("type", "").replaceAll("^'|'$", "");
                return page(filter(rows("templates"), r -> type.equals(r.getString("type"))), q);
            case "backend.example/get_egpull_ls.php":
            case "api.example/get_egpull_ls.php":
                List<JSONObject> newest = rows("templates");
                newest.sort((a, b) -> b.getString("time").compareTo(a.getString("time")));
                return page(newest, q);
            case "emoje-server.example/emoje_controll/getSearchEgpullEmoje_V2.php":
                String temp = q.getOrDefault("temp", "").trim().toLowerCase();
                return page(filter(rows("templates"), r -> r.getString("name").toLowerCase().contains(temp)
                        || r.getString("type").toLowerCase().contains(temp)), q);
            case "menu.example/emoje_controll/getMuen_holiday.php":
                return answer(true, rows("holidays"));
            case "backend.example/emoje_controll/getVideos.php":
                return page(videos(), q);
            case "api.example/video_getselfvideo.php":
                String openId = q.getOrDefault("openId", "");
                return page(filter(videos(), r -> openId.equals(r.getString("openId"))), q);
            case "backend.example/getmusic_data.php":
                return page(rows("music"), q);
            case "adcontrol.example/app_adview_contorll/getapp_adview_isdisplay.php":
                List<JSONObject> ad = filter(rows("adview"), r -> r.getString("app_pagename").equals(q.get("app_pagename"))
                        && r.getString("app_stroe").equals(q.get("app_stroe")));
                // J_return true tells the app to show no ad
                return answer(!ad.isEmpty() && "0".equals(ad.get(0).getString("display")), ad);
            case "api.example/emoje_controll/getFight_Emoje_Res.php":
                return answer(true, rows("stickers"));
            case "api.example/video_publish.php":
                return publish(q, ex);
            default:
                return null;
        }
    }

    /** Stores the posted MP4 under the OpenId (the app's saved one, "" when none), listed first by getVideos and video_getselfvideo. */
    private String publish(Map<String, String> q, HttpExchange ex) throws IOException {
        byte[] mp4 = ex.getRequestBody().readAllBytes();
        String openId = q.get("openId"), name = q.getOrDefault("name", "video.mp4").replaceAll("[^\\w.-]", "_");
        if (!"POST".equals(ex.getRequestMethod()) || openId == null || mp4.length == 0)
            return answer(false, new ArrayList<>());
        String id = "u" + (published.size() + 1), path = "/upload/" + id + "/" + name;
        files.put(path, mp4);
        JSONObject row = new JSONObject(true);
        row.put("id", id);
        row.put("name", name);
        row.put("content", name);
        row.put("nickname", openId.isEmpty() ? "我" : openId);
        row.put("openId", openId);
        row.put("image", "http://images.example/avatar/" + id + ".png");
        row.put("imagepath", "http://images.example/upload/" + id + ".png");
        row.put("videopath", "http://media.example" + path);
        row.put("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()));
        published.add(0, row);
        List<JSONObject> one = new ArrayList<>();
        one.add(row);
        return answer(true, one);
    }

    /** The files behind the data's URLs, made once on first request. */
    private byte[] file(String path) throws IOException {
        byte[] known = files.get(path);
        if (known != null) return known;
        String[] p = path.split("/");
        byte[] made = null;
        if (p.length == 4 && p[1].equals("tpl") && p[3].matches("(body|face|face2|master)_\\d+")) {
            JSONObject tpl = find("templates", "id", p[2]);
            String[] part = p[3].split("_");
            int n = Integer.parseInt(part[1]);
            if (tpl != null && n >= 1 && n <= Integer.parseInt(tpl.getString("end_id"))
                    && (!part[0].equals("face2") || tpl.getString("points_v2") != null))
                made = Media.png(Media.frame(tpl, part[0], n, true));
        } else if (p.length == 3 && p[1].equals("tpl") && p[2].matches("\\d+\\.(gif|png)")) {
            JSONObject tpl = find("templates", "id", p[2].replaceAll("\\..*", ""));
            if (tpl != null) made = Media.preview(tpl, p[2].endsWith(".gif"));
        } else if (path.endsWith(".mp4")) {
            made = Media.mp4(path, 2);
        } else if (path.endsWith(".m4a")) {
            JSONObject song = find("music", "musicpath", path);
            made = Media.m4a(song != null ? Integer.parseInt(song.getString("time_size")) : 3);
        } else if (path.endsWith(".html")) {
            made = "<html><body><a href=\"/apk/demo.apk\">demo.apk</a></body></html>".getBytes(StandardCharsets.UTF_8);
        } else if (path.endsWith(".apk")) {
            made = ("PK apk " + path).getBytes(StandardCharsets.UTF_8);
        } else if (path.matches(".*\\.(png|jpg)") || path.startsWith("/res/")) {
            made = Media.picture(path);
        }
        if (made != null) files.put(path, made);
        return made;
    }

    private JSONObject find(String list, String key, String value) {
        for (JSONObject r : rows(list)) {
            String v = r.getString(key);
            if (v != null && (v.equals(value) || v.endsWith(".example" + value))) return r;
        }
        return null;
    }

    private List<JSONObject> rows(String list) {
        JSONArray a = data.getJSONArray(list);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.size(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    private List<JSONObject> videos() {
        List<JSONObject> all = new ArrayList<>(published);
        all.addAll(rows("videos"));
        return all;
    }

    private static List<JSONObject> filter(List<JSONObject> rows, Predicate<JSONObject> keep) {
        rows.removeIf(keep.negate());
        return rows;
    }

    /** Page `page` (counted from 0) of `size` rows (20 when not given); a page past the end is empty. */
    private static String page(List<JSONObject> rows, Map<String, String> q) {
        int page = Integer.parseInt(q.getOrDefault("page", "0")), size = Integer.parseInt(q.getOrDefault("size", "20"));
        int from = Math.min(rows.size(), Math.max(0, page) * size);
        return answer(true, rows.subList(from, Math.min(rows.size(), from + size)));
    }

    private static String answer(boolean ok, List<JSONObject> rows) {
        JSONObject o = new JSONObject(true);
        o.put("J_return", ok);
        o.put("J_data", rows);
        return o.toJSONString();
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
        return q;
    }

    private static String type(String path) {
        if (path.endsWith(".gif")) return "image/gif";
        if (path.endsWith(".mp4")) return "video/mp4";
        if (path.endsWith(".m4a")) return "audio/mp4";
        if (path.endsWith(".html")) return "text/html; charset=utf-8";
        if (path.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "image/png";
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
