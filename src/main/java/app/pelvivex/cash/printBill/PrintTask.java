/*
 * Runs a single print worker that drains four FIFO queues: dish tickets and summary tickets
 * (PrintGroup), room-transfer tickets (TransferGroup) and meal tickets (JiuCanGroup). On each run
 * it takes at most one job, from the first non-empty queue in that fixed order, and asks the
 * server for the job's detail through an Api listener. On success it builds a JSONArray of
 * PrintElement commands and posts it with the printer and a confirm path as a HANDLE_PRINT
 * message. On failure it queues the job again, unless it is a reprint. The queues are filled by
 * the in*Item methods and by getNoPrintList, which runs when the instance is created and after a
 * stretch of idle runs. Each queue has its own static lock, and every read or write of a queue
 * happens under that lock.
 */
package app.pelvivex.cash.printBill;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import app.pelvivex.cash.MainActivity;
import app.pelvivex.http.Api;
import app.pelvivex.http.entity.AddWaitPrintParams;
import app.pelvivex.http.entity.AndroidCallJsObject;
import app.pelvivex.http.entity.JiuCanGroup;
import app.pelvivex.http.entity.LoginPrint;
import app.pelvivex.http.entity.PrintElement;
import app.pelvivex.http.entity.PrintFood;
import app.pelvivex.http.entity.PrintGroup;
import app.pelvivex.http.entity.TransferGroup;
import app.pelvivex.http.param.GetNotPrintListParam;
import app.pelvivex.http.param.HandlePrintParams;
import app.pelvivex.http.result.JiuCanItemResult;
import app.pelvivex.http.result.JiuCanNeedPrintResult;
import app.pelvivex.http.result.NeedPrintResult;
import app.pelvivex.http.result.PrintItemResult;
import app.pelvivex.http.result.TransferItemResult;
import app.pelvivex.http.result.TransferNeedPrintResult;
import app.pelvivex.utils.PubVariable;
import app.pelvivex.utils.Utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Once started, each run posts itself again on mHandler with a 1000 ms delay, so the worker ticks
 * about once a second until the handler's queue is cleared.
 */
public class PrintTask implements Runnable {
    /**
     * Pending dish-ticket jobs, guarded by lock; deduplicated by GroupID + PFS_ID unless the job
     * is a reprint.
     */
    private List<PrintGroup> mList = new ArrayList<>();
    /**
     * Pending summary-ticket jobs, guarded by lockSummary, with the same dedup key as mList.
     */
    private List<PrintGroup> mSummaryList = new ArrayList<>();
    /**
     * Pending transfer-ticket jobs, guarded by lockTransfer, deduplicated by TRL_ID + PFS_ID.
     */
    private List<TransferGroup> mTransferList = new ArrayList<>();
    /**
     * Pending meal-ticket jobs, guarded by lockJiuCan, deduplicated by YGJC_ID alone.
     */
    private List<JiuCanGroup> mJiuCanList = new ArrayList<>();
    /**
     * The locks are static while the queues are instance fields, so the guarding works as intended
     * only while getInstance is the sole source of instances.
     */
    private static Object lock = new Object();
    private static Object lockSummary = new Object();
    private static Object lockTransfer = new Object();
    private static Object lockJiuCan = new Object();
    /**
     * Separator line used by every ticket layout below, printed with textNewLine so it always
     * starts a fresh line.
     */
    private final String splitLine = "------------------------------------------";

    private static PrintTask mInstance;
    private Context mContext;
    private Handler mHandler;
    /**
     * Counts consecutive runs that found all four queues empty. Only run reads or writes it, and
     * it resets to 0 whenever a job is taken.
     */
    private int idleTimes = 0;

    /**
     * Because run fires about once a second, the counter passes 90 on the 91st idle run in a row.
     * That is roughly a minute and a half without jobs before getNoPrintList(true) is called.
     */
    private static final int idleMaxSeconds = 90; //秒(60=1分钟，30=0.5分钟，15=15秒)

    /**
     * A task built directly has no mHandler or mContext, so its run would fail in the finally
     * block. Only getInstance fills these fields.
     */
    public PrintTask() {

    }

    /**
     * Lazy singleton with a double check around a class lock. The context and handler from the
     * first call are kept, and arguments from later calls are ignored. The first creation also
     * loads the backlog once with plain "{}" parameters, unless card-swipe printing is on.
     */
    public static PrintTask getInstance(Context context, Handler handler) {
        if (mInstance == null) {
            synchronized (PrintTask.class) {
                if (mInstance == null) {
                    mInstance = new PrintTask();
                    mInstance.mContext = context;
                    mInstance.mHandler = handler;
                    if (!PubVariable.shuaKaPrint) { //开了刷卡打印就不需要查询了
                        mInstance.getNoPrintList(false);
                    }
                }
            }
        }
        return mInstance;
    }

    @Override
    public void run() {
        // bHasOut makes the four checks mutually exclusive: once one queue gives a job, the later
        // queues wait for the next tick. A steady stream of dish jobs therefore delays summary,
        // transfer and meal jobs.
        boolean bHasOut = false;
        try {
            if (!bHasOut) {
                PrintGroup item = outItem();
                if (item != null) {
                    bHasOut = true;
                    // The job has already left the queue at this point. It comes back only through
                    // the failure branch of the Api callback.
                    getItemPrintMsg(item); //获取打印东西
                }
            }
            if (!bHasOut) {
                PrintGroup summaryItem = outSummary();
                if (summaryItem != null) {
                    bHasOut = true;
                    getSummaryPrintMsg(summaryItem); //获取打印东西
                }
            }
            if (!bHasOut) {
                TransferGroup transferItem = outTransfer();
                if (transferItem != null) {
                    bHasOut = true;
                    getTransferPrintMsg(transferItem); //获取打印东西
                }
            }
            if (!bHasOut) {
                JiuCanGroup jiuCanItem = outJiuCan();
                if (jiuCanItem != null) {
                    bHasOut = true;
                    getJiuCanPrintMsg(jiuCanItem); //获取打印东西
                }
            }
            // Any run that takes a job restarts the idle count, so the periodic backlog query
            // happens only after a full quiet period.
            if (bHasOut) {
                idleTimes = 0;
            } else {
                idleTimes += 1;
                // Example: after 91 empty ticks idleTimes is 91, which is greater than 90, so it
                // drops back to 0 and the compensating query is sent. The next query needs another
                // 91 empty ticks.
                if (idleTimes > idleMaxSeconds) {
                    idleTimes = 0;
                    if (!PubVariable.shuaKaPrint) { //开了刷卡打印就不需要查询了
                        getNoPrintList(true); //获取没打印的列表
                    }
                }
            }
        } finally {
            // Reposting in finally keeps the loop alive even when a step above throws. The
            // exception still leaves run after the repost has been queued.
            mHandler.postDelayed(this, 1000);
        }
    }

