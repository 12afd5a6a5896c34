package app.pelvivex.cash.printBill;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import app.pelvivex.utils.Mac;

import com.alibaba.fastjson.JSONObject;

import hardware.printer.USBPrinter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CashierPrintTest extends PrintTest {
    /**
     * Bill "1" is a settle bill. Reprint "0" prints all its copies and Hand "0" is kept as in the
     * queue data.
     */
    static final String ST1 = "{\"Bill\":\"1\",\"MT_ID\":\"MT1\",\"SettleID\":\"ST1\",\"Reprint\":\"0\",\"Hand\":\"0\"}";

    /** The master's queues are running and its topics subscribed. */
    static void master() throws Exception {
        asDevice(MASTER);
        Host.launch();
        started();
        subscribed();
    }

    /** The next network printer job, after the given call. */
    static String job(Runnable call) throws Exception {
        // Assumes no other job arrives between the call and the wait, or the wrong job would be
        // returned.
        int n = Host.printer.jobs.size();
        call.run();
        await("printed", () -> Host.printer.jobs.size() > n);
        return Host.printer.jobs.get(n);
    }

    @Test
    public void settleBillPrintsItsCopiesAReprintOneAndIsConfirmed() throws Exception {
        asDevice(MASTER);
        for (Object o : Host.backend.state.getJSONArray("sysParams")) {
            // Setting this parameter to "2" makes the settle bill print two copies, which the
            // count below checks.
            if (((JSONObject) o).getString("SP_ID").equals("JiFuKuanDanDaYinCiShu")) ((JSONObject) o).put("SP_Value", "2");
        }
        need("/front/settle/print/list", ST1);
        Host.launch();
        await("confirmed", () -> confirmed("/front/settle/print/list") && printed().contains("第二联"));
        assertEquals(2, count(printed(), "即付款单"));
        subscribed();
        // The same bill with Reprint "1" prints a single copy marked as a reprint, without copy
        // labels.
        String t = job(() -> Host.broker.publish("/settle/CS001", ST1.replace("\"Reprint\":\"0\"", "\"Reprint\":\"1\"")));
        assertEquals(1, count(t, "即付款单(重打)"));
        assertFalse(t.contains("第一联"));
    }

    @Test
    public void masterBillInEachModeIsNeverConfirmed() throws Exception {
        master();
        // MT2's flower total is 0, so in mode "11" only one part prints and there is a single cut.
        reply("/front/summary/bill", "{\"MT_ID\":\"MT2\"}", "{\"MT_HuaDan_HeJi\":\"0\"}");
        // The prefix stops inside the YuJieDanPrintMode value. An empty mode prints one combined
        // bill, "11" prints both parts with a cut between, "10" prints only the first and "01"
        // only the flower part.
        String bill = "{\"Bill\":\"0\",\"MT_ID\":\"MT1\",\"SettleID\":\"\",\"YuJieDanPrintMode\":\"";
        String full = job(() -> Host.broker.publish("/settle/CS001", bill + "\"}"));
        assertTrue(full.contains("收款账单") && full.contains("花单名称") && full.contains("消费+花单合计：644"));
        String both = job(() -> Host.page().printSettle(bill + "11\"}"));
        assertTrue(both.indexOf("消费账单") < both.indexOf("[CUT]") && both.indexOf("[CUT]") < both.indexOf("点花账单"));
        String xiaoFei = job(() -> Host.page().printSettle(bill + "10\"}"));
        assertTrue(xiaoFei.contains("消费账单") && !xiaoFei.contains("花单"));
        String flower = job(() -> Host.page().printSettle(bill + "01\"}"));
        assertTrue(flower.contains("点花账单") && !flower.contains("项目名称"));
        String noFlower = job(() -> Host.page().printSettle(bill.replace("MT1", "MT2") + "11\"}"));
        assertEquals(1, count(noFlower, "[CUT]"));
        // Bill "0" bills are printed but never confirmed.
        assertEquals(0, requests("/front/settle/print/confirm"));
    }

    @Test
    public void rechargeSlipsForValueAndCountCardsAreConfirmed() throws Exception {
        asDevice(MASTER);
        need("/front/vip/print/list", "{\"VCD_ID\":\"VC1\",\"VCKD_ID\":\"\"}");
        need("/front/vip/print/list", "{\"VCD_ID\":\"\",\"VCKD_ID\":\"CK1\"}");
        Host.launch();
        // One entry has VCD_ID and the other VCKD_ID, and each gives its own slip, so two jobs are
        // made.
        await("confirmed", () -> confirmed("/front/vip/print/list") && Host.printer.jobs.size() == 2);
        assertTrue(printed().contains("会员充值单") && printed().contains("卡内金额：1200.00") && printed().contains("赠送金额：200"));
        assertTrue(printed().contains("次卡充值单") && printed().contains("剩余次数：8.00\n") && printed().contains("流水号：CK0001"));
    }

    @Test
    public void checkInTicketPrintsOnItsOwnPrinterAndIsConfirmed() throws Exception {
        master();
        need("/ticket/print/need", "{\"OrderNo\":\"TP1\",\"M_ID\":\"M1\"}");
        // Bill "3" goes to the ticket printer, and the main printer stays empty.
        Host.broker.publish("/settle/CS001", "{\"Bill\":\"3\",\"OrderNo\":\"TP1\",\"M_ID\":\"M1\"}");
        await("confirmed", () -> confirmed("/ticket/print/need") && Host.ticketPrinter.jobs.size() == 1);
        String t = Host.ticketPrinter.jobs.get(0);
        assertTrue(t.contains("余额充公凭证") && t.contains("88.00\n 上岗时间：2025年12月17日 06:00\n"));
        assertEquals(0, Host.printer.jobs.size());
    }

    @Test
    public void makeupDevicePrintsPendingAndPushedMakeupTickets() throws Exception {
        asDevice("AA:00:00:00:00:09");
        need("/ticket/makeup/print/need", "{\"MRXY_ID\":\"MR1\",\"M_ID\":\"M1\"}");
        Host.launch();
        await("confirmed", () -> confirmed("/ticket/makeup/print/need") && printed().contains("美容小票"));
        String msg = "{\"Flag\":\"7\",\"M_ID\":\"M1\",\"Mac\":\"" + Mac.getMac() + "\",\"MRXY_ID\":\"";
        // Flag 7 with an empty MRXY_ID calls the page's makeuppay instead of printing. With MR1 it
        // prints the ticket.
        push("/msg/CS001", msg + "\"}", () -> pageGot("makeuppay"));
        String t = job(() -> Host.broker.publish("/msg/CS001", msg + "MR1\"}"));
        assertTrue(t.contains("流水号：HZ0001") && t.contains("金额：60.00"));
    }

    @Test
    public void creditSlipFromThePage() throws Exception {
        master();
        String t = job(() -> Host.page().printCredit("{\"Reprint\":\"1\"}"));
        assertTrue(t.contains("挂帐回收单(重打)") && t.contains("回收日期:2025-12-24") && t.contains("现金[POS 430]556"));
    }

    @Test
    public void roomTransferSlipFromThePage() throws Exception {
        master();
        String t = job(() -> Host.page().printShouYinZhuanFangDan("{}"));
        assertTrue(t.contains("转房单") && t.contains("转出房台：V08") && t.contains("转房规则：按新房计费"));
    }

    @Test
    public void refundSlipFromThePageAndOnFlag14() throws Exception {
        master();
        String t = job(() -> Host.page().printShouYinTuiDan("{\"MT_ID\":\"MT1\"}"));
        assertTrue(t.contains("收银退单") && t.contains("青岛啤酒[POS 282]-2[POS 420]-20\n[POS 60]客人退单"));
        assertTrue(job(() -> Host.broker.publish("/msg/CS001", "{\"Flag\":\"14\",\"MT_ID\":\"MT1\",\"GroupID\":\"G1\"}")).contains("客人退单"));
        // Flag 14 prints the refund and also sends one /front/bill request with Flag "1" and the
        // group id.
        assertEquals(1, sent("/front/bill {\"Flag\":\"1\",\"GroupIDList\":\"G1\",\"MT_ID\":\"MT1\""));
    }

    @Test
    public void rawPrintFromThePage() throws Exception {
        master();
        String t = job(() -> Host.page().print("[{\"flag\":\"align\",\"value\":\"1\"},{\"flag\":\"text\",\"value\":\"页面\"},{\"flag\":\"qrCode\",\"value\":\"Q1\",\"size\":300},{\"flag\":\"cut\"}]"));
        // The page's steps map one to one onto tags after an initial [INIT], and the job ends with
        // a newline.
        assertEquals("[INIT][ALIGN 1]页面[QR Q1][CUT]\n", t);
    }

    @Test
    public void usbPrinterPrintsTellsThePageItsStateAndReconnectsAfterPermission() throws Exception {
        // Print.Mode 0 selects the USB printer instead of the network one.
        asDevice(MASTER).getJSONObject("Print").put("Mode", 0);
        need("/front/settle/print/list", ST1);
        Host.launch();
        await("printed on USB", () -> confirmed("/front/settle/print/list") && usb().contains("即付款单"));
        assertTrue(pageGot(state(1)) && usb().startsWith("[SIZE 3]"));
        Application app = RuntimeEnvironment.getApplication();
        UsbManager um = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        UsbDevice dev = Host.usbPrinter();
        shadowOf(um).removeUsbDevice(dev);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, dev));
        // Removing the device and sending the detach broadcast makes the app report state(0) to
        // the page once.
        await("unplugged", () -> calls(state(0)) == 1);
        Host.page().printSettle(ST1);
        await("not printed", () -> calls(state(0)) == 3);
        // Printing while unplugged reports state(0) two more times, and the settle bill is not
        // confirmed a second time.
        assertEquals(1, requests("/front/settle/print/confirm"));
        // The device comes back without permission. Only the permission broadcast that follows
        // lets the app reconnect and print again.
        shadowOf(um).addOrUpdateUsbDevice(dev, false);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, dev));
        Host.step(100);
        app.sendBroadcast(new Intent(USBPrinter.ACTION_USB_PERMISSION).putExtra(UsbManager.EXTRA_DEVICE, dev)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        await("connected", () -> calls(state(1)) == 4);
        Host.page().print("[{\"flag\":\"text\",\"value\":\"USB2\"}]");
        await("printed again", () -> usb().endsWith("USB2"));
    }
}
