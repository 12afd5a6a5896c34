package app.pelvivex.cash.printBill;

import app.pelvivex.AppTest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import stubs.Host;
import stubs.PrinterServer;

/** What the print tests share: backend jobs and details, what was printed, what the page was told. */
public abstract class PrintTest extends AppTest {
    static final String MASTER = "AA:00:00:00:00:01";

    static void need(String path, String job) {
        Host.backend.need(path).add(JSON.parseObject(job));
    }

    static boolean confirmed(String needPath) {
        synchronized (Host.backend) {
            return Host.backend.need(needPath).isEmpty();
        }
    }

    /** A detail reply for the match: the data's first reply on that path with the given keys changed. */
    static void reply(String path, String match, String changes) {
        JSONObject first = Host.backend.state.getJSONObject("details").getJSONArray(path).getJSONObject(0);
        JSONObject r = (JSONObject) first.getJSONObject("reply").clone();
        r.putAll(JSON.parseObject(changes));
        JSONObject d = new JSONObject();
        d.put("match", JSON.parseObject(match));
        d.put("reply", r);
        Host.backend.state.getJSONObject("details").getJSONArray(path).add(0, d);
    }

    static String printed() {
        synchronized (Host.printer.jobs) {
            return String.join("", Host.printer.jobs);
        }
    }

    static String usb() {
        synchronized (Host.usbBytes) {
            return PrinterServer.decode(Host.usbBytes.toByteArray());
        }
    }

    static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    static long sent(String part) {
        synchronized (Host.backend) {
            return Host.backend.requests.stream().filter(r -> r.contains(part)).count();
        }
    }

    /** The master's queues are running. */
    static void started() throws InterruptedException {
        await("queues", () -> requests("/front/settle/print/list") == 1);
    }

    static int calls(String part) {
        return count(String.join("\n", Host.pageCalls()), part);
    }

    /** The page's printer state call. */
    static String state(int s) {
        return "\"printer\",\"{\\\"state\\\":" + s + "}\"";
    }

    /** The app is subscribed (a message on /msg reaches the page). */
    static void subscribed() throws InterruptedException {
        push("/msg/CS001", "{\"Flag\":\"0\"}", () -> pageGot("\"mqtt\""));
    }
}