    /**
     * Callers must hold lock. The key is the two string fields joined together. A job with Reprint
     * "1" is never reported as existing, so every reprint request is queued even when an identical
     * job is already waiting.
     */
    private boolean isExist(PrintGroup item) {
        boolean bExist = false;
        if (item.Reprint == null || !item.Reprint.equals("1")) { //重打的不考虑重复
            for (int i = 0; i < mList.size(); i++) {
                if ((mList.get(i).GroupID + mList.get(i).PFS_ID).equals(item.GroupID + item.PFS_ID)) {
                    bExist = true;
                    break;
                }
            }
        }
        return bExist;
    }

    /**
     * Same rule as isExist, applied to mSummaryList; callers must hold lockSummary.
     */
    private boolean isExistSummary(PrintGroup item) {
        boolean bExist = false;
        if (item.Reprint == null || !item.Reprint.equals("1")) { //重打的不考虑重复
            for (int i = 0; i < mSummaryList.size(); i++) {
                if ((mSummaryList.get(i).GroupID + mSummaryList.get(i).PFS_ID).equals(item.GroupID + item.PFS_ID)) {
                    bExist = true;
                    break;
                }
            }
        }
        return bExist;
    }

    /**
     * Transfer jobs are keyed by TRL_ID joined with PFS_ID; callers must hold lockTransfer.
     */
    private boolean isExistTransfer(TransferGroup item) {
        boolean bExist = false;
        if (item.Reprint == null || !item.Reprint.equals("1")) { //重打的不考虑重复
            for (int i = 0; i < mTransferList.size(); i++) {
                if ((mTransferList.get(i).TRL_ID + mTransferList.get(i).PFS_ID).equals(item.TRL_ID + item.PFS_ID)) {
                    bExist = true;
                    break;
                }
            }
        }
        return bExist;
    }

    /**
     * Meal jobs are keyed only by YGJC_ID, so the same id for a different printer still counts as
     * a duplicate. Callers must hold lockJiuCan.
     */
    private boolean isExistJiuCan(JiuCanGroup item) {
        boolean bExist = false;
        if (item.Reprint == null || !item.Reprint.equals("1")) { //重打的不考虑重复
            for (int i = 0; i < mJiuCanList.size(); i++) {
                if (mJiuCanList.get(i).YGJC_ID.equals(item.YGJC_ID)) {
                    bExist = true;
                    break;
                }
            }
        }
        return bExist;
    }

    /**
     * Adds a server batch under one lock acquisition. Because isExist sees items already added in
     * this loop, duplicates inside the batch are dropped as well, not only those that were already
     * queued.
     */
    private void addList(List<PrintGroup> list) {
        synchronized (lock) {
            for (int i = 0; i < list.size(); i++) {
                PrintGroup item = list.get(i);
                if (!isExist(item)) {
                    mList.add(item);
                }
            }
        }
    }

    private void addSummaryList(List<PrintGroup> list) {
        synchronized (lockSummary) {
            for (int i = 0; i < list.size(); i++) {
                PrintGroup item = list.get(i);
                if (!isExistSummary(item)) {
                    mSummaryList.add(item);
                }
            }
        }
    }

    private void addTransferList(List<TransferGroup> list) {
        synchronized (lockTransfer) {
            for (int i = 0; i < list.size(); i++) {
                TransferGroup item = list.get(i);
                if (!isExistTransfer(item)) {
                    mTransferList.add(item);
                }
            }
        }
    }

    private void addJiuCanList(List<JiuCanGroup> list) {
        synchronized (lockJiuCan) {
            for (int i = 0; i < list.size(); i++) {
                JiuCanGroup item = list.get(i);
                if (!isExistJiuCan(item)) {
                    mJiuCanList.add(item);
                }
            }
        }
    }

    /**
     * Public enqueue entry, also used by getItemPrintMsg to put a failed job back at the tail. A
     * duplicate non-reprint job is silently ignored.
     */
    public void inItem(PrintGroup item) {
        synchronized (lock) {
            if (!isExist(item)) {
                mList.add(item);
            }
        }
    }

    public void inSummaryItem(PrintGroup item) {
        synchronized (lockSummary) {
            if (!isExistSummary(item)) {
                mSummaryList.add(item);
            }
        }
    }

    public void inTransferItem(TransferGroup item) {
        synchronized (lockTransfer) {
            if (!isExistTransfer(item)) {
                mTransferList.add(item);
            }
        }
    }

    public void inJiuCanItem(JiuCanGroup item) {
        synchronized (lockJiuCan) {
            if (!isExistJiuCan(item)) {
                mJiuCanList.add(item);
            }
        }
    }

    /**
     * Removes and returns the head of mList, or null when it is empty. Taking the job and deleting
     * it under the same lock stops two callers from getting the same job.
     */
    private PrintGroup outItem() {
        synchronized (lock) {
            PrintGroup item = null;
            if (mList.size() > 0) {
                item = mList.get(0);
                mList.remove(0);
            }
            return item;
        }
    }

    private PrintGroup outSummary() {
        synchronized (lockSummary) {
            PrintGroup item = null;
            if (mSummaryList.size() > 0) {
                item = mSummaryList.get(0);
                mSummaryList.remove(0);
            }
            return item;
        }
    }

    private TransferGroup outTransfer() {
        synchronized (lockTransfer) {
            TransferGroup item = null;
            if (mTransferList.size() > 0) {
                item = mTransferList.get(0);
                mTransferList.remove(0);
            }
            return item;
        }
    }

    private JiuCanGroup outJiuCan() {
        synchronized (lockJiuCan) {
            JiuCanGroup item = null;
            if (mJiuCanList.size() > 0) {
                item = mJiuCanList.get(0);
                mJiuCanList.remove(0);
            }
            return item;
        }
    }

