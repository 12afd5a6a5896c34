/*
 * Checks kitchen-side tickets. These are queued kitchen groups in a combined copy plus per-dish
 * copies, skip and reprint rules with return marking, and summary tickets with a QR code, where an
 * empty summary is only confirmed. Pushed transfer tickets, staff meals on Flag 6 and card-swipe
 * mode, which hands tickets to the page, are covered too. The last test shows a refused printer
 * leaving the job for the timed compensating fetch and failed fetches being sent again. Helpers
 * from PrintTest seed queues, stub replies and read the recorded output.
 */
package app.pelvivex.cash.printBill;

import app.pelvivex.utils.Mac;
import app.pelvivex.utils.PubVariable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;

import stubs.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class KitchenPrintTest extends PrintTest {
    /**
     * G1 is a kitchen group for print station PFS1. Reprint "0" makes the printed-before check
     * apply.
     */
    static final String G1 = "{\"GroupID\":\"G1\",\"PFS_ID\":\"PFS1\",\"Reprint\":\"0\",\"Hand\":\"0\"}";

    @Test
    public void pendingKitchenTicketPrintsCombinedAndPerDishCopiesThenIsConfirmed() throws Exception {
        asDevice(MASTER);
        need("/print/need/list", G1);
        Host.launch();
        await("confirmed", () -> confirmed("/print/need/list") && pageGot(state(3)));
        String t = printed();
        // Four cuts are the combined ticket plus its per-dish copies.
        assertEquals(4, count(t, "[CUT]"));
        assertTrue(t.contains("***** 厨房联 *****") && t.contains("流水号: 57-2\n") && t.contains("*****  *****"));
    }

    @Test
    public void printedTicketIsSkippedUnlessReprintedAndReturnIsMarked() throws Exception {
        asDevice(MASTER);
        // For G1 the item reply says Flag "1", so G1 is skipped as already printed. G2 is printed
        // as a marked return, and /print/item is asked once for each.
        reply("/print/item", "{\"GroupID\":\"G1\"}", "{\"Flag\":\"1\"}");
        Host.launch();
        started();
        Host.page().huaDanPrint(G1);
        Host.page().printChuPinDan(G1.replace("G1", "G2"));
        await("return printed", () -> printed().contains("[退单]") && requests("/print/item") == 2);
        assertTrue(printed().contains("退单人：张收银"));
        subscribed();
        Host.broker.publish("/print/CS001", G1.replace("\"Reprint\":\"0\"", "\"Reprint\":\"1\""));
        await("reprint", () -> printed().contains("厨房(重打)") && requests("/print/confirm") == 2);
        // The only jobs are the G2 return and the G1 reprint, which gets past the skip.
        assertEquals(2, Host.printer.jobs.size());
    }

    @Test
    public void summaryTicketWithQrAndEmptySummaryIsOnlyConfirmed() throws Exception {
        asDevice(MASTER);
        need("/print/summary/need", G1.replace("G1", "S1"));
        need("/print/summary/need", G1.replace("G1", "S2"));
        // An empty child list makes S2 confirmed without printing, so there is only one cut.
        reply("/print/summary/item", "{\"GroupID\":\"S2\"}", "{\"child\":[]}");
        Host.launch();
        await("confirmed", () -> confirmed("/print/summary/need") && requests("/print/summary/confirm") == 2);
        assertEquals(1, count(printed(), "[CUT]"));
        assertTrue(printed().contains("[POS 430]168.00\n") && printed().contains("[QR https://login.cashier.example/pay?mt=MT20261217001]"));
    }

    @Test
    public void pushedTransferTicketPrintsAndIsConfirmed() throws Exception {
        asDevice(MASTER);
        Host.launch();
        subscribed();
        need("/front/transfer/print/list", "{\"TRL_ID\":\"T1\",\"PFS_ID\":\"PFS1\"}");
        Host.broker.publish("/transfer/CS001", "{\"TRL_ID\":\"T1\",\"PFS_ID\":\"PFS1\"}");
        await("confirmed", () -> confirmed("/front/transfer/print/list"));
        assertTrue(printed().contains("转房台单") && printed().contains("原房台：V08\n  现房台：V12"));
    }

    @Test
    public void staffMealOnFlag6PrintsItsCopiesAndIsConfirmed() throws Exception {
        asDevice("AA:00:00:00:00:02");
        Host.launch();
        subscribed();
        need("/ticket/meal/print/need", "{\"YGJC_ID\":\"J1\"}");
        Host.broker.publish("/msg/CS001", "{\"Flag\":\"6\",\"YGJC_ID\":\"J1\",\"Mac\":\"" + Mac.getMac() + "\"}");
        await("confirmed", () -> confirmed("/ticket/meal/print/need"));
        String t = printed();
        assertTrue(t.contains("第一联") && t.contains("第二联") && t.contains("加价5元"));
        assertEquals(2, count(t, "就餐小票"));
    }

    @Test
    public void cardSwipeModeHandsTheTicketToThePageWhichPrintsIt() throws Exception {
        // XuShuaKa 1 switches on card-swipe mode. getShuaKaPrint then returns "1", and tickets
        // wait on the page instead of printing.
        asDevice(MASTER).getJSONArray("PrintSet").getJSONObject(0).put("XuShuaKa", 1);
        need("/print/need/list", G1);
        Host.launch();
        started();
        assertEquals("1", Host.page().getShuaKaPrint());
        Host.page().huaDanPrint(G1);
        await("page holds it", () -> pageGot("\"addWaitPrint\""));
        String js = Host.pageCalls().stream().filter(c -> c.contains("addWaitPrint")).findFirst().get();
        // Removes a fixed 14-character prefix and the last character, leaving the call's argument
        // list. Wrapped in brackets it parses as an array, and the second argument is the JSON
        // with id and detail.
        JSONObject wait = JSON.parseObject(JSON.parseArray("[" + js.substring(14, js.length() - 1) + "]").getString(1));
        // Nothing is printed or confirmed until the page calls shuaKaPrint.
        assertEquals(0, Host.printer.jobs.size() + requests("/print/need/list"));
        Host.page().shuaKaPrint(wait.getString("id"), wait.getString("detail"));
        await("printed and confirmed", () -> confirmed("/print/need/list") && printed().contains("流水号: 57-1"));
    }

    @Test
    public void refusedPrinterLeavesTheJobForTheCompensatingFetchAndFailedFetchesAreRequeued() throws Exception {
        // On port 9101 the connection is refused, so the page is told state(2) and nothing is
        // confirmed.
        asDevice(MASTER).getJSONArray("PrintSet").getJSONObject(0).put("Port", 9101);
        need("/print/need/list", G1);
        Host.launch();
        await("page told", () -> pageGot(state(2)));
        Host.step(1000);
        assertEquals(0, requests("/print/confirm"));
        // Restores the port in the live login result. The 92000 ms step then reaches the
        // compensating fetch, which sends Diff "45" once and prints G1.
        PubVariable.deviceLoginResult.PrintSet.get(0).Port = 9100;
        Host.step(92000);
        await("printed by the compensating fetch", () -> confirmed("/print/need/list"));
        assertEquals(1, sent("/print/need/list {\"Diff\":\"45\"}"));
        Host.page().huaDanPrint(G1.replace("G1", "G8").replace("\"Reprint\":\"0\"", "\"Reprint\":\"1\""));
        Host.page().huaDanPrint(G1.replace("G1", "G9"));
        // G9 being sent three times shows its failed fetch was queued again. The G8 reprint was
        // sent once.
        await("fetched again", () -> sent("G9") == 3);
        assertEquals(1, sent("G8"));
    }
}
