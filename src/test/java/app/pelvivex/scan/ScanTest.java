/*
 * Tests the scanner paths: text typed by a USB barcode scanner, a kitchen device confirming a meal
 * QR through the backend, and the camera scanner opened from the page with and without the camera
 * permission. launched() picks the device by Mac, launches it and waits until the page has loaded
 * a URL.
 */
package app.pelvivex.scan;

import android.Manifest;
import android.view.KeyEvent;

import app.pelvivex.AppTest;

import com.zxing.activity.CaptureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanTest extends AppTest {
    private static List<String> spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    private static void launched(String mac) throws InterruptedException {
        asDevice(mac);
        Host.launch();
        await("page", () -> !lastUrl().isEmpty());
    }

    @Test
    public void fastKeysEndedByEnterReachThePageAsScan() throws Exception {
        launched("AA:00:00:00:00:01");
        Host.keys("12345");
        // A lone 9 with no Enter, followed by a 60 ms pause. The expected list below shows that it
        // never reaches the page and is not joined to "Ab:c".
        Host.main.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_9));
        Thread.sleep(60);
        Host.keys("Ab:c");
        Host.keys("http://a.b/c");
        Host.step(0);
        // Short scans reach the page padded on the left with zeros to ten characters: "12345" gets
        // five and "Ab:c" six. The 12-character URL passes unchanged. The fixed offsets cut the
        // scanned text out of each scan call's escaped argument.
        assertEquals(Arrays.asList("0000012345", "000000Ab:c", "http://a.b/c"), Host.pageCalls().stream()
                .filter(c -> c.startsWith("androidCallJs(\"scan\"")).map(c -> c.substring(38, c.length() - 5)).collect(Collectors.toList()));
        // None of these scans was sent to the backend to be decoded.
        assertEquals(0, requests("/reward/qr/decode"));
    }

    @Test
    public void mealCodeOnKitchenDeviceIsConfirmedAndItsMsgIdSpoken() throws Exception {
        launched("AA:00:00:00:00:02");
        Host.keys("https://login.cashier.example/meal?c=C1001");
        await("101 spoken", () -> spoken().contains("101"));
        assertEquals("1", Host.backend.state.getJSONArray("meals").getJSONObject(0).getString("Confirmed"));
        Host.keys("http://nope");
        // An unknown QR speaks "0", and on this device no scan ever reaches the page.
        await("0 spoken", () -> spoken().equals(Arrays.asList("101", "0")));
        assertFalse(pageGot("scan"));
    }

    @Test
    public void cameraScanReachesThePageAsTheScanTypesMethod() throws Exception {
        launched("AA:00:00:00:00:01");
        // The two steps let the host build the scanner screen and then deliver its result back to
        // the main activity.
        Host.page().scanQrCode("scanTable");
        Host.step(0);
        Host.type("T-08");
        Host.click("OK");
        Host.step(0);
        // The page is called with the scan type as the method name, and the JSON argument carries
        // both the type and the typed text.
        assertTrue(pageGot("androidCallJs(\"scanTable\",\"{\\\"method\\\":\\\"scanTable\\\",\\\"scanResult\\\":\\\"T-08\\\",\\\"scanType\\\":\\\"scanTable\\\"}\")"));
    }

    @Test
    public void refusedCameraOpensNothingAndGrantedWhenAskedOpensTheScanner() throws Exception {
        launched("AA:00:00:00:00:01");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Host.page().scanQrCode("scanTable");
        // With the camera denied, the scanner is not opened directly; the activity asks for the
        // permission with request code 20002.
        assertEquals(20002, shadowOf(Host.main.get()).getLastRequestedPermission().requestCode);
        String[] camera = {Manifest.permission.CAMERA};
        Host.main.get().onRequestPermissionsResult(20002, camera, new int[]{-1});
        // Stepping 400 ms gives any delayed screen start time to happen before the screens are
        // checked. A result of -1 (denied) opens nothing, while 0 (granted) opens CaptureActivity.
        Host.step(400);
        assertTrue(Host.screens.isEmpty());
        Host.main.get().onRequestPermissionsResult(20002, camera, new int[]{0});
        Host.step(400);
        assertTrue(Host.screens.get(0).get() instanceof CaptureActivity);
    }
}