    /**
     * 拼接没打印的参数，调用接口获取没打印的数据
     * @param compPrint：是否需要给没打印的数据加补偿机制，就是要求没打印的数据一定要打印出来
     */
    public void getNoPrintList(boolean compPrint) { //获取没打印的列表
        // Both modes send the same parameters to all four backlog queries: "{}" on first load, or
        // a GetNotPrintListParam with Diff "45" on the idle refetch.
        String callParams = "{}";
        if (compPrint) {
            GetNotPrintListParam params = new GetNotPrintListParam();
            params.Diff = "45";
            callParams = JSON.toJSONString(params);
        }
        // Four independent requests are sent. Each callback touches only its own queue, through
        // the matching add*List that takes that queue's lock, so they can finish in any order.
        Api.INSTANCE.needPrint(new Api.NeedPrintListener() {
            @Override
            public void onResult(NeedPrintResult result) {
                // An empty or null msg counts as success. On failure the result is dropped without
                // a retry, and the next chance is the next idle refetch.
                if (result.msg == null || result.msg.equals("")) {
                    //成功
                    addList(result.data);
                }
            }
        }, callParams);
        Api.INSTANCE.needSummaryPrint(new Api.NeedSummaryPrintListener() {
            @Override
            public void onResult(NeedPrintResult result) {
                if (result.msg == null || result.msg.equals("")) {
                    //成功
                    addSummaryList(result.data);
                }
            }
        }, callParams);
        Api.INSTANCE.transferNeedPrint(new Api.TransferNeedPrintListener() {
            @Override
            public void onResult(TransferNeedPrintResult result) {
                if (result.msg == null || result.msg.equals("")) {
                    //成功
                    addTransferList(result.data);
                }
            }
        }, callParams);
        Api.INSTANCE.jiuCanNeedPrint(new Api.JiuCanNeedPrintListener() {
            @Override
            public void onResult(JiuCanNeedPrintResult result) {
                if (result.msg == null || result.msg.equals("")) {
                    //成功
                    addJiuCanList(result.data);
                }
            }
        }, callParams);
    }

    /**
     * Asks the server for the detail of one dish-ticket job, sending the whole group as JSON. A
     * failed answer sends the job back to the queue, and a usable answer is printed or handed to
     * the page.
     */
    public void getItemPrintMsg(PrintGroup printGroup) { //获取打印东西
        String callParams = JSON.toJSONString(printGroup);
        Api.INSTANCE.printItem(new Api.PrintItemListener() {
            @Override
            public void onResult(PrintItemResult result) {
                // A non-empty msg is a failure. The job goes back to the tail of mList and is
                // retried on a later tick, so a job that keeps failing is retried about once per
                // pass through the queue.
                if (result.msg != null && !result.msg.equals("")) {
                    //失败，重新入队
                    if (printGroup.Reprint == null || !printGroup.Reprint.equals("1")) { //重打的不重新入队
                        mInstance.inItem(printGroup);
                    }
                } else if (result.RoomName != null && !result.RoomName.equals("")) {
                    // In card-swipe mode the job is not printed here. The group and detail are
                    // serialized and sent as ANDROIDCALLJS to MainActivity's handler for the page
                    // to hold. The page later returns them through shuaKaPrint.
                    if (PubVariable.shuaKaPrint && !printGroup.Reprint.equals("1")) { //刷卡打印，并且不是重打，则交给页面等待打印
                        AndroidCallJsObject addWaitPrintObj = new AndroidCallJsObject();
                        addWaitPrintObj.method = "addWaitPrint";
                        AddWaitPrintParams addWaitPrintParams = new AddWaitPrintParams();
                        addWaitPrintParams.id = printGroup;
                        addWaitPrintParams.detail = result;
                        addWaitPrintObj.androidParams = JSON.toJSONString(addWaitPrintParams);
                        // The message is obtained from this task's handler, but sendMessage on
                        // MainActivity's handler makes that handler the target, so the page bridge
                        // there receives it.
                        MainActivity.INSTANCE.mHandler.sendMessage(mHandler.obtainMessage(MainActivity.ANDROIDCALLJS, addWaitPrintObj));
                    } else {
                        // This path covers normal mode and reprints in card-swipe mode: reprints
                        // never wait for a swipe.
                        printBill(printGroup, result);
                    }
                }
            }
        }, callParams);
    }

    /**
     * Return path for jobs parked by the card-swipe branch. It parses the two JSON strings back
     * into a group and a detail and prints them at once, without the queue, the dedup check or
     * another detail request.
     */
    public void shuaKaPrint(String itemId, String detail) {
        PrintGroup printGroup = JSON.parseObject(itemId, PrintGroup.class);
        PrintItemResult printItemResult = JSON.parseObject(detail, PrintItemResult.class);
        printBill(printGroup, printItemResult);
    }

    /**
     * Same request and requeue pattern as getItemPrintMsg, but without the card-swipe branch: a
     * summary with a non-empty RoomName is always printed directly.
     */
    public void getSummaryPrintMsg(PrintGroup printGroup) { //获取打印东西
        String callParams = JSON.toJSONString(printGroup);
        Api.INSTANCE.printSummaryItem(new Api.PrintSummaryItemListener() {
            @Override
            public void onResult(PrintItemResult result) {
                if (result.msg != null && !result.msg.equals("")) {
                    //失败，重新入队
                    if (printGroup.Reprint == null || !printGroup.Reprint.equals("1")) { //重打的不重新入队
                        mInstance.inSummaryItem(printGroup);
                    }
                } else if (result.RoomName != null && !result.RoomName.equals("")) {
                    printSummaryBill(printGroup, result);
                }
            }
        }, callParams);
    }

    /**
     * Transfer details count as usable only when MT_No is non-empty. An empty msg with an empty
     * MT_No drops the job.
     */
    public void getTransferPrintMsg(TransferGroup printGroup) { //获取打印东西
        String callParams = JSON.toJSONString(printGroup);
        Api.INSTANCE.transferItem(new Api.TransferItemListener() {
            @Override
            public void onResult(TransferItemResult result) {
                if (result.msg != null && !result.msg.equals("")) {
                    //失败，重新入队
                    if (printGroup.Reprint == null || !printGroup.Reprint.equals("1")) { //重打的不重新入队
                        mInstance.inTransferItem(printGroup);
                    }
                } else if (result.MT_No != null && !result.MT_No.equals("")) {
                    printTransferBill(printGroup, result);
                }
            }
        }, callParams);
    }

    /**
     * Unlike the other three fetchers, success here needs only an empty msg, with no check on a
     * detail field before printing.
     */
    public void getJiuCanPrintMsg(JiuCanGroup jiuCanGroup) { //获取打印东西
        String callParams = JSON.toJSONString(jiuCanGroup);
        Api.INSTANCE.getJiuCanPrint(new Api.GetJiuCanPrintListener() {
            @Override
            public void onResult(JiuCanItemResult result) {
                if (result.msg == null || result.msg.equals("")) {
                    //成功打印
                    printJiuCanBill(jiuCanGroup, result);
                } else {
                    //失败，重新入队
                    if (jiuCanGroup.Reprint == null || !jiuCanGroup.Reprint.equals("1")) { //重打的不重新入队
                        mInstance.inJiuCanItem(jiuCanGroup);
                    }
                }
            }
        }, callParams);
    }

