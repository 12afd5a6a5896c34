// Stand-in for the venue's song (KTV) server the app reaches through Api.requestBoYun: HTTP on 127.0.0.1:8008
// (new ERP check, room open/close, captions; signed calls) and 127.0.0.1:8888 (store presearch).
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SongServer {

    // the key the sign is checked with (the app signs with PubVariable.appkey)
    public String appkey;
    // true: new ERP (/erp/... paths); false: the old /room/... paths
    public boolean newErp;
    public String storeId = "KTV1001";
    public String hashId = "HASH1001";
    // room_ip -> "open" / "closed"
    public final Map<String, String> rooms = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    // body of the last caption call
    public volatile String caption = "";
    // each call answered: "<path> <errcode>"
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private final HttpServer server;
    private final HttpServer searchServer;

    public SongServer(String appkey, boolean newErp) throws IOException {
        this.appkey = appkey;
        this.newErp = newErp;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8008), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleMain(exchange);
            }
        });
        searchServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 8888), 0);
        searchServer.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleSearch(exchange);
            }
        });
        server.start();
        searchServer.start();
        System.out.println("---SongServer listening on 127.0.0.1:8008 and 127.0.0.1:8888, " + (newErp ? "new ERP" : "old ERP"));
    }

    private void handleSearch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = readBody(exchange);
        JSONObject result = new JSONObject();
        if (path.equals("/auth/presearch")) {
            result.put("errcode", "200");
            JSONObject data = new JSONObject();
            data.put("store_id", storeId);
            data.put("hash_id", hashId);
            result.put("data", data);
        } else {
            result.put("errcode", "404");
            result.put("errmsg", "not found");
        }
        answer(exchange, body, result);
    }

    private void handleMain(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = readBody(exchange);
        JSONObject result = new JSONObject();
        if (path.equals("/erp/newerp")) {
            if (newErp) {
                result.put("errcode", "200");
                result.put("errmsg", "ok");
            } else {
                result.put("errcode", "404");
                result.put("errmsg", "not new erp");
            }
            answer(exchange, body, result);
            return;
        }
        boolean oldCall = path.equals("/room/open") || path.equals("/room/close") || path.equals("/room/caption");
        boolean newCall = path.equals("/erp/openroom") || path.equals("/erp/closeroom") || path.equals("/erp/caption");
        if (!oldCall && !newCall) {
            result.put("errcode", "404");
            result.put("errmsg", "not found");
        } else if (oldCall == newErp) {
            result.put("errcode", "500");
            result.put("errmsg", "不支持此功能");
        } else if (!signOk(exchange.getRequestURI().getRawQuery())) {
            result.put("errcode", "401");
            result.put("errmsg", "签名错误");
        } else {
            if (path.endsWith("caption")) {
                caption = body;
            } else {
                String roomIp = JSON.parseObject(body).getString("room_ip");
                rooms.put(roomIp, path.endsWith("open") || path.endsWith("openroom") ? "open" : "closed");
            }
            result.put("errcode", "200");
            result.put("errmsg", "ok");
        }
        answer(exchange, body, result);
        if (oldCall || newCall) {
            System.out.println("---SongServer rooms: " + rooms + " caption: " + caption);
        }
    }

    // sign = md5(query before "&sign=" + appkey), lower-case hex
    private boolean signOk(String query) {
        if (query == null) return false;
        int index = query.indexOf("&sign=");
        if (index < 0) return false;
        String sign = query.substring(index + "&sign=".length());
        return sign.equals(md5(query.substring(0, index) + appkey));
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private void answer(HttpExchange exchange, String body, JSONObject result) throws IOException {
        String text = result.toJSONString();
        calls.add(exchange.getRequestURI().getPath() + " " + result.getString("errcode"));
        System.out.println("---SongServer " + exchange.getRequestMethod() + " " + exchange.getLocalAddress().getPort()
                + " " + exchange.getRequestURI() + " body:" + body + " -> " + text);
        byte[] bs = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bs.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bs);
        out.close();
    }

    public void close() {
        server.stop(0);
        searchServer.stop(0);
    }
}
