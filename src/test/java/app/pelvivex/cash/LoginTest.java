/*
 * Checks the login path. The device type in the backend data picks the page URL, an unknown device
 * gets the registration screen, and a disabled device gets an alert with no page.
 */
package app.pelvivex.cash;

import app.pelvivex.AppTest;
import app.pelvivex.dialog.ScanRegDeviceActivity;
import app.pelvivex.utils.IP;
import app.pelvivex.utils.Mac;

import org.junit.Test;

import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTest {
    @Test
    public void masterCashierLogsInStartsBothQueuesAndPings() throws Exception {
        asDevice("AA:00:00:00:00:01");
        Host.launch();
        await("page loaded", () -> lastUrl().startsWith("https://login.cashier.example?type=ZKSY&ver="));
        // The master cashier polls both print queues once at start-up.
        await("queues polled", () -> requests("/print/need/list") == 1 && requests("/front/settle/print/list") == 1);
        assertEquals("127.0.0.1", Host.page().getDianGeFuWuQiIP());
        assertEquals(1, requests("/ping"));
        // Moves the app's clock forward 60000 ms. A second /ping then shows that pinging repeats
        // each minute and is not only done at login.
        Host.step(60000);
        await("ping after a minute", () -> requests("/ping") == 2);
    }

    @Test
    public void eachDeviceTypeOpensItsPage() throws Exception {
        String[][] cases = {{"AA:00:00:00:00:02", "https://login.cashier.example?type=CPGL&ver="},
                {"AA:00:00:00:00:04", "https://login.cashier.example?type=DTDD&ver="},
                {"AA:00:00:00:00:09", "https://makeup.cashier.example/index.html?Mac=" + Mac.getMac() + "&IP=" + IP.getLocalIpAddress() + "&ver="}};
        for (String[] c : cases) {
            // Reruns the @Before setup so each case starts like a fresh process.
            newProcess();
            asDevice(c[0]);
            Host.launch();
            await(c[1], () -> lastUrl().startsWith(c[1]));
        }
    }

    @Test
    public void unknownDeviceOpensRegistration() throws Exception {
        Host.launch();
        await("registration screen", () -> ScanRegDeviceActivity.showIng);
        // "" from lastUrl means no page was loaded.
        assertEquals("", lastUrl());
    }

    @Test
    public void disabledDeviceShowsItsMessage() throws Exception {
        asDevice("AA:00:00:00:00:0D");
        Host.launch();
        await("alert", () -> Host.dialogText().equals("设备已停用，请联系管理员"));
        assertTrue(lastUrl().isEmpty());
    }
}
