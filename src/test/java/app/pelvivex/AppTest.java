package app.pelvivex;

import app.pelvivex.cash.MainActivity;
import app.pelvivex.cash.printBill.PrintTask;
import app.pelvivex.cash.printBill.SettleTask;
import app.pelvivex.dialog.DownProgressActivity;
import app.pelvivex.dialog.DownTipsActivity;
import app.pelvivex.dialog.ScanRegDeviceActivity;
import app.pelvivex.dialog.SelectDeviceTypeActivity;
import app.pelvivex.http.Api;
import app.pelvivex.mqtt.MQTTService;
import app.pelvivex.utils.Mac;
import app.pelvivex.utils.PubVariable;

import com.alibaba.fastjson.JSONObject;

import hardware.printer.USBPrinter;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.function.BooleanSupplier;

import stubs.Host;

import static org.junit.Assert.assertTrue;

/** Each test: a new process's state, the stand-ins with the start's data file, this machine as a device of it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void newProcess() throws Exception {
        // Subclasses call newProcess again in the middle of a test to start over, so everything a
        // test changes must be put back here.
        Host.reset(PubVariable.class, PrintTask.class, SettleTask.class, USBPrinter.class, MQTTService.class, Api.class,
                MainActivity.class, ScanRegDeviceActivity.class, SelectDeviceTypeActivity.class, DownTipsActivity.class,
                DownProgressActivity.class);
        Host.startServers(new File("stubs/backend.json"));
        Host.printer.jobs.clear();
        Host.ticketPrinter.jobs.clear();
        // The reset happens under the buffer's own lock, so a write from another thread is not
        // interleaved with it.
        synchronized (Host.usbBytes) {
            Host.usbBytes.reset();
        }
    }

    /** This machine logs in as the data file's device with that MAC; the jobs pending in the data are dropped. */
    protected static JSONObject asDevice(String dataMac) {
        JSONObject device = Host.backend.device(dataMac);
        // The record's Mac is overwritten so that a backend lookup by this machine's real MAC
        // finds this data device.
        device.put("Mac", Mac.getMac());
        // Emptying need drops every pending queue entry; tests then add only the entries they
        // check.
        Host.backend.state.getJSONObject("need").clear();
        return device;
    }

    protected static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Waits up to 10000 ms and fails with what as the message.
        assertTrue(what, Host.waitFor(condition, 10000));
    }

    /** Publishes until done holds: the app subscribes once connected, so what comes before is not received. */
    protected static void push(String topic, String msg, BooleanSupplier done) throws InterruptedException {
        // Tries at most 20 publishes, each followed by up to 500 ms of waiting, which is about 10
        // s in all.
        for (int i = 0; i < 20 && !done.getAsBoolean(); i++) {
            Host.broker.publish(topic, msg);
            Host.waitFor(done, 500);
        }
        assertTrue(topic + " " + msg, done.getAsBoolean());
    }

    protected static boolean pageGot(String call) {
        for (String js : Host.pageCalls()) {
            if (js.contains(call)) return true;
        }
        return false;
    }

    protected static String lastUrl() {
        String url = "";
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("AgentWeb")) {
            // "loadUrl: " is 9 characters, so substring(9) keeps only the URL. The last logged
            // load wins, and "" means no page was loaded.
            if (log.msg.startsWith("loadUrl: ")) url = log.msg.substring(9);
        }
        return url;
    }

    protected static int requests(String path) {
        synchronized (Host.backend) {
            // Requests are recorded as path, space, body. The added space makes "/print/need" not
            // count "/print/need/list ..." entries. The lock matches the backend's own, because
            // server threads append to the list.
            return (int) Host.backend.requests.stream().filter(r -> r.startsWith(path + " ")).count();
        }
    }
}
