/*
 * Checks registration. An unknown device shows a QR screen. A device-topic notice makes the app
 * log in again, and a LAN broadcast from a logged-in device of another venue registers this one.
 * The type screen saves the chosen type and opens its page. The last test covers the alert raised
 * when another venue's device opened earlier and its broadcast arrives within the check.
 */
package app.pelvivex.cash;

import android.widget.ImageView;

import app.pelvivex.AppTest;
import app.pelvivex.dialog.ScanRegDeviceActivity;
import app.pelvivex.dialog.SelectDeviceTypeActivity;
import app.pelvivex.utils.Mac;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RegistrationTest extends AppTest {
    /** a logged-in device of another venue broadcasts on the LAN */
    private static void peer(String csid, String name, long time) throws Exception {
        // Hand-built JSON sent over UDP to port 9898. The time field lets a test place the peer's
        // opening before or after this device's.
        byte[] b = ("{\"type\":1,\"csid\":\"" + csid + "\",\"csname\":\"" + name + "\",\"mac\":\"AA:00:00:00:00:99\",\"time\":" + time + "}").getBytes("UTF-8");
        try (DatagramSocket s = new DatagramSocket()) {
            // A loopback broadcast address keeps the packet on this machine.
            s.send(new DatagramPacket(b, b.length, InetAddress.getByName("127.255.255.255"), 9898));
        }
    }

    @Test
    public void noticeOrPeerBroadcastRegistersThenTypeScreenOnce() throws Exception {
        Host.launch();
        await("code", () -> ScanRegDeviceActivity.showIng
                && ((ImageView) Host.screens.get(0).get().findViewById(R.id.scanRegQr)).getDrawable() != null);
        // Publishing to this device's topic makes the app ask /oauth/device again. This repeats
        // until a second request is seen, with at most 20 tries of 500 ms each.
        for (int i = 0; i < 20 && requests("/oauth/device") < 2; i++) {
            Host.broker.publish("/device/" + Mac.getMac(), "{}");
            Host.waitFor(() -> requests("/oauth/device") == 2, 500);
        }
        await("still unknown: registration again", () -> ScanRegDeviceActivity.showIng);
        peer("CS002", "月亮KTV", 1);
        await("type screen", () -> SelectDeviceTypeActivity.showIng);
        // The three counts below are /oauth/device at start-up, after the notice, and after
        // /create/device. Venue CS002 is taken from the peer, and a single screen shows the type
        // screen opened only once.
        Host.step(1000);
        assertEquals("CS002", Host.backend.device(Mac.getMac()).getString("CS_ID"));
        assertEquals(1, requests("/create/device"));
        assertEquals(3, requests("/oauth/device"));
        assertEquals(1, Host.screens.size());
    }

    @Test
    public void chosenTypeIsSavedThenItsPageOpens() throws Exception {
        JSONObject d = asDevice("AA:00:00:00:00:01");
        // Type "0" in the login result sends the app to the type screen.
        d.put("Type", "0");
        Host.launch();
        await("type screen", () -> SelectDeviceTypeActivity.showIng);
        // Changing the record's Mac makes the save find no device, so the error dialog shows.
        // After the Mac is restored, the same click succeeds and Type becomes "2".
        d.put("Mac", "AA:00:00:00:00:77");
        Host.click("出品管理");
        await("error", () -> Host.dialogText().equals("设备未注册"));
        Host.click("确定");
        Host.step(100);
        d.put("Mac", Mac.getMac());
        Host.click("出品管理");
        await("type 2 page", () -> lastUrl().startsWith("https://login.cashier.example?type=CPGL&ver="));
        assertEquals("2", d.getString("Type"));
        assertTrue(Host.screens.isEmpty());
    }

    @Test
    public void otherVenueOpenEarlierAlertsOnlyWithinTheCheck() throws Exception {
        asDevice("AA:00:00:00:00:01");
        Host.launch();
        await("page", () -> requests("/system/syspara/list") == 1);
        // The first half waits 30000 ms past the page before the other venue's earlier peer
        // arrives, so no alert may appear. The sleep gives the UDP thread time, because there is
        // no condition to await for an absence.
        Thread.sleep(500);
        Host.step(30000);
        peer("CS002", "月亮KTV", 1);
        Thread.sleep(1000);
        Host.step(100);
        assertEquals("", Host.dialogText());

        newProcess();
        asDevice("AA:00:00:00:00:01");
        Host.launch();
        await("page", () -> requests("/system/syspara/list") == 1);
        Thread.sleep(500);
        // A peer from the same venue and one with the largest time, meaning opened later, must not
        // alert. Only the CS002 peer with time 1 triggers the message.
        peer("CS001", "同场所", 1);
        peer("CS002", "后开", Long.MAX_VALUE);
        peer("CS002", "月亮KTV", 1);
        await("alert", () -> Host.dialogText().contains("<月亮KTV>的设备已经开启了，<星光KTV>的设备不可使用"));
    }
}
