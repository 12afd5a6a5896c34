package app.pelvivex.mqtt;

import app.pelvivex.AppTest;
import app.pelvivex.utils.Mac;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;

import stubs.Broker;
import stubs.Host;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MqttTest extends AppTest {
    /**
     * True when the backend recorded a request to exactly this path whose text contains part
     * anywhere. Requests are stored as "path body", so the trailing space keeps /a from also
     * matching /ab.
     */
    private static boolean sent(String path, String part) {
        // The backend adds to requests under its own lock, so holding it keeps the list from
        // changing while the stream reads it.
        synchronized (Host.backend) {
            return Host.backend.requests.stream().anyMatch(r -> r.startsWith(path + " ") && r.contains(part));
        }
    }

    @Test
    public void roomLoginAndOtherMsgTopicsReachThePageAlsoAfterTheBrokerIsBack() throws Exception {
        asDevice("AA:00:00:00:00:01");
        Host.launch();
        // pageGot must find both "mqtt" and the N value, so the venue's /msg topic is proven to
        // reach the page before the broker restart below.
        push("/msg/CS001", "{\"Flag\":\"1\",\"N\":\"m1\"}", () -> pageGot("mqtt") && pageGot("m1"));
        // The page asks for the /login/u1 topic before anything is pushed on it, and the push that
        // follows must then reach the page.
        Host.page().skinMqtt("/login/u1");
        push("/login/u1", "l1", () -> pageGot("l1"));
        // The new broker keeps no sessions, since persistence is disabled. It listens on 1883, the
        // port Host sets for mqtt.host, so /room/CS001 reaches the page only after the app
        // connects and subscribes again.
        Host.broker.close();
        Host.broker = Broker.start(1883);
        push("/room/CS001", "r1", () -> pageGot("r1"));
    }

    @Test
    public void pushedSummaryAndRechargeJobsReachTheirQueues() throws Exception {
        asDevice("AA:00:00:00:00:01");
        Host.launch();
        // the routes the print tests do not push: summary tickets and recharge slips
        String[][] cases = {{"/print/summary/CS001", "/print/summary/item", "\"GroupID\":\"S1\",\"PFS_ID\":\"PFS1\"", "S1"},
                {"/settle/CS001", "/front/vip/recharge/print", "\"Bill\":\"2\",\"VCD_ID\":\"VC1\"", "VC1"}};
        push("/msg/CS001", "{\"Flag\":\"1\"}", () -> pageGot("mqtt")); // subscribed: /msg comes last
        // Both jobs are published before either is awaited, so each route is handled while the
        // other is still pending.
        for (String[] c : cases) Host.broker.publish(c[0], "{" + c[2] + "}");
        // Each case waits for a request on its detail path that carries the job's key, for example
        // /print/summary/item with S1.
        for (String[] c : cases) await(c[0] + " " + c[2], () -> sent(c[1], c[3]));
    }

    @Test
    public void mealAndMakeupMessagesActOnTheDeviceOfTheirMac() throws Exception {
        // Each row holds the device's Mac, the Flag, the id key, the id's prefix, and the detail
        // path the app fetches for that job.
        String[][] cases = {{"AA:00:00:00:00:02", "6", "YGJC_ID", "J", "/ticket/meal/print/item"},
                {"AA:00:00:00:00:09", "7", "MRXY_ID", "MR", "/ticket/makeup/print/item"}};
        for (String[] c : cases) {
            newProcess();
            asDevice(c[0]);
            Host.launch();
            // msg stops after the id prefix. The two publishes below complete it: "J2" with MsgID
            // 102 for another Mac, and "J1" with 101 for this device's own Mac.
            String msg = "{\"Flag\":\"" + c[1] + "\",\"M_ID\":\"M1\",\"" + c[2] + "\":\"" + c[3];
            Host.broker.publish("/msg/CS001", msg + "2\",\"MsgID\":\"102\",\"Mac\":\"AA:00:00:00:00:03\"}");
            push("/msg/CS001", msg + "1\",\"MsgID\":\"101\",\"Mac\":\"" + Mac.getMac() + "\"}", () -> sent(c[4], c[3] + "1")
                    && shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList().contains("101"));
            // Nothing was fetched or spoken for the message that named the other Mac.
            assertFalse(sent(c[4], c[3] + "2"));
            assertFalse(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList().contains("102"));
            // Only the makeup case (Flag 7) must also reach the page as makeuppay; the meal case
            // passes on its flag.
            assertTrue(c[1].equals("6") || pageGot("makeuppay"));
        }
    }
}
