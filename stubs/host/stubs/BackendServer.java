// Stand-in for the cashier backend (the venue's cloud service), which can't be had here: HTTP on loopback,
// every path of app.pelvivex.http.Api answered from the state of a JSON data file (see README, "Backend data").
package stubs;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class BackendServer {
    /** confirm path -> need list it removes from, then the key fields that name the job */
    private static final String[][] CONFIRMS = {
            {"/print/confirm", "/print/need/list", "GroupID", "PFS_ID"},
            {"/print/summary/confirm", "/print/summary/need", "GroupID", "PFS_ID"},
            {"/front/transfer/print/confirm", "/front/transfer/print/list", "TRL_ID", "PFS_ID"},
            {"/ticket/meal/print/confirm", "/ticket/meal/print/need", "YGJC_ID"},
            {"/front/settle/print/confirm", "/front/settle/print/list", "MT_ID", "SettleID"},
            {"/front/vip/print/confirm", "/front/vip/print/list", "VCD_ID", "VCKD_ID"},
            {"/ticket/print/confirm", "/ticket/print/need", "OrderNo", "M_ID"},
            {"/ticket/makeup/print/confirm", "/ticket/makeup/print/need", "MRXY_ID"},
            {"/front/room/openFlag/confirm", "/front/room/openFlag/list", "R_IP", "Flag"},
    };

    public JSONObject state;
    public final List<String> requests = new ArrayList<>();
    private final HttpServer server;

    public BackendServer(File dataFile, int port) throws IOException {
        state = JSON.parseObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void close() {
        server.stop(0);
    }

    /** the jobs of a need list that are not yet confirmed */
    public synchronized JSONArray need(String path) {
        JSONObject need = state.getJSONObject("need");
        if (need.getJSONArray(path) == null) need.put(path, new JSONArray());
        return need.getJSONArray(path);
    }

    public synchronized JSONObject device(String mac) {
        for (Object o : state.getJSONArray("devices")) {
            if (((JSONObject) o).getString("Mac").equalsIgnoreCase(mac)) return (JSONObject) o;
        }
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out;
        String type = "application/json;charset=UTF-8";
        if (path.startsWith("/files/")) {
            File f = new File("stubs/files", path.substring(7));
            System.out.println("[backend] GET " + path);
            if (!f.isFile()) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
            return;
        }
        // the first segment is the API segment of /redirect (PROD, TEST ...)
        path = path.replaceFirst("^/[^/]+", "");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject req = body.isEmpty() ? new JSONObject() : JSON.parseObject(body);
        JSONObject reply;
        synchronized (this) {
            requests.add(path + " " + body);
            reply = answer(path, req);
        }
        if (reply == null) {
            System.out.println("[backend] " + path + " " + body + " -> 404");
            send(ex, 404, type, "{}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        out = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        System.out.println("[backend] " + path + " " + body + " -> " + reply.toJSONString());
        send(ex, 200, type, out);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static JSONObject result(String err, String msg) {
        JSONObject r = new JSONObject();
        r.put("err", err);
        r.put("msg", msg);
        return r;
    }

    private JSONObject answer(String path, JSONObject req) {
        JSONObject r = result("0", "");
        switch (path) {
            case "/oauth/device": {
                JSONObject d = device(req.getString("Mac"));
                if (d == null) return result("2", "设备未注册");
                if (!d.getString("Disabled").isEmpty()) return result("1", d.getString("Disabled"));
                r.put("Token", d.getString("Token"));
                r.put("Type", d.getString("Type"));
                r.put("IsMaster", d.getString("IsMaster"));
                r.put("Current", state.getJSONObject("venues").getJSONObject(d.getString("CS_ID")));
                r.put("Print", d.getJSONObject("Print"));
                r.put("PrintSet", d.getJSONArray("PrintSet"));
                r.put("ServerTime", System.currentTimeMillis());
                return r;
            }
            case "/redirect": {
                JSONObject venue = state.getJSONObject("redirects").getJSONObject(req.getString("CS_ID"));
                JSONObject to = venue == null ? null : venue.getJSONObject(req.getString("SPD_ID"));
                if (to == null) return result("1", "没有跳转配置");
                r.putAll(to);
                return r;
            }
            case "/system/syspara/list":
                r.put("data", state.getJSONArray("sysParams"));
                return r;
            case "/oauth/miniQR":
                r.put("QR", state.getString("miniQR") + req.getString("Mac"));
                return r;
            case "/create/device": {
                if (state.getJSONObject("venues").getJSONObject(req.getString("CS_ID")) == null) return result("1", "场所不存在");
                JSONObject d = device(req.getString("Mac"));
                if (d == null) {
                    d = new JSONObject();
                    state.getJSONArray("devices").add(d);
                }
                d.put("Mac", req.getString("Mac"));
                d.put("CS_ID", req.getString("CS_ID"));
                d.put("Type", "0");
                d.put("IsMaster", "0");
                d.put("Token", UUID.randomUUID().toString());
                d.put("Disabled", "");
                d.put("Print", new JSONObject());
                d.put("PrintSet", new JSONArray());
                return r;
            }
            case "/system/device/update": {
                JSONObject d = device(req.getString("Mac"));
                if (d == null) return result("1", "设备未注册");
                d.put("Type", req.getString("Type"));
                return r;
            }
            case "/ping":
                return r;
            case "/system/setKTVID":
                state.put("KTVID", req.getString("KTVID"));
                state.put("DogID", req.getString("DogID"));
                return r;
            case "/reward/qr/decode":
                for (Object o : state.getJSONArray("meals")) {
                    JSONObject m = (JSONObject) o;
                    if (m.getString("QR").equals(req.getString("QR"))) {
                        r.put("M_ID", m.getString("M_ID"));
                        r.put("Code", m.getString("Code"));
                        return r;
                    }
                }
                return result("1", "无效的就餐码");
            case "/ticket/meal/confirm":
                for (Object o : state.getJSONArray("meals")) {
                    JSONObject m = (JSONObject) o;
                    if (m.getString("M_ID").equals(req.getString("M_ID")) && m.getString("Code").equals(req.getString("Code"))) {
                        m.put("Confirmed", "1");
                        r.put("MsgID", m.getString("MsgID"));
                        return r;
                    }
                }
                return result("1", "就餐码不存在");
        }
        for (String[] c : CONFIRMS) {
            if (c[0].equals(path)) {
                Iterator<Object> it = need(c[1]).iterator();
                while (it.hasNext()) {
                    if (matches((JSONObject) it.next(), req, c)) it.remove();
                }
                return r;
            }
        }
        if (state.getJSONObject("need").containsKey(path)) {
            r.put("data", need(path));
            return r;
        }
        JSONArray details = state.getJSONObject("details").getJSONArray(path);
        if (details == null) return null;
        for (Object o : details) {
            JSONObject d = (JSONObject) o;
            JSONObject match = d.getJSONObject("match");
            boolean ok = true;
            for (String k : match.keySet()) ok &= String.valueOf(match.get(k)).equals(String.valueOf(req.get(k)));
            if (ok) return d.getJSONObject("reply");
        }
        return result("1", "没有找到单据");
    }

    private static boolean matches(JSONObject job, JSONObject req, String[] confirm) {
        for (int i = 2; i < confirm.length; i++) {
            if (!String.valueOf(job.get(confirm[i])).equals(String.valueOf(req.get(confirm[i])))) return false;
        }
        return true;
    }
}