    /**
     * Appends one combined ticket for the whole order to content: title, printer name, optional
     * mode line, room, bill info, a three-column dish table, server totals, clerk and time, then a
     * paper feed and a cut. It never clears content, so printBill can stack several copies in one
     * array.
     */
    private void concatHeBin(
            JSONArray content,
            String inputMode,
            LoginPrint printer,
            String sTitle,
            String des,
            PrintItemResult detail,
            String labelClerk,
            String inputClerk,
            String tuiDanClerk,
            String transClerk,
            int infoPos0,
            int billPos0,
            int billPos1) {
        content.add(new PrintElement("align", 1)); //0左1中
        content.add(new PrintElement("textSize", 2)); //0小1中2大
        content.add(new PrintElement("text", "***** " + sTitle + " *****"));
        content.add(new PrintElement("line", 2)); //换行2行
        content.add(new PrintElement("textSize", 3));
        content.add(new PrintElement("text", printer.Name + des)); //单元名
        // A mode tag such as refund or gift adds a centered line. Without one, two line feeds are
        // added instead.
        if (!inputMode.equals("")) {
            content.add(new PrintElement("line", 1));
            content.add(new PrintElement("align", 1));
            content.add(new PrintElement("textSize", 2));
            content.add(new PrintElement("text", inputMode));
            content.add(new PrintElement("line", 1));
        } else {
            content.add(new PrintElement("line", 2)); //换行2行
        }
        content.add(new PrintElement("align", 0));
        // FontSize 1 picks the larger pair of sizes (3 for the room line, 1 for the body). Any
        // other value gets 2 and 0.
        if (printer.FontSize == 1) {
            content.add(new PrintElement("textSize", 3));
        } else {
            content.add(new PrintElement("textSize", 2));
        }
        content.add(new PrintElement("text", "房台: " + detail.RoomName));
        content.add(new PrintElement("textSize", printer.FontSize == 1 ? 1 : 0)); //0小1中2大
        content.add(new PrintElement("lineGap", 70));
        content.add(new PrintElement("line", 1));
        content.add(new PrintElement("text", "主单: " + detail.MT_No));
        // location moves the cursor to x = infoPos0 (280) on the same line, so the serial number
        // prints beside the main bill number.
        content.add(new PrintElement("location", infoPos0));
        content.add(new PrintElement("text", "流水号: " + detail.PrintNo));
        // A second booker, when present, is joined to the first with "/", for example "A/B".
        if (detail.FanFangRen == null || detail.FanFangRen.equals("")) {
            content.add(new PrintElement("textNewLine", "订台人：" + detail.DingFangRen));
        } else {
            content.add(new PrintElement("textNewLine", "订台人：" + detail.DingFangRen + "/" + detail.FanFangRen));
        }
        content.add(new PrintElement("textNewLine", labelClerk + inputClerk));
        if (!tuiDanClerk.equals("")) {
            content.add(new PrintElement("location", infoPos0));
            content.add(new PrintElement("text", "退单人：" + tuiDanClerk));
        }
        content.add(new PrintElement("textNewLine", splitLine));
        content.add(new PrintElement("line", 1));
        content.add(new PrintElement("text", "品名"));
        content.add(new PrintElement("location", billPos0));
        content.add(new PrintElement("text", "数量"));
        content.add(new PrintElement("location", billPos1));
        content.add(new PrintElement("text", "金额"));
        content.add(new PrintElement("textNewLine", splitLine));
        for (int j = 0; j < detail.child.size(); j++) {
            PrintFood foodItem = detail.child.get(j);
            String sFoodName = foodItem.FoodName;
            // Names longer than 14 chars are cut to their first 14, so they stay clear of the
            // quantity column at billPos0.
            if (sFoodName.length() > 14) {
                sFoodName = sFoodName.substring(0, 14);
            }
            content.add(new PrintElement("line", 1));
            content.add(new PrintElement("location", 0));
            content.add(new PrintElement("text", sFoodName));
            content.add(new PrintElement("location", billPos0));
            content.add(new PrintElement("text", foodItem.Quantity + foodItem.Unit));
            content.add(new PrintElement("location", billPos1));
            content.add(new PrintElement("text", foodItem.Amount));
            String sNote = foodItem.Note;
            // A non-empty note goes on its own line at x = 60, under the dish it belongs to.
            if (!sNote.equals("")) {
                content.add(new PrintElement("line", 1));
                content.add(new PrintElement("location", 60));
                content.add(new PrintElement("text", sNote));
            }
        }
        content.add(new PrintElement("textNewLine", splitLine));
        content.add(new PrintElement("line", 1));
        content.add(new PrintElement("text", "合计:"));
        content.add(new PrintElement("location", billPos0));
        // Totals here are the server's TotalQuantity and Total strings, not sums computed from the
        // rows.
        content.add(new PrintElement("text", detail.TotalQuantity));
        content.add(new PrintElement("location", billPos1));
        content.add(new PrintElement("text", detail.Total));
        content.add(new PrintElement("textNewLine", splitLine));
        content.add(new PrintElement("line", 1));
        content.add(new PrintElement("align", 0));
        // When a runner clerk is known, the time moves to a new line after the clerk. Otherwise
        // the time takes that line alone.
        if (!transClerk.equals("")) {
            content.add(new PrintElement("text", "传菜人：" + transClerk));
            content.add(new PrintElement("textNewLine", "时间：" + Utils.stampToTime(detail.Date, "yyyy-MM-dd HH:mm:ss")));
        } else {
            content.add(new PrintElement("text", "时间：" + Utils.stampToTime(detail.Date, "yyyy-MM-dd HH:mm:ss")));
        }
        content.add(new PrintElement("line", 6)); //走纸
        content.add(new PrintElement("cut"));
    }

