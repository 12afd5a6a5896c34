package app.pelvivex.page;

import android.app.Application;
import android.os.Handler;

import app.pelvivex.AppTest;
import app.pelvivex.cash.MainActivity;
import app.pelvivex.cash.printBill.PrintTask;
import app.pelvivex.cash.printBill.SettleTask;
import app.pelvivex.udp.UdpServer;
import app.pelvivex.utils.Mac;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.security.Permission;

import stubs.Host;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class PageTest extends AppTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Print.Mode is set before launch. The master is returned only after /print/need/list and
     * /front/settle/print/list have each been requested once, so the queues are known to be
     * running.
     */
    private static MainActivity master(int printMode) throws InterruptedException {
        asDevice("AA:00:00:00:00:01").getJSONObject("Print").put("Mode", printMode);
        Host.launch();
        await("queues polled", () -> requests("/print/need/list") == 1 && requests("/front/settle/print/list") == 1);
        return Host.page();
    }

    /**
     * Counts requests equal to the whole "path body" string, so the body must match exactly:
     * "/print/need/list {}" does not count one sent with a Diff.
     */
    private static int sent(String request) {
        synchronized (Host.backend) {
            return (int) Host.backend.requests.stream().filter(request::equals).count();
        }
    }

    @Test
    public void gettersAnswerFromLoginAndSysParamsAndTheUserNamePrints() throws Exception {
        MainActivity p = master(1);
        // Each space-separated value lines up with one getter in the order given, for example
        // getCSID gives CS001 and getIsMaster gives 1.
        assertEquals(Mac.getMac() + " 1 CS001 星光KTV #1E88E5 https://login.cashier.example/logo/CS001.png 2 127.0.0.1 1 0 1 1 8888 6666",
                String.join(" ", p.getMac(), p.getVer(), p.getCSID(), p.getCSName(), p.getRootColor(), p.getUIS_LogoURL(),
                        "" + p.getNetWorkState(), p.getDianGeFuWuQiIP(), p.getIsMaster(), p.getShuaKaPrint(), p.hasCamera(),
                        p.androidSkin(), p.getPosJiTuiChuMiMa(), p.getDaTingDianDanGuanJiMiMa()));
        p.setLoginUserName("小张");
        p.printSettle("{\"Bill\":\"0\",\"MT_ID\":\"MT1\"}");
        // The name set above must appear on the bill printed for MT1 as its 打印人 line.
        await("bill printed by 小张", () -> Host.printer.jobs.stream().anyMatch(j -> j.contains("打印人：小张")));
    }

    @Test
    public void fullUrlRequestIsPrintedAndPendingListsAreFetchedWithAndWithoutDiff() throws Exception {
        MainActivity p = master(1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // httpRequest's reply is read from stdout, so System.out is swapped for a buffer. The
        // finally block restores it, so a failed await does not leave later output captured.
        System.setOut(new PrintStream(out, true));
        try {
            p.httpRequest("{\"url\":\"http://127.0.0.1:18080/PROD/ping\",\"body\":\"{\\\"Mac\\\":\\\"P\\\"}\"}");
            await("reply printed", () -> out.toString().contains("\n{\"msg\":\"\",\"err\":\"0\"}"));
        } finally {
            System.setOut(stdout);
        }
        assertEquals(1, sent("/ping {\"Mac\":\"P\"}"));
        // Each list must then show one request with Diff 45 and two with an empty body. These
        // counts include requests sent before these calls, such as the /print/need/list poll that
        // master() waited for.
        p.getNoPrintList("1");
        p.getNoPrintList("0");
        await("lists", () -> sent("/print/need/list {\"Diff\":\"45\"}") == 1 && sent("/print/need/list {}") == 2
                && sent("/ticket/meal/print/need {\"Diff\":\"45\"}") == 1 && sent("/ticket/meal/print/need {}") == 2);
    }

    @Test
    public void blobDownloadFetchesTheSpreadsheetToTheUsbDriveUnderADatedName() throws Exception {
        MainActivity p = master(1);
        // Host.download calls the WebView's download listener and returns the URL then loaded. A
        // blob URL gets a script that reads the blob with XHR and passes it back as base64 through
        // getBase64FromBlobData.
        String script = Host.download("blob:https://login.cashier.example/x1");
        assertTrue(script.startsWith("javascript: var xhr") && script.contains("xhr.open('GET', 'blob:https://login.cashier.example/x1', true);")
                && script.contains("window.android.getBase64FromBlobData(base64data);"));
        assertEquals("javascript: console.log('It is not a Blob URL');", Host.download("https://login.cashier.example/x.xlsx"));
        String xlsx = "data:application/octet-stream;base64,UEsDBA==";
        p.getBase64FromBlobData(xlsx);
        // No removable volume exists yet, so the first call only shows this toast, and the
        // directory created below is still empty.
        assertEquals("请先插入U盘!", ShadowToast.getTextOfLatestToast());
        File dir = tmp.newFolder();
        Host.usbDrive(dir);
        p.getBase64FromBlobData(xlsx);
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        // The name is a date, then a time with 时, 分 and 秒 after the hour, minute and second, then
        // "_.xlsx".
        assertTrue(files[0].getName().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d时\\d\\d分\\d\\d秒_\\.xlsx"));
        // The file holds the decoded base64 after the data: prefix, not the URL text.
        assertArrayEquals(new byte[]{'P', 'K', 3, 4}, Files.readAllBytes(files[0].toPath()));
    }

    @Test
    public void networkBackAfterALossLogsInAgainAndRefetches() throws Exception {
        master(1);
        Host.network(true);
        // step(0) after each change lets the app handle the connectivity broadcast before the next
        // one, so the page receives state 1 and then state 0.
        Host.step(0);
        Host.network(false);
        Host.step(0);
        assertTrue(pageGot("network\",\"{\\\"state\\\":1}") && pageGot("network\",\"{\\\"state\\\":0}"));
        // Only the login from launch has happened so far; losing the network did not trigger
        // another.
        assertEquals(1, requests("/oauth/device"));
        Host.network(true);
        // Each count must reach 2: the network's return brings a second device login and a second
        // poll of both lists.
        await("login, lists", () -> requests("/oauth/device") == 2 && requests("/print/need/list") == 2
                && requests("/front/settle/print/list") == 2);
    }

    @Test
    public void exitStopsEverythingAndEndsTheApp() throws Exception {
        MainActivity a = master(0);
        // The USB printer must be reported as connected (state 1) before exit, so there is a
        // connection for exit to close.
        await("usb printer", () -> pageGot("printer\",\"{\\\"state\\\":1}"));
        // System.exit becomes a SecurityException carrying its status. The empty checkPermission
        // allows everything else, including the setSecurityManager(null) in the finally block.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            a.exitApp();
            // Runs the main looper, so work that exitApp posted also runs. Reaching fail() means
            // exit was never called.
            Host.step(0);
            fail();
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        Handler h = a.mHandler;
        assertFalse(h.hasMessages(4) || h.hasCallbacks(PrintTask.getInstance(a, h)) || h.hasCallbacks(SettleTask.getInstance(a, h)));
        Application app = RuntimeEnvironment.getApplication();
        // The one unbound connection is the MQTT service binding that Host.launch set up.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
        assertTrue(a.isFinishing());
        // UdpServer threads end on their own thread, so this waits for them rather than checking
        // once.
        await("udp thread ended", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof UdpServer));
    }
}