    /**
     * Appends one separate ticket per dish to content, each with its own header, feed and cut. The
     * serial number becomes PrintNo-n, where n counts only the dishes that got a ticket.
     */
    private void concatFenKai(
            JSONArray content,
            String inputMode,
            LoginPrint printer,
            String sTitle,
            String des,
            PrintItemResult detail,
            String labelClerk,
            String inputClerk,
            String tuiDanClerk,
            String transClerk,
            int infoPos0,
            int billPos0,
            int billPos1) {
        int nCount = 0;
        for (int j = 0; j < detail.child.size(); j++) {
            PrintFood foodItem = detail.child.get(j);
            // Rows with F_TaoCanFlag "1" and F_TaoCanChild "0" get no ticket and don't advance
            // nCount. Example: with rows [parent, child, child] the children print as PrintNo-1
            // and PrintNo-2.
            if (foodItem.F_TaoCanFlag.equals("1") && foodItem.F_TaoCanChild.equals("0")) continue;
            nCount += 1;
            String F_TaoCanName = foodItem.F_TaoCanName;

            content.add(new PrintElement("align", 1)); //0左1中
            content.add(new PrintElement("textSize", 2)); //0小1中2大
            content.add(new PrintElement("text", "***** " + sTitle + " *****"));
            content.add(new PrintElement("line", 2)); //换行2行
            content.add(new PrintElement("textSize", 3));
            content.add(new PrintElement("text", printer.Name + des)); //单元名
            if (!inputMode.equals("")) {
                content.add(new PrintElement("line", 1));
                content.add(new PrintElement("align", 1));
                content.add(new PrintElement("textSize", 2));
                content.add(new PrintElement("text", inputMode));
                content.add(new PrintElement("line", 1));
            } else {
                content.add(new PrintElement("line", 2)); //换行2行
            }
            content.add(new PrintElement("align", 0));
            if (printer.FontSize == 1) {
                content.add(new PrintElement("textSize", 3));
            } else {
                content.add(new PrintElement("textSize", 2));
            }
            content.add(new PrintElement("text", "房台: " + detail.RoomName));
            content.add(new PrintElement("textSize", printer.FontSize == 1 ? 1 : 0)); //0小1中2大
            content.add(new PrintElement("lineGap", 70));
            content.add(new PrintElement("line", 1));
            content.add(new PrintElement("text", "主单: " + detail.MT_No));
            content.add(new PrintElement("location", infoPos0));
            content.add(new PrintElement("text", "流水号: " + detail.PrintNo + "-" + nCount));
            if (detail.FanFangRen == null || detail.FanFangRen.equals("")) {
                content.add(new PrintElement("textNewLine", "订台人：" + detail.DingFangRen));
            } else {
                content.add(new PrintElement("textNewLine", "订台人：" + detail.DingFangRen + "/" + detail.FanFangRen));
            }
            content.add(new PrintElement("textNewLine", labelClerk + inputClerk));
            if (!tuiDanClerk.equals("")) {
                content.add(new PrintElement("location", infoPos0));
                content.add(new PrintElement("text", "退单人：" + tuiDanClerk));
            }
            content.add(new PrintElement("textNewLine", splitLine));
            String sFoodName = foodItem.FoodName;
            // Ideographic spaces (U+3000) are stripped before the 14-char cut, so padding doesn't
            // use up the length limit.
            sFoodName = sFoodName.replaceAll("\u3000", "");
            if (sFoodName.length() > 14) {
                sFoodName = sFoodName.substring(0, 14);
            }
            // With the small body font, only the dish name is raised to size 2, and the font then
            // drops back to 0 for the remaining lines.
            if (printer.FontSize == 0) {
                content.add(new PrintElement("textSize", 2)); //0小1中2大
            }
            content.add(new PrintElement("textNewLine", "品名：" + sFoodName + ""));
            if (printer.FontSize == 0) {
                content.add(new PrintElement("textSize", 0)); //0小1中2大
            }
            content.add(new PrintElement("textNewLine", "数量：" + foodItem.Quantity + foodItem.Unit + ""));
            content.add(new PrintElement("textNewLine", "金额：" + foodItem.Amount));
            String sNote = foodItem.Note;
            if (!sNote.equals("")) {
                content.add(new PrintElement("textNewLine", sNote));
            }
            // Dishes that belong to a package name that package on their own ticket, because the
            // package row itself is skipped above.
            if (!F_TaoCanName.equals("")) {
                content.add(new PrintElement("textNewLine", "套餐主项：" + F_TaoCanName));
            }
            content.add(new PrintElement("textNewLine", splitLine));
            content.add(new PrintElement("line", 1));
            content.add(new PrintElement("align", 0));
            if (!transClerk.equals("")) {
                content.add(new PrintElement("text", "传菜人：" + transClerk));
                content.add(new PrintElement("textNewLine", "时间：" + Utils.stampToTime(detail.Date, "yyyy-MM-dd HH:mm:ss")));
            } else {
                content.add(new PrintElement("text", "时间：" + Utils.stampToTime(detail.Date, "yyyy-MM-dd HH:mm:ss")));
            }
            content.add(new PrintElement("line", 6)); //走纸
            content.add(new PrintElement("cut"));
        }
    }

    /**
     * Appends a single summary ticket, and only when the detail has at least one dish. With no
     * dishes content stays empty, and printSummaryBill still sends it. The title is fixed, so
     * sTitle is not printed.
     */
    private void concatHuiZong(
            JSONArray content,
            String inputMode,
            LoginPrint printer,
            String sTitle,
            String des,
            PrintItemResult detail,
            String labelClerk,
            String inputClerk,
            String tuiDanClerk,
            String transClerk,
            int infoPos0,
            int billPos0,
            int billPos1) {
        if (detail.child.size() > 0) {
            content.add(new PrintElement("align", 1)); //0左1中
            content.add(new PrintElement("textSize", 3));
            content.add(new PrintElement("text", "出品汇总单" + des));
            if (!inputMode.equals("")) {
                content.add(new PrintElement("line", 1));
                content.add(new PrintElement("align", 1));
                content.add(new PrintElement("textSize", 2));
                content.add(new PrintElement("text", inputMode));
                content.add(new PrintElement("line", 1));
            } else {
                content.add(new PrintElement("line", 2)); //换行2行
            }
            content.add(new PrintElement("align", 0));
            if (printer.FontSize == 1) {
                content.add(new PrintElement("textSize", 3));
            } else {
                content.add(new PrintElement("textSize", 2));
            }
            content.add(new PrintElement("text", "房台: " + detail.RoomName));
            content.add(new PrintElement("textSize", printer.FontSize == 1 ? 1 : 0)); //0小1中2大
            content.add(new PrintElement("lineGap", 70));
            content.add(new PrintElement("line", 1));
            content.add(new PrintElement("text", "主单: " + detail.MT_No));
            // Here the booker, not the serial number, sits at infoPos0 beside the main bill
            // number, and no serial number is printed.
            content.add(new PrintElement("location", infoPos0));
            if (detail.FanFangRen == null || detail.FanFangRen.equals("")) {
                content.add(new PrintElement("text", "订台人：" + detail.DingFangRen));
            } else {
                content.add(new PrintElement("text", "订台人：" + detail.DingFangRen + "/" + detail.FanFangRen));
            }
            content.add(new PrintElement("textNewLine", labelClerk + inputClerk));
            if (!tuiDanClerk.equals("")) {
                content.add(new PrintElement("location", infoPos0));
                content.add(new PrintElement("text", "退单人：" + tuiDanClerk));
            }
            content.add(new PrintElement("textNewLine", splitLine));
            content.add(new PrintElement("line", 1));
            content.add(new PrintElement("text", "品名"));
            content.add(new PrintElement("location", billPos0));
            content.add(new PrintElement("text", "数量"));
            content.add(new PrintElement("location", billPos1));
            content.add(new PrintElement("text", "金额"));
            content.add(new PrintElement("textNewLine", splitLine));
            float heJi = 0;
            for (int j = 0; j < detail.child.size(); j++) {
                PrintFood foodItem = detail.child.get(j);
                // The total is summed on the device from each row's Amount through
                // Utils.strToFloat, as a float. Example: amounts "12.5" and "8" give 20.5, passed
                // through Utils.formatFloat. No quantity total is printed.
                heJi = heJi + Utils.strToFloat(foodItem.Amount);
                String sFoodName = foodItem.FoodName;
                if (sFoodName.length() > 14) {
                    sFoodName = sFoodName.substring(0, 14);
                }
                content.add(new PrintElement("line", 1));
                content.add(new PrintElement("location", 0));
                content.add(new PrintElement("text", sFoodName));
                content.add(new PrintElement("location", billPos0));
                content.add(new PrintElement("text", foodItem.Quantity + foodItem.Unit));
                content.add(new PrintElement("location", billPos1));
                content.add(new PrintElement("text", foodItem.Amount));
                String sNote = foodItem.Note;
                if (!sNote.equals("")) {
                    content.add(new PrintElement("line", 1));
                    content.add(new PrintElement("location", 60));
                    content.add(new PrintElement("text", sNote));
                }
            }
            content.add(new PrintElement("textNewLine", splitLine));
            content.add(new PrintElement("line", 1));
            // The total label starts at the quantity column and the amount at the amount column,
            // so both line up under the table.
            content.add(new PrintElement("location", billPos0));
            content.add(new PrintElement("text", "合计:"));
            content.add(new PrintElement("location", billPos1));
            content.add(new PrintElement("text", Utils.formatFloat(heJi)));
            content.add(new PrintElement("textNewLine", splitLine));
            content.add(new PrintElement("line", 1));
            content.add(new PrintElement("align", 0));
            content.add(new PrintElement("text", "时间：" + Utils.stampToTime(detail.Date, "yyyy-MM-dd HH:mm:ss")));
            String sQR = detail.QR;
            // When the server sends a non-empty QR string, a centered caption and a QR element of
            // size 300 are added before the feed and cut.
            if (!sQR.equals("")) {
                content.add(new PrintElement("line", 1));
                content.add(new PrintElement("align", 1));
                content.add(new PrintElement("textNewLine", "扫下方二维码进行支付"));
                content.add(new PrintElement("line", 1));
                content.add(new PrintElement("align", 1));
                content.add(new PrintElement("qrCode", sQR, 300));
            }
            content.add(new PrintElement("line", 6)); //走纸
            content.add(new PrintElement("cut"));
        }
    }

    /**
     * Turns one dish-ticket detail into print content and posts it. It returns without printing
     * when the job's PFS_ID matches no login printer, or when the server marks a normal job as
     * already printed.
     */
    private void printBill(PrintGroup printGroup, PrintItemResult detail) {
        LoginPrint printer = getPrinterByID(printGroup.PFS_ID);
        if (printer == null) return; //直接返回

        //接口返回了打印机设置，则覆盖本地的设置（只用于本单，复制一份，不改登录时的打印机设置）
        printer = JSON.parseObject(JSON.toJSONString(printer), LoginPrint.class);
        if (detail.PrinterName != null && !detail.PrinterName.equals("")) printer.Name = detail.PrinterName;
        // PrinterNumber and the two mode fields are parsed with Integer.parseInt before the try
        // block, so a non-numeric value throws out of this method without the toast below.
        if (detail.PrinterNumber != null && !detail.PrinterNumber.equals("")) printer.Number = Integer.parseInt(detail.PrinterNumber);
        if (detail.PrinterFirstName != null && !detail.PrinterFirstName.equals("")) printer.FirstName = detail.PrinterFirstName;
        if (detail.PrinterFirstMode != null && !detail.PrinterFirstMode.equals("")) printer.FirstMode = Integer.parseInt(detail.PrinterFirstMode);
        if (detail.PrinterSecondName != null && !detail.PrinterSecondName.equals("")) printer.SecondName = detail.PrinterSecondName;
        if (detail.PrinterSecondMode != null && !detail.PrinterSecondMode.equals("")) printer.SecondMode = Integer.parseInt(detail.PrinterSecondMode);
        //不是重打也不是手工单，并且已打印过的，不再打印
        if (!(printGroup.Reprint.equals("1") || printGroup.Hand.equals("1")) && detail.Flag.equals("1")) {
            return;
        }
        // x positions used by the location elements: the info column and the quantity and amount
        // columns of the dish table.
        int infoPos0 = 280; //流水号、订台人、退单人位置
        int billPos0 = 340; //数量
        int billPos1 = 430; //金额
        String des = "";
        if (printGroup.Reprint.equals("1")) {
            des = "(重打)";
        }
        String labelClerk = "";
        String inputClerk = "";
        String tuiDanClerk = "";
        String inputMode = "";
        String transClerk = "";
        // The header fields come from the first dish only. Example: if child 0 has Quantity "-2",
        // the whole ticket gets the refund tag and child 0's TuiDanRen, whatever the other rows
        // hold.
        if (detail.child.size() > 0) {
            inputClerk = detail.child.get(0).Input;
            transClerk = detail.child.get(0).F_TransClerk;
            if (detail.child.get(0).F_Flag.equals("F")) {
                labelClerk = "赠送人: ";
            } else {
                labelClerk = "落单人: ";
            }
            // Quantity goes through parseInt, so a decimal quantity string here throws inside
            // printBill, outside the try.
            if (Integer.parseInt(detail.child.get(0).Quantity) < 0) {
                inputMode = "[退单]";
                tuiDanClerk = detail.child.get(0).TuiDanRen;
            } else if (detail.child.get(0).F_Flag.equals("F")) {
                inputMode = "[赠送]";
            }
        }
        // The detail-level runner clerk is used only when the first dish has none, including when
        // there are no dishes.
        if (transClerk.equals("")) {
            transClerk = detail.F_TransClerk;
        }
        try {
            JSONArray content = new JSONArray();
            // printer.Number sets the copy count. Copy 1 uses FirstName/FirstMode and copy 2 uses
            // SecondName/SecondMode, where mode 1 means one ticket per dish. Copy 3 and beyond are
            // combined tickets with an empty title. All copies go into one content array and one
            // HANDLE_PRINT message. With Number 0 the array is still sent, but it is empty.
            for (int n = 1; n <= printer.Number; n++) {
                String sTitle = "";
                if (n == 1) { //第一联
                    sTitle = printer.FirstName;
                    if (printer.FirstMode == 1) {
                        concatFenKai(content, inputMode, printer, sTitle, des, detail, labelClerk, inputClerk, tuiDanClerk, transClerk, infoPos0, billPos0, billPos1);
                    } else {
                        concatHeBin(content, inputMode, printer, sTitle, des, detail, labelClerk, inputClerk, tuiDanClerk, transClerk, infoPos0, billPos0, billPos1);
                    }
                } else if (n == 2) { //第二联
                    sTitle = printer.SecondName;
                    if (printer.SecondMode == 1) {
                        concatFenKai(content, inputMode, printer, sTitle, des, detail, labelClerk, inputClerk, tuiDanClerk, transClerk, infoPos0, billPos0, billPos1);
                    } else {
                        concatHeBin(content, inputMode, printer, sTitle, des, detail, labelClerk, inputClerk, tuiDanClerk, transClerk, infoPos0, billPos0, billPos1);
                    }
                } else { //3及以上，合并
                    concatHeBin(content, inputMode, printer, sTitle, des, detail, labelClerk, inputClerk, tuiDanClerk, transClerk, infoPos0, billPos0, billPos1);
                }
            }
            // The HANDLE_PRINT message carries the printer, the content and the confirm path.
            // callApi and printGroup travel with the content so the receiver can report this job
            // as printed.
            HandlePrintParams handlePrintParams = new HandlePrintParams();
            handlePrintParams.printer = printer;
            handlePrintParams.printContent = content;
            handlePrintParams.callApi = "/print/confirm";
            handlePrintParams.printGroup = printGroup;
            mHandler.sendMessage(mHandler.obtainMessage(MainActivity.HANDLE_PRINT, handlePrintParams));
        } catch (Exception e) {
            System.out.println("---拼接出品单据出现异常:" + e.getMessage());
            Toast.makeText(mContext, "拼接出品单据出现异常！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Summary tickets use the login printer entry as it is, with no copy and no override from
     * detail fields, and always produce one ticket, whatever printer.Number is.
     */
    private void printSummaryBill(PrintGroup printGroup, PrintItemResult detail) {
        LoginPrint printer = getPrinterByID(printGroup.PFS_ID);
        if (printer == null) return; //直接返回

        if (!(printGroup.Reprint.equals("1") || printGroup.Hand.equals("1")) && detail.Flag.equals("1")) {
            return;
        }
        int infoPos0 = 280; //流水号、订台人、退单人位置
        int billPos0 = 340; //数量
        int billPos1 = 430; //金额
        String des = "";
        if (printGroup.Reprint.equals("1")) {
            des = "(重打)";
        }
        String labelClerk = "";
        String inputClerk = "";
        String tuiDanClerk = "";
        String inputMode = "";
        String transClerk = "";
        String sTitle = "";
        if (detail.child.size() > 0) {
            inputClerk = detail.child.get(0).Input;
            transClerk = detail.child.get(0).F_TransClerk;
            if (detail.child.get(0).F_Flag.equals("F")) {
                labelClerk = "赠送人: ";
            } else {
                labelClerk = "落单人: ";
            }
            if (Integer.parseInt(detail.child.get(0).Quantity) < 0) {
                inputMode = "[退单]";
                tuiDanClerk = detail.child.get(0).TuiDanRen;
            } else if (detail.child.get(0).F_Flag.equals("F")) {
                inputMode = "[赠送]";
            }
        }
        if (transClerk.equals("")) {
            transClerk = detail.F_TransClerk;
        }
        try {
            JSONArray content = new JSONArray();
            // sTitle stays empty here.
            concatHuiZong(content, inputMode, printer, sTitle, des, detail, labelClerk, inputClerk, tuiDanClerk, transClerk, infoPos0, billPos0, billPos1);
            HandlePrintParams handlePrintParams = new HandlePrintParams();
            handlePrintParams.printer = printer;
            handlePrintParams.printContent = content;
            // The summary confirm path lets the HANDLE_PRINT receiver report this job separately
            // from dish tickets.
            handlePrintParams.callApi = "/print/summary/confirm";
            handlePrintParams.printGroup = printGroup;
            mHandler.sendMessage(mHandler.obtainMessage(MainActivity.HANDLE_PRINT, handlePrintParams));
        } catch (Exception e) {
            System.out.println("---拼接出品汇总单出现异常:" + e.getMessage());
            Toast.makeText(mContext, "拼接出品汇总单出现异常！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Linear search of the login printer list, returning the first entry whose ID equals PFS_ID,
     * or null. It needs PubVariable.deviceLoginResult and its PrintSet to be loaded first.
     */
    private LoginPrint getPrinterByID(String PFS_ID) {
        LoginPrint printer = null;
        for (int i = 0; i < PubVariable.deviceLoginResult.PrintSet.size(); i++) {
            if (PubVariable.deviceLoginResult.PrintSet.get(i).ID.equals(PFS_ID)) {
                printer = PubVariable.deviceLoginResult.PrintSet.get(i);
                break;
            }
        }
        return printer;
    }

    /**
     * Builds a single transfer ticket, with no copy count, from the server's bill number, booker,
     * old and new room, operator and operation time, and posts it with the transfer confirm path.
     */
    private void printTransferBill(TransferGroup printGroup, TransferItemResult detail) {
        LoginPrint printer = getPrinterByID(printGroup.PFS_ID);
        if (printer == null) return; //直接返回

        if (!(printGroup.Reprint.equals("1") || printGroup.Hand.equals("1")) && detail.Flag.equals("1")) {
            return;
        }

        String des = "";
        if (printGroup.Reprint.equals("1")) {
            des = "(重打)";
        }
        try {
            JSONArray content = new JSONArray();
            content.add(new PrintElement("align", 1)); //0左1中
            content.add(new PrintElement("textSize", 3));
            content.add(new PrintElement("text", "转房台单" + des));
            content.add(new PrintElement("line", 2)); //换行2行
            content.add(new PrintElement("lineGap", 70));
            content.add(new PrintElement("align", 0)); //0左1中
            content.add(new PrintElement("textSize", printer.FontSize == 1 ? 1 : 0)); //0小1中2大
            content.add(new PrintElement("text", "  主单号: " + detail.MT_No));
            content.add(new PrintElement("textNewLine", "  订房人：" + detail.ReserverClerk));
            content.add(new PrintElement("textNewLine", "  原房台：" + detail.OldRoomName));
            content.add(new PrintElement("textNewLine", "  现房台：" + detail.NewRoomName));
            content.add(new PrintElement("textNewLine", "  操作员：" + detail.OperateClerk));
            // The transfer time comes from the server's OperateTime stamp, while the print time
            // below uses the device clock at the moment the ticket is built.
            content.add(new PrintElement("textNewLine", "转台时间：" + Utils.stampToTime(detail.OperateTime, "yyyy-MM-dd HH:mm:ss")));
            content.add(new PrintElement("textNewLine", splitLine));
            content.add(new PrintElement("line", 1));
            content.add(new PrintElement("align", 0)); //0左1中
            content.add(new PrintElement("text", "打印时间: " + Utils.dateToTime(new Date(), "yyyy-MM-dd HH:mm:ss")));
            content.add(new PrintElement("line", 6)); //走纸
            content.add(new PrintElement("cut"));
            HandlePrintParams handlePrintParams = new HandlePrintParams();
            handlePrintParams.printer = printer;
            handlePrintParams.printContent = content;
            handlePrintParams.callApi = "/front/transfer/print/confirm";
            handlePrintParams.transferGroup = printGroup;
            mHandler.sendMessage(mHandler.obtainMessage(MainActivity.HANDLE_PRINT, handlePrintParams));
        } catch (Exception e) {
            System.out.println("---拼接转台单据出现异常:" + e.getMessage());
            Toast.makeText(mContext, "拼接转台单据出现异常！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Meal tickets always use the login's single Print printer, not a PrintSet entry chosen by
     * PFS_ID.
     */
    private void printJiuCanBill(JiuCanGroup printGroup, JiuCanItemResult detail) {
        LoginPrint printer = PubVariable.deviceLoginResult.Print;
        if (printer == null) return;

        if (!(printGroup.Reprint.equals("1") || printGroup.Hand.equals("1")) && detail.Flag.equals("1")) {
            return;
        }

        // The copy count comes from PubVariable.nYuanGongCanDaYinCiShu. A reprint forces it to 1.
        // With a count of 0 or less the loop doesn't run, and an empty content array is still
        // posted.
        int nCount = PubVariable.nYuanGongCanDaYinCiShu;
        String des = "";
        if (printGroup.Reprint.equals("1")) {
            des = "(重打)";
            nCount = 1; //如果是重打的，那么只打印一次
        }
        try {
            JSONArray content = new JSONArray();

            for (int n = 1; n <= nCount; n++) {
                // A copy label from Utils.getPrintCountName(n) heads each copy only when more than
                // one copy is printed.
                if (nCount > 1) {
                    //表示第n次
                    content.add(new PrintElement("textSize", 2)); //0小1中2大
                    content.add(new PrintElement("align", 1)); //0左1中
                    String printNo = Utils.getPrintCountName(n);
                    content.add(new PrintElement("text", printNo));
                    content.add(new PrintElement("line", 1));
                }
                content.add(new PrintElement("align", 1)); //0左1中
                content.add(new PrintElement("textSize", 3));
                String sTitle = "就餐小票" + des;
                content.add(new PrintElement("text", sTitle));
                content.add(new PrintElement("line", 2)); //换行2行
                content.add(new PrintElement("lineGap", 70));
                content.add(new PrintElement("align", 0)); //0左1中
                content.add(new PrintElement("textSize", printer.FontSize == 1 ? 1 : 0)); //0小1中2大
                String Details = "     项目：" + detail.TypeName;
                content.add(new PrintElement("text", Details));
                // The serial line is printed only when BillOrderNo is non-empty.
                if (!detail.BillOrderNo.equals("")) {
                    Details = "   流水号：" + detail.BillOrderNo;
                    content.add(new PrintElement("textNewLine", Details));
                }
                Details = "     组别：" + detail.BM_Name;
                content.add(new PrintElement("textNewLine", Details));
                Details = "艺名/姓名：" + detail.C_YiMing + "/" + detail.C_XingMing;
                content.add(new PrintElement("textNewLine", Details));
                Details = "     金额：" + detail.Amount;
                content.add(new PrintElement("textNewLine", Details));
                // The surcharge line is skipped only for exactly "" or "0". Any other string, such
                // as "0.00", is printed.
                if (!detail.YGJC_JiaJinE.equals("") && !detail.YGJC_JiaJinE.equals("0")) {
                    //有加价
                    content.add(new PrintElement("textSize", printer.FontSize == 1 ? 3 : 1));
                    content.add(new PrintElement("line", 1));
                    Details = "         加价" + detail.YGJC_JiaJinE + "元";
                    content.add(new PrintElement("text", Details));
                }
                content.add(new PrintElement("line", 1));
                content.add(new PrintElement("textSize", printer.FontSize == 1 ? 1 : 0)); //0小1中2大
                Details = "     时间：" + Utils.stampToTime(detail.YGJC_Time, "yyyy年MM月dd日 HH:mm");
                content.add(new PrintElement("text", Details));
                // Each meal copy ends with seven fed lines and its own cut, so every copy comes
                // out as a separate slip.
                content.add(new PrintElement("line", 7)); //走纸
                content.add(new PrintElement("cut"));
            }
            HandlePrintParams handlePrintParams = new HandlePrintParams();
            handlePrintParams.printer = printer;
            handlePrintParams.printContent = content;
            handlePrintParams.callApi = "/ticket/meal/print/confirm";
            handlePrintParams.jiuCanGroup = printGroup;
            mHandler.sendMessage(mHandler.obtainMessage(MainActivity.HANDLE_PRINT, handlePrintParams));
        } catch (Exception e) {
            System.out.println("---拼接就餐单据出现异常:" + e.getMessage());
            Toast.makeText(mContext, "拼接就餐单据出现异常！", Toast.LENGTH_SHORT).show();
        }
    }
}
