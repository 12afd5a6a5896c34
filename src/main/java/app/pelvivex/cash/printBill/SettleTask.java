/*
 * Queues pending print and room-control jobs, turns each print job into a list of printer
 * commands, and hands that list to the Handler given at creation. run() reposts itself on that
 * Handler every second, and each tick takes at most one job. It checks the settle, recharge,
 * ticket, makeup and room queues in that order, so a non-empty earlier queue holds back every
 * later one. For a print job it fetches details through Api, and the callback either builds and
 * sends the slip or, when the server returns a message, requeues the job unless it is a reprint.
 * After a long run of empty ticks it polls the server again for unprinted jobs. Credit,
 * room-transfer and refund-list slips are printed from direct calls and never enter the queues.
 */
package app.pelvivex.cash.printBill;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import app.pelvivex.cash.MainActivity;
import app.pelvivex.http.Api;
import app.pelvivex.http.entity.BoolObj;
import app.pelvivex.http.entity.CreditGroup;
import app.pelvivex.http.entity.CreditMaster;
import app.pelvivex.http.entity.CreditPay;
import app.pelvivex.http.entity.CreditVip;
import app.pelvivex.http.entity.LoginPrint;
import app.pelvivex.http.entity.MakeupGroup;
import app.pelvivex.http.entity.OpenGroup;
import app.pelvivex.http.entity.PrintElement;
import app.pelvivex.http.entity.RechargeFood;
import app.pelvivex.http.entity.RechargeGroup;
import app.pelvivex.http.entity.RechargePay;
import app.pelvivex.http.entity.SettleFood;
import app.pelvivex.http.entity.SettleFoodChild;
import app.pelvivex.http.entity.SettleGroup;
import app.pelvivex.http.entity.SettleTime;
import app.pelvivex.http.entity.SettleVip;
import app.pelvivex.http.entity.ShouYinTuiDanGroup;
import app.pelvivex.http.entity.ShouYinZhuanFangGroup;
import app.pelvivex.http.entity.SumBillType;
import app.pelvivex.http.entity.TaiPiaoGroup;
import app.pelvivex.http.param.ControlRoomParam;
import app.pelvivex.http.param.GetNotPrintListParam;
import app.pelvivex.http.param.HandlePrintParams;
import app.pelvivex.http.result.BillItem;
import app.pelvivex.http.result.BoYunCmdResult;
import app.pelvivex.http.result.CreditItemResult;
import app.pelvivex.http.result.GetBillListResult;
import app.pelvivex.http.result.MakeupItemResult;
import app.pelvivex.http.result.MakeupNeedPrintResult;
import app.pelvivex.http.result.RechargeItemResult;
import app.pelvivex.http.result.RechargeNeedPrintResult;
import app.pelvivex.http.result.RoomConfirmOpenResult;
import app.pelvivex.http.result.RoomNeedOpenResult;
import app.pelvivex.http.result.SettleItemResult;
import app.pelvivex.http.result.SettleNeedPrintResult;
import app.pelvivex.http.result.TaiPiaoItemResult;
import app.pelvivex.http.result.TaiPiaoNeedPrintResult;
import app.pelvivex.utils.PubVariable;
import app.pelvivex.utils.Utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Singleton print queue driven by the Handler passed to getInstance. It keeps five FIFO lists of
 * pending print or room-control jobs, each guarded by its own static lock. For each job it fetches
 * the details from the server and builds the receipt as a JSONArray of PrintElement. The result
 * goes to the Handler as a HANDLE_PRINT message carrying a HandlePrintParams.
 */
public class SettleTask implements Runnable {
    /**
     * Filled once by getInstance. The fetch callbacks requeue failed jobs through this field
     * instead of through the enclosing instance, so it must be set before any callback runs.
     */
    private static SettleTask mInstance;
    /**
     * Carries two kinds of traffic: the HANDLE_PRINT messages built below and the repeated posts
     * of run() itself. Only the first getInstance call sets it.
     */
    private Handler mHandler;
    /**
     * Settle jobs in arrival order, head at index 0. A job counts as already queued when both
     * MT_ID and SettleID match, so two jobs for the same master with different SettleID both stay.
     */
    private List<SettleGroup> mList = new ArrayList<>();
    /**
     * Recharge jobs, keyed by VCD_ID plus VCKD_ID for duplicate checks.
     */
    private List<RechargeGroup> mRechargeList = new ArrayList<>();
    /**
     * Ticket jobs, keyed by OrderNo plus M_ID for duplicate checks.
     */
    private List<TaiPiaoGroup> mTaiPiaoList = new ArrayList<>();
    /**
     * Makeup jobs, keyed by MRXY_ID alone.
     */
    private List<MakeupGroup> mMakeupList = new ArrayList<>();
    /**
     * Room open/close commands, keyed by the concatenation of R_IP and Flag, so an open and a
     * close for the same room are separate entries.
     */
    private List<OpenGroup> mOpenList = new ArrayList<>();
    /**
     * One monitor per queue, so adding to or removing from one queue does not wait on the others.
     * The fields are static, so every instance would share them, but getInstance only ever creates
     * one.
     */
    private static Object lock = new Object();
    private static Object lockRecharge = new Object();
    private static Object lockTaiPiao = new Object();
    private static Object lockMakeup = new Object();
    private static Object lockOpen = new Object();
    private Context mContext;
    /**
     * Counted in run() ticks rather than measured time. With run reposted every 1000 ms and the
     * counter having to exceed this value, an idle device re-polls after 91 empty ticks, roughly a
     * minute and a half.
     */
    private static final int idleMaxSeconds = 90;
    /**
     * concatContent recognises separators by exact string equality with this field and solidLine.
     * Any text that should collapse as a separator must be passed in as one of these two exact
     * values.
     */
    private final String splitLine = "------------------------------------------";
    private final String solidLine = "━━━━━━━━━━━━━━━━━━━━━";
    /**
     * Consecutive ticks that found every queue empty. Only run() touches it. It is reset when a
     * job is taken or when a re-poll fires.
     */
    private int idleTimes = 0;

    public SettleTask() {
    }

    /**
     * Double-checked creation: the outer test avoids the monitor on later calls, and the inner
     * test stops two racing first callers from both building an instance. Only the first call's
     * context and handler are kept; later arguments are ignored. The first call also starts an
     * uncompared poll, so PubVariable.deviceLoginResult must already be set, because
     * getNoPrintList reads it straight away.
     */
    public static SettleTask getInstance(Context context, Handler handler) {
        if (mInstance == null) {
            synchronized (PrintTask.class) {
                if (mInstance == null) {
                    mInstance = new SettleTask();
                    mInstance.mContext = context;
                    mInstance.mHandler = handler;
                    mInstance.getNoPrintList(false);
                }
            }
        }
        return mInstance;
    }

    /**
     * One scheduling tick, run on the Handler's thread. Every queue is tried in a fixed priority
     * order, and the bHasOut flag stops the tick after the first job taken. The flag also decides
     * whether the idle counter advances.
     */
    public void run() {
        try {
            boolean bHasOut = false;
            if (!bHasOut) {
                // Settle jobs come first. While this queue has items, none of the other four is
                // looked at, because each later block is skipped once a job is taken.
                SettleGroup settleGroup = outItem();
                if (settleGroup != null) {
                    bHasOut = true;
                    getItemPrintMsg(settleGroup);
                }
            }
            // Reached only when the settle queue was empty on this tick.
            if (!bHasOut) {
                RechargeGroup rechargeGroup = outRechargeItem();
                if (rechargeGroup != null) {
                    bHasOut = true;
                    getRechargeItemPrintMsg(rechargeGroup);
                }
            }
            if (!bHasOut) {
                TaiPiaoGroup taiPiaoGroup = outTaiPiaoItem();
                if (taiPiaoGroup != null) {
                    bHasOut = true;
                    getTaiPiaoItemPrintMsg(taiPiaoGroup);
                }
            }
            if (!bHasOut) {
                MakeupGroup makeupGroup = outMakeupItem();
                if (makeupGroup != null) {
                    bHasOut = true;
                    getMakeupItemPrintMsg(makeupGroup);
                }
            }
            // Room open/close commands have the lowest priority and run only after all four print
            // queues are empty.
            if (!bHasOut) {
                OpenGroup openGroup = outOpenItem();
                if (openGroup != null) {
                    bHasOut = true;
                    controlRoomSong(openGroup);
                }
            }
            // Example of the idle path: with all queues empty, idleTimes climbs 1, 2, … 91. At 91
            // the test passes, the counter returns to 0 and a compared poll runs, after which the
            // count starts again.
            if (bHasOut) {
                idleTimes = 0;
            } else {
                idleTimes++;
                if (idleTimes > idleMaxSeconds) {
                    idleTimes = 0;
                    // Passes true so the request carries the Diff parameter, unlike the first poll
                    // from getInstance, which sends an empty JSON object.
                    getNoPrintList(true);
                }
            }
        } finally {
            // In finally so the next tick is scheduled even when a fetch or build throws. The
            // repost happens before the exception leaves run.
            mHandler.postDelayed(this, 1000);
        }
    }

    /**
     * Linear scan over the settle queue. Both callers, addList and inItem, hold the settle lock
     * while calling it. A job whose MT_ID and SettleID match any queued job, including one already
     * taken from the same batch, is reported as present.
     */
    private boolean isExist(SettleGroup settleGroup) {
        boolean bExist = false;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).MT_ID.equals(settleGroup.MT_ID) && mList.get(i).SettleID.equals(settleGroup.SettleID)) {
                bExist = true;
                break;
            }
        }
        return bExist;
    }

    /**
     * Same scan for the recharge queue, matching on both VCD_ID and VCKD_ID. Callers hold
     * lockRecharge.
     */
    private boolean isExistRecharge(RechargeGroup rechargeGroup) {
        boolean bExist = false;
        for (int i = 0; i < this.mRechargeList.size(); i++) {
            if (this.mRechargeList.get(i).VCD_ID.equals(rechargeGroup.VCD_ID) && this.mRechargeList.get(i).VCKD_ID.equals(rechargeGroup.VCKD_ID)) {
                bExist = true;
                break;
            }
        }
        return bExist;
    }

    /**
     * Same scan for the ticket queue, matching on OrderNo and M_ID together. Callers hold
     * lockTaiPiao.
     */
    private boolean isExistTaiPiao(TaiPiaoGroup taiPiaoGroup) {
        boolean bExist = false;
        for (int i = 0; i < this.mTaiPiaoList.size(); i++) {
            if (this.mTaiPiaoList.get(i).OrderNo.equals(taiPiaoGroup.OrderNo) && this.mTaiPiaoList.get(i).M_ID.equals(taiPiaoGroup.M_ID)) {
                bExist = true;
                break;
            }
        }
        return bExist;
    }

    /**
     * Makeup jobs are compared on MRXY_ID alone, so two jobs sharing that value are merged even if
     * other fields differ.
     */
    private boolean isExistMakeup(MakeupGroup makeupGroup) {
        boolean bExist = false;
        for (int i = 0; i < this.mMakeupList.size(); i++) {
            if (this.mMakeupList.get(i).MRXY_ID.equals(makeupGroup.MRXY_ID)) {
                bExist = true;
                break;
            }
        }
        return bExist;
    }

    private boolean isExistOpen(OpenGroup openGroup) {
        boolean bExist = false;
        for (int i = 0; i < this.mOpenList.size(); i++) {
            if ((this.mOpenList.get(i).R_IP + this.mOpenList.get(i).Flag).equals(openGroup.R_IP + openGroup.Flag)) {
                bExist = true;
                break;
            }
        }
        return bExist;
    }

    /**
     * Merges one server batch into the settle queue under its lock, keeping the server's order.
     * Each accepted item is visible to the next isExist check, so duplicates inside the same batch
     * are dropped too, not only duplicates of jobs already waiting.
     */
    private void addList(List<SettleGroup> list) {
        synchronized (lock) {
            for (int i = 0; i < list.size(); i++) {
                SettleGroup settleGroup = list.get(i);
                if (!isExist(settleGroup)) {
                    this.mList.add(settleGroup);
                }
            }
        }
    }

    /**
     * Recharge counterpart of addList. It holds lockRecharge for the whole batch, so run() cannot
     * take from this queue halfway through a merge.
     */
    private void addRechargeList(List<RechargeGroup> list) {
        synchronized (lockRecharge) {
            for (int i = 0; i < list.size(); i++) {
                RechargeGroup rechargeGroup = list.get(i);
                if (!isExistRecharge(rechargeGroup)) {
                    this.mRechargeList.add(rechargeGroup);
                }
            }
        }
    }

    /**
     * Ticket counterpart of addList, under lockTaiPiao.
     */
    private void addTaiPiaoList(List<TaiPiaoGroup> list) {
        synchronized (lockTaiPiao) {
            for (int i = 0; i < list.size(); i++) {
                TaiPiaoGroup taiPiaoGroup = list.get(i);
                if (!isExistTaiPiao(taiPiaoGroup)) {
                    this.mTaiPiaoList.add(taiPiaoGroup);
                }
            }
        }
    }

    /**
     * Makeup counterpart of addList, under lockMakeup.
     */
    private void addMakeupList(List<MakeupGroup> list) {
        synchronized (lockMakeup) {
            for (int i = 0; i < list.size(); i++) {
                MakeupGroup makeupGroup = list.get(i);
                if (!isExistMakeup(makeupGroup)) {
                    this.mMakeupList.add(makeupGroup);
                }
            }
        }
    }

    /**
     * Room-command counterpart of addList, under lockOpen. It is only fed when room control is
     * switched on in getNoPrintList.
     */
    private void addOpenList(List<OpenGroup> list) {
        synchronized (lockOpen) {
            for (int i = 0; i < list.size(); i++) {
                OpenGroup openGroup = list.get(i);
                if (!isExistOpen(openGroup)) {
                    this.mOpenList.add(openGroup);
                }
            }
        }
    }

    /**
     * Appends one settle job to the tail unless an equal one is already waiting. It takes the same
     * lock as outItem, so an insert and a removal on this queue never run at once. The fetch
     * callbacks also use it to requeue, which puts a failed job behind any jobs that arrived
     * meanwhile.
     */
    public void inItem(SettleGroup settleGroup) {
        synchronized (lock) {
            if (!isExist(settleGroup)) {
                this.mList.add(settleGroup);
            }
        }
    }

    /**
     * Single-job entry for the recharge queue, also used to requeue a failed recharge fetch.
     */
    public void inRechargeItem(RechargeGroup rechargeGroup) {
        synchronized (lockRecharge) {
            if (!isExistRecharge(rechargeGroup)) {
                this.mRechargeList.add(rechargeGroup);
            }
        }
    }

    /**
     * Single-job entry for the ticket queue, also used to requeue a failed ticket fetch.
     */
    public void inTaiPiaoItem(TaiPiaoGroup taiPiaoGroup) {
        synchronized (lockTaiPiao) {
            if (!isExistTaiPiao(taiPiaoGroup)) {
                this.mTaiPiaoList.add(taiPiaoGroup);
            }
        }
    }

    /**
     * Single-job entry for the makeup queue, also used to requeue a failed makeup fetch.
     */
    public void inMakeupItem(MakeupGroup makeupGroup) {
        synchronized (lockMakeup) {
            if (!isExistMakeup(makeupGroup)) {
                this.mMakeupList.add(makeupGroup);
            }
        }
    }

    /**
     * Single-job entry for room commands. Nothing in the shown code requeues a failed command
     * through it.
     */
    public void inOpenItem(OpenGroup openGroup) {
        synchronized (lockOpen) {
            if (!isExistOpen(openGroup)) {
                this.mOpenList.add(openGroup);
            }
        }
    }

    /**
     * Removes and returns the head under the settle lock. It returns null when the queue is empty,
     * and that null is what makes run() fall through to the recharge queue.
     */
    private SettleGroup outItem() {
        synchronized (lock) {
            if (this.mList.size() > 0) {
                SettleGroup settleGroup = this.mList.get(0);
                this.mList.remove(0);
                return settleGroup;
            }
            return null;
        }
    }

    /**
     * Head removal for the recharge queue, null when empty.
     */
    private RechargeGroup outRechargeItem() {
        synchronized (lockRecharge) {
            if (this.mRechargeList.size() > 0) {
                RechargeGroup rechargeGroup = this.mRechargeList.get(0);
                this.mRechargeList.remove(0);
                return rechargeGroup;
            }
            return null;
        }
    }

    /**
     * Head removal for the ticket queue, null when empty.
     */
    private TaiPiaoGroup outTaiPiaoItem() {
        synchronized (lockTaiPiao) {
            if (this.mTaiPiaoList.size() > 0) {
                TaiPiaoGroup taiPiaoGroup = this.mTaiPiaoList.get(0);
                this.mTaiPiaoList.remove(0);
                return taiPiaoGroup;
            }
            return null;
        }
    }

    /**
     * Head removal for the makeup queue, null when empty.
     */
    private MakeupGroup outMakeupItem() {
        synchronized (lockMakeup) {
            if (this.mMakeupList.size() > 0) {
                MakeupGroup makeupGroup = this.mMakeupList.get(0);
                this.mMakeupList.remove(0);
                return makeupGroup;
            }
            return null;
        }
    }

    /**
     * Head removal for the room-command queue, null when empty.
     */
    private OpenGroup outOpenItem() {
        synchronized (lockOpen) {
            if (this.mOpenList.size() > 0) {
                OpenGroup openGroup = this.mOpenList.get(0);
                this.mOpenList.remove(0);
                return openGroup;
            }
            return null;
        }
    }

    /**
     * Asks the server for each kind of unprinted job and merges every answer into its queue. All
     * requests go out together and complete asynchronously, so batches can arrive in any order. A
     * batch is merged only when its msg is null or empty; any other reply is dropped, and the next
     * idle re-poll is the only retry.
     */
    public void getNoPrintList(boolean needComp) {
        // The first poll sends an empty JSON object. Idle re-polls send a GetNotPrintListParam
        // with Diff "45".
        String params = "{}";
        if (needComp) {
            GetNotPrintListParam getNotPrintListParam = new GetNotPrintListParam();
            getNotPrintListParam.Diff = "45";
            params = JSON.toJSONString(getNotPrintListParam);
        }
        // Settle, recharge, ticket and room lists are requested only when the device's login
        // result has IsMaster equal to "1".
        if (PubVariable.deviceLoginResult.IsMaster.equals("1")) {
            Api.INSTANCE.settleNeedPrint(new Api.SettleNeedPrintListener() {
                @Override
                public void onResult(SettleNeedPrintResult result) {
                    if (result.msg == null || result.msg.equals("")) {
                        addList(result.data);
                    }
                }
            }, params);
            Api.INSTANCE.rechargeNeedPrint(new Api.RechargeNeedPrintListener() {
                @Override
                public void onResult(RechargeNeedPrintResult result) {
                    if (result.msg == null || result.msg.equals("")) {
                        addRechargeList(result.data);
                    }
                }
            }, params);
            Api.INSTANCE.taiPiaoNeedPrint(new Api.TaiPiaoNeedPrintListener() {
                @Override
                public void onResult(TaiPiaoNeedPrintResult result) {
                    if (result.msg == null || result.msg.equals("")) {
                        addTaiPiaoList(result.data);
                    }
                }
            }, params);
            // Room commands additionally need the room-switch flag on and a non-empty server IP,
            // so both settings must be in place before any OpenGroup can reach the queue this way.
            if (PubVariable.bDianGeShouKaiGuanFangKongZhi && !PubVariable.sDianGeFuWuQiIP.equals("")) {
                Api.INSTANCE.roomNeedOpen(new Api.RoomNeedOpenListener() {
                    @Override
                    public void onResult(RoomNeedOpenResult result) {
                        if (result.msg == null || result.msg.equals("")) {
                            addOpenList(result.data);
                        }
                    }
                }, params);
            }
        }
        // The makeup list depends only on device Type "9" and is checked separately from IsMaster,
        // so a device can poll this list alone, or together with the others.
        if (PubVariable.deviceLoginResult.Type.equals("9")) {
            Api.INSTANCE.makeupNeedPrint(new Api.MakeupNeedPrintListener() {
                @Override
                public void onResult(MakeupNeedPrintResult result) {
                    if (result.msg == null || result.msg.equals("")) {
                        addMakeupList(result.data);
                    }
                }
            }, params);
        }
    }

    /**
     * Posts the job itself as JSON to fetch the full bill. On success printBill chooses the
     * layout. On a server message the job goes back to the tail of the settle queue, unless
     * Reprint is "1", in which case the failed reprint is dropped rather than retried.
     */
    public void getItemPrintMsg(final SettleGroup settleGroup) {
        Api.INSTANCE.getSumBill(new Api.GetSumBillListener() {
            @Override
            public void onResult(SettleItemResult result) {
                if (result.msg == null || result.msg.equals("")) {
                    printBill(settleGroup, result);
                } else if (settleGroup.Reprint == null || !settleGroup.Reprint.equals("1")) {
                    SettleTask.mInstance.inItem(settleGroup);
                }
            }
        }, JSON.toJSONString(settleGroup));
    }

    /**
     * Runs on a direct call and never through a queue. A failed fetch is neither logged nor
     * retried here, and success goes to the transfer-slip builder.
     */
    public void getShouYinZhuanFangPrintMsg(final ShouYinZhuanFangGroup shouYinZhuanFangGroup) {
        Api.INSTANCE.getCashTransferBill(new Api.GetCashTransferBillListener() {
            @Override
            public void onResult(SettleItemResult result) {
                if (result.msg == null || result.msg.equals("")) {
                    printShouYinZhuanFangDan(shouYinZhuanFangGroup, result);
                }
            }
        }, JSON.toJSONString(shouYinZhuanFangGroup));
    }

    /**
     * Recharge fetch. On success the slip is built; on a server message the job is requeued unless
     * it is a reprint.
     */
    public void getRechargeItemPrintMsg(final RechargeGroup rechargeGroup) {
        Api.INSTANCE.getVipRechargePrint(new Api.GetVipRechargePrintListener() {
            @Override
            public void onResult(RechargeItemResult result) {
                if (result.msg == null || result.msg.equals("")) {
                    printVipRechargeBill(rechargeGroup, result);
                } else if (rechargeGroup.Reprint == null || !rechargeGroup.Reprint.equals("1")) {
                    SettleTask.mInstance.inRechargeItem(rechargeGroup);
                }
            }
        }, JSON.toJSONString(rechargeGroup));
    }

    /**
     * Ticket fetch, following the same success-or-requeue rule as the settle fetch.
     */
    public void getTaiPiaoItemPrintMsg(final TaiPiaoGroup taiPiaoGroup) {
        Api.INSTANCE.getTaiPiaoPrint(new Api.GetTaiPiaoPrintListener() {
            @Override
            public void onResult(TaiPiaoItemResult result) {
                if (result.msg == null || result.msg.equals("")) {
                    printTaiPiaoBill(taiPiaoGroup, result);
                } else if (taiPiaoGroup.Reprint == null || !taiPiaoGroup.Reprint.equals("1")) {
                    SettleTask.mInstance.inTaiPiaoItem(taiPiaoGroup);
                }
            }
        }, JSON.toJSONString(taiPiaoGroup));
    }

    /**
     * Makeup fetch, following the same success-or-requeue rule.
     */
    public void getMakeupItemPrintMsg(final MakeupGroup makeupGroup) {
        Api.INSTANCE.getMakeupPrint(new Api.GetMakeupPrintListener() {
            @Override
            public void onResult(MakeupItemResult result) {
                if (result.msg == null || result.msg.equals("")) {
                    printMakeupBill(makeupGroup, result);
                } else if (makeupGroup.Reprint == null || !makeupGroup.Reprint.equals("1")) {
                    SettleTask.mInstance.inMakeupItem(makeupGroup);
                }
            }
        }, JSON.toJSONString(makeupGroup));
    }

    /**
     * Sends a signed open or close command for one room and, only when it succeeds, reports back
     * to the server. Flag "1" means open and any other non-empty Flag means close. The bNewErp
     * setting chooses between the /erp paths and the /room paths.
     */
    public void controlRoomSong(final OpenGroup openGroup) {
        String apiName;
        String flag = openGroup.Flag;
        final String roomIp = openGroup.R_IP;
        // An empty Flag means no command. The job has already been removed from the queue, so it
        // is simply discarded.
        if (flag.equals("")) {
            return;
        }
        if (flag.equals("1")) {
            apiName = PubVariable.bNewErp ? "/erp/openroom" : "/room/open";
        } else {
            apiName = PubVariable.bNewErp ? "/erp/closeroom" : "/room/close";
        }
        // stime is whole seconds, because integer division truncates: 1234567 ms becomes 1234. The
        // text built here is exactly what gets signed, so field order and format must match what
        // the receiver expects.
        String apiParam = String.format("appid=%s&room_ip=%s&stime=%d", PubVariable.appid, roomIp, System.currentTimeMillis() / 1000);
        ControlRoomParam controlRoomParam = new ControlRoomParam();
        controlRoomParam.room_ip = roomIp;
        String params = String.format("%s?%s&sign=%s", apiName, apiParam, Utils.StrtoMd5(apiParam + PubVariable.appkey));
        // The room IP travels both in the signed query and in the JSON body built from
        // ControlRoomParam.
        Api.INSTANCE.requestBoYun(params, JSON.toJSONString(controlRoomParam), new Api.BoYunCmdListener() {
            @Override
            public void onResult(BoYunCmdResult result) {
                // Only errcode "200" leads to the confirm call, whose result is ignored. For any
                // other code the command is not requeued here.
                if (result.errcode.equals("200")) {
                    Api.INSTANCE.roomConfirmOpen(new Api.RoomConfirmOpenListener() {
                        @Override
                        public void onResult(RoomConfirmOpenResult result) {
                        }
                    }, JSON.toJSONString(openGroup));
                } else if (!PubVariable.bNewErp && result.errmsg.equals("不支持此功能")) {
                    // Set when the old endpoint answered with the exact errmsg tested above. From
                    // then on every command uses the /erp paths, but the command that just failed
                    // is not resent.
                    PubVariable.bNewErp = true;
                }
            }
        });
    }

    /**
     * A null or empty SettleID routes to the master bill layout. Any other value routes to the
     * per-settlement slip.
     */
    private void printBill(SettleGroup settleGroup, SettleItemResult billMsg) {
        if (settleGroup.SettleID == null || settleGroup.SettleID.equals("")) {
            printMasterBill(settleGroup, billMsg);
        } else {
            printSettleBill(settleGroup, billMsg);
        }
    }

    // Separator lines are collapsed so that two of them never follow each other.
    private void concatContent(BoolObj bPreElementIsLine, JSONArray content, PrintElement element) {
        // Only text and textNewLine elements take part in the collapse. Every other flag passes
        // straight through without touching the flag, so a textSize, line or location element
        // between two separators does not stop the second one from being dropped.
        if (element.flag.equals("text") || element.flag.equals("textNewLine")) {
            if ((element.value.equals(this.splitLine) || element.value.equals(this.solidLine))
                    && bPreElementIsLine.isFlag()) {
                return;
            }
            // A kept separator is rewritten as a line feed, left alignment and plain text, so it
            // starts on a fresh left-aligned line whatever flag and alignment came with the
            // original element.
            if (element.value.equals(this.splitLine) || element.value.equals(this.solidLine)) {
                bPreElementIsLine.setFlag(true);
                content.add(new PrintElement("line", 1));
                content.add(new PrintElement("align", 0));
                content.add(new PrintElement("text", element.value));
                return;
            }
            // Any other text clears the flag, so the next separator prints again. An empty
            // textNewLine counts as text here and therefore also clears it.
            bPreElementIsLine.setFlag(false);
            content.add(element);
            return;
        }
        content.add(element);
    }

    // curMode: "" full bill, "10" consumption part only, "01" flower part only
    private void processMasterBill(SettleGroup settleGroup, SettleItemResult billMsg, BoolObj bPreElementIsLine, JSONArray content, String curMode, String nextMode) {
        // nextMode lets one call build two slips in sequence. After the cut the method calls
        // itself with curMode set to nextMode and an empty nextMode, so there is at most one extra
        // level. Both slips land in the same content array and share bPreElementIsLine.
        String splitText = this.splitLine;
        String newLineStyle = "textNewLine";
        String textSizeStyle = "textSize";
        String xiaoFeiDanStr = "";
        // True unless MT_State equals one of the two literals tested here. It picks the title in
        // full mode and gates the paid/unpaid block near the end.
        boolean bYuJieDan = !billMsg.MT_State.equals("L") && !billMsg.MT_State.equals("'O'");
        String sGuaZhangRen = billMsg.GuaZhangRen;
        // Full mode picks one of two titles from bYuJieDan, with state "Q" overriding the first.
        // Modes "10" and "01" use fixed titles. Any other mode leaves the title empty, which also
        // keeps the counter suffix below from being added.
        if (curMode.equals("")) {
            if (bYuJieDan) {
                xiaoFeiDanStr = "消费账单";
                if (billMsg.MT_State.equals("Q")) {
                    xiaoFeiDanStr = "取消开台单";
                }
            } else {
                xiaoFeiDanStr = "收款账单";
            }
        } else if (curMode.equals("10")) {
            xiaoFeiDanStr = "消费账单";
            if (billMsg.MT_State.equals("Q")) {
                xiaoFeiDanStr = "取消开台单";
            }
        } else if (curMode.equals("01")) {
            xiaoFeiDanStr = "点花账单";
        }
        String des = "";
        // Reprints get a suffix after the title. Here the null check comes before the comparison.
        if (settleGroup.Reprint != null && settleGroup.Reprint.equals("1")) {
            des = "(重打)";
        }
        // Horizontal offsets for location elements. headPos0 is the header's right column,
        // infoPos0 the right column of the totals, and billPos0–2 the quantity, unit-price and
        // amount columns of the item tables.
        int headPos0 = 250;
        int infoPos0 = 280;
        int billPos0 = 302;
        int billPos1 = 362;
        int billPos2 = 440;
        // The title block prints at textSize 3 and centred. The optional venue name shares that
        // size, and textSize 0 restores normal size right after the title.
        concatContent(bPreElementIsLine, content, new PrintElement(textSizeStyle, 3));
        concatContent(bPreElementIsLine, content, new PrintElement("align", 1));
        if (PubVariable.bZhangDanShangDaYinChangSuoMing) {
            concatContent(bPreElementIsLine, content, new PrintElement("text", PubVariable.deviceLoginResult.Current.Name));
            concatContent(bPreElementIsLine, content, new PrintElement("line", 2));
        }
        concatContent(bPreElementIsLine, content, new PrintElement("text", xiaoFeiDanStr + des));
        concatContent(bPreElementIsLine, content, new PrintElement(textSizeStyle, 0));
        concatContent(bPreElementIsLine, content, new PrintElement("line", 2));
        concatContent(bPreElementIsLine, content, new PrintElement("lineGap", 70));
        concatContent(bPreElementIsLine, content, new PrintElement("align", 0));
        concatContent(bPreElementIsLine, content, new PrintElement(textSizeStyle, 1));
        concatContent(bPreElementIsLine, content, new PrintElement("text", "房台号:" + billMsg.RoomName));
        concatContent(bPreElementIsLine, content, new PrintElement("location", headPos0));
        concatContent(bPreElementIsLine, content, new PrintElement("text", "订房人:" + billMsg.DingFangRen));
        concatContent(bPreElementIsLine, content, new PrintElement(textSizeStyle, 0));
        concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, splitText));
        String MT_No = billMsg.MT_No;
        // The visit counter is appended only under the three bill titles. For example, MT_No "A12"
        // with MT_BillTimes "2" prints "A12/2次"; a value of "" or "0" leaves the number unchanged.
        // In mode "01" the title differs, so the suffix never appears there.
        if (xiaoFeiDanStr.equals("消费账单") || xiaoFeiDanStr.equals("取消开台单") || xiaoFeiDanStr.equals("收款账单")) {
            String MT_BillTimes = billMsg.MT_BillTimes;
            if (!MT_BillTimes.equals("") && !MT_BillTimes.equals("0")) {
                MT_No = MT_No + "/" + MT_BillTimes + "次";
            }
        }
        // MT_JiShiMode takes priority, and the room's R_JiFeiMode is used only when it is empty.
        // The resulting value "1" selects the timed header here and the time-charge section
        // further down.
        String R_JiFeiMode = billMsg.MT_JiShiMode;
        if (R_JiFeiMode.equals("")) {
            R_JiFeiMode = billMsg.R_JiFeiMode;
        }
        if (R_JiFeiMode.equals("1")) {
            concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, "  主单号:" + MT_No));
            concatContent(bPreElementIsLine, content, new PrintElement("location", headPos0));
            concatContent(bPreElementIsLine, content, new PrintElement("text", "流水号:" + billMsg.BillOrderNo));
            concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, "营业日期:" + Utils.stampToTime(billMsg.MT_Date, "yyyy-MM-dd")));
            concatContent(bPreElementIsLine, content, new PrintElement("location", headPos0));
            concatContent(bPreElementIsLine, content, new PrintElement("text", "挂账人:" + sGuaZhangRen));
            concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, "开台时间:" + Utils.stampToTime(billMsg.CheckInDate, "HH:mm")));
            concatContent(bPreElementIsLine, content, new PrintElement("location", headPos0));
            concatContent(bPreElementIsLine, content, new PrintElement("text", "结账时间:" + Utils.stampToTime(billMsg.SettleDate, "HH:mm")));
            concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, "低消:" + billMsg.LowLimitMoney));
            concatContent(bPreElementIsLine, content, new PrintElement("location", headPos0));
            // Without a room discount only MT_RoomMoney is shown. With one, the cell shows the
            // original and net amounts: MT_RoomMoney "300" and MT_RoomDisMoney "50" print 300, a
            // slash, and 300 − 50 = 250 passed through Utils.formatFloat.
            if (billMsg.MT_RoomDisMoney.equals("") || billMsg.MT_RoomDisMoney.equals("0")) {
                concatContent(bPreElementIsLine, content, new PrintElement("text", "房费:" + billMsg.MT_RoomMoney));
            } else {
                concatContent(bPreElementIsLine, content, new PrintElement("text", "房费:" + billMsg.MT_RoomMoney + "/" + Utils.formatFloat(Utils.strToFloat(billMsg.MT_RoomMoney) - Utils.strToFloat(billMsg.MT_RoomDisMoney))));
            }
            concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, "转出房台:" + billMsg.TransToRoomName));
            concatContent(bPreElementIsLine, content, new PrintElement("location", headPos0));
            // When CY_Mode is "2" the fee prints as 0 instead of CY_JinE.
            concatContent(bPreElementIsLine, content, new PrintElement("text", "畅饮费:" + (billMsg.CY_Mode.equals("2") ? "0" : billMsg.CY_JinE)));
            // The price-plan row appears only when MT_PriceName is non-empty. This differs from
            // the non-timed header, which always emits the row.
            if (!billMsg.MT_PriceName.equals("")) {
                concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, "价格方案:" + billMsg.MT_PriceName));
            }
        } else {
            // Non-timed header. It shows different people fields in the same two-column pattern:
            // each row opens with a textNewLine and puts its second cell at headPos0.
            concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, "  主单号:" + MT_No));
            concatContent(bPreElementIsLine, content, new PrintElement("location", headPos0));
            concatContent(bPreElementIsLine, content, new PrintElement("text", "流水号:" + billMsg.BillOrderNo));
            concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, "营业日期:" + Utils.stampToTime(billMsg.MT_Date, "yyyy-MM-dd")));
            concatContent(bPreElementIsLine, content, new PrintElement("location", headPos0));
            concatContent(bPreElementIsLine, content, new PrintElement("text", "带房人:" + billMsg.DaiFangRen));
            concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, "开台时间:" + Utils.stampToTime(billMsg.CheckInDate, "HH:mm")));
            concatContent(bPreElementIsLine, content, new PrintElement("location", headPos0));
            concatContent(bPreElementIsLine, content, new PrintElement("text", "返房人:" + billMsg.FanFangRen));
            concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, "结账时间:" + Utils.stampToTime(billMsg.SettleDate, "HH:mm")));
            concatContent(bPreElementIsLine, content, new PrintElement("location", headPos0));
            concatContent(bPreElementIsLine, content, new PrintElement("text", "挂账人:" + sGuaZhangRen));
            concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, "转出房台:" + billMsg.TransToRoomName));
            concatContent(bPreElementIsLine, content, new PrintElement("location", headPos0));
            concatContent(bPreElementIsLine, content, new PrintElement("text", "房台费:" + billMsg.LowLimitMoney));
            // An empty MT_PriceName still emits an empty textNewLine. That keeps the following
            // location/text pair on a new row instead of the previous one.
            concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, !billMsg.MT_PriceName.equals("") ? "价格方案:" + billMsg.MT_PriceName : ""));
            concatContent(bPreElementIsLine, content, new PrintElement("location", headPos0));
            concatContent(bPreElementIsLine, content, new PrintElement("text", "畅饮费:" + (billMsg.CY_Mode.equals("2") ? "0" : billMsg.CY_JinE)));
        }
        String sZhuanFangXinXi = billMsg.ZhuanFangXinXi;
        if (!sZhuanFangXinXi.equals("")) {
            // Added straight to content, bypassing concatContent, so the separator flag is left as
            // it was.
            content.add(new PrintElement(newLineStyle, "换房信息：" + sZhuanFangXinXi));
        }
        // processSumBill returns the non-empty item groups in fixed order. The loop only records
        // which kinds exist, because the totals layout below depends on whether In and Out are
        // present and on how many groups are flower groups.
        List<SumBillType> sumBillTypeList = processSumBill(billMsg);
        int flowerGroupCount = 0;
        float xiaoFeiHeJi = 0.0f;
        boolean bHasIn = false;
        boolean bHasOut = false;
        for (int i = 0; i < sumBillTypeList.size(); i++) {
            if (sumBillTypeList.get(i).name.equals("In")) {
                bHasIn = true;
            }
            if (sumBillTypeList.get(i).name.equals("Out")) {
                bHasOut = true;
            }
            // indexOf counts both Flower and PayFlower groups, so flowerGroupCount is 0, 1 or 2.
            if (sumBillTypeList.get(i).name.indexOf("Flower") >= 0) {
                flowerGroupCount++;
            }
        }
        String DiscountClerk = "";
        String DisRate = "";
        String DisMoney = "";
        // Discount rows appear only for a rate strictly between 0 and 1. The percentage is the
        // rate times 100 cast to int, which truncates: "0.5" prints 50%.
        if (Utils.strToFloat(billMsg.DisRate) > 0.0f && Utils.strToFloat(billMsg.DisRate) < 1.0f) {
            DiscountClerk = "折扣经理：" + billMsg.DiscountClerk;
            DisRate = "  折扣率：" + ((int) (Utils.strToFloat(billMsg.DisRate) * 100.0f)) + "%";
            DisMoney = "折扣金额：" + billMsg.DisMoney;
        }
        String lblValue_Service = "";
        if (Utils.strToFloat(billMsg.ServiceMoney) > 0.0f) {
            lblValue_Service = "  服务费：" + billMsg.ServiceMoney;
        }
        String lblValue_FangFeiHeJi = "";
        // fChaoDiMoney is DiXiaoNei plus DiXiaoWai and feeds the consumption-total row. The
        // receivable row is added only when WillPayMoney differs from that sum as a float, e.g.
        // 500 against 450 + 30.
        float fChaoDiMoney = Utils.strToFloat(billMsg.DiXiaoNei) + Utils.strToFloat(billMsg.DiXiaoWai);
        String lblValue_MasterFree = "";
        if (Utils.strToFloat(billMsg.WillPayMoney) != fChaoDiMoney) {
            lblValue_MasterFree = "应收金额：" + billMsg.WillPayMoney;
        }
        String lblValue_TiaoZheng = "";
        if (Utils.strToFloat(billMsg.AdjustmentAmount) != 0.0f) {
            lblValue_TiaoZheng = "调整金额：" + billMsg.AdjustmentAmount;
        }
        // The settled amount is WillPayMoney plus AdjustmentAmount, so 500 and −20 print 480. This
        // label is always non-empty, so the settled row further down is always printed when the
        // consumption part is built.
        String lblValue_Settle = "实收金额：" + Utils.formatFloat(Utils.strToFloat(billMsg.WillPayMoney) + Utils.strToFloat(billMsg.AdjustmentAmount));
        String lblValue_VipMoney = "";
        if (Utils.strToFloat(billMsg.VipWillPayMoney) > 0.0f) {
            // The member amount also adds AdjustmentAmount, e.g. VipWillPayMoney 300 and
            // adjustment −20 give 280. It is shown only when VipWillPayMoney is positive.
            lblValue_VipMoney = "会员金额：" + Utils.formatFloat(Utils.strToFloat(billMsg.VipWillPayMoney) + Utils.strToFloat(billMsg.AdjustmentAmount));
        }
        String lblValue_Money = "消费合计：" + Utils.formatFloat(fChaoDiMoney);
        String lblValue_Giver = "";
        if (Utils.strToFloat(billMsg.ClerkFreeJinE) != 0.0f) {
            lblValue_Giver = "赠送合计：" + billMsg.ClerkFreeJinE;
        }
        String lblValue_ShiShouYouHui = "";
        if (PubVariable.bXiaMenShiSHouMoShi && Utils.strToFloat(billMsg.MT_ShiShouJianKouE) != 0.0f) {
            lblValue_ShiShouYouHui = "实收优惠：" + billMsg.MT_ShiShouJianKouE;
        }
        // Unpaid flower balance is the flower total minus what has already been settled, e.g. 600
        // − 200 = 400. It is used only in the paid/unpaid blocks.
        float FlowerNeedPay = Utils.strToFloat(billMsg.MT_HuaDan_HeJi) - Utils.strToFloat(billMsg.MT_HuaDan_YiJie);
        // The consumption part is built in full mode and in mode "10", and skipped in flower-only
        // mode.
        if (!curMode.equals("01")) {
            if (R_JiFeiMode.equals("1")) {
                concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, this.solidLine));
                concatContent(bPreElementIsLine, content, new PrintElement("line", 1));
                concatContent(bPreElementIsLine, content, new PrintElement("align", 1));
                concatContent(bPreElementIsLine, content, new PrintElement("text", "包房消费信息"));
                concatContent(bPreElementIsLine, content, new PrintElement("line", 1));
                concatContent(bPreElementIsLine, content, new PrintElement("align", 0));
                concatContent(bPreElementIsLine, content, new PrintElement("text", "项目"));
                concatContent(bPreElementIsLine, content, new PrintElement("location", billPos1));
                concatContent(bPreElementIsLine, content, new PrintElement("text", "时长"));
                concatContent(bPreElementIsLine, content, new PrintElement("location", billPos2));
                concatContent(bPreElementIsLine, content, new PrintElement("text", "金额"));
                float xiaoJi = 0.0f;
                // Each time row shows MTTP_JinE, followed by F_Price after a slash when the two
                // strings differ. The section total sums F_Price, so rows 100/80 and 50/50 print
                // "100/80" and "50" and total 130.
                for (int j = 0; j < billMsg.Time.size(); j++) {
                    SettleTime item = billMsg.Time.get(j);
                    String MTTP_JinE = item.MTTP_JinE;
                    if (!MTTP_JinE.equals(item.F_Price)) {
                        MTTP_JinE = MTTP_JinE + "/" + item.F_Price;
                    }
                    concatContent(bPreElementIsLine, content, new PrintElement("line", 1));
                    concatContent(bPreElementIsLine, content, new PrintElement("align", 0));
                    concatContent(bPreElementIsLine, content, new PrintElement("text", item.MTTP_Comment));
                    concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, ""));
                    concatContent(bPreElementIsLine, content, new PrintElement("location", 50));
                    concatContent(bPreElementIsLine, content, new PrintElement("text", item.MTTP_Note));
                    concatContent(bPreElementIsLine, content, new PrintElement("location", billPos1));
                    concatContent(bPreElementIsLine, content, new PrintElement("text", item.MTTP_ShiChang));
                    concatContent(bPreElementIsLine, content, new PrintElement("location", billPos2));
                    concatContent(bPreElementIsLine, content, new PrintElement("text", MTTP_JinE));
                    xiaoJi += Utils.strToFloat(item.F_Price);
                }
                concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, this.solidLine));
                concatContent(bPreElementIsLine, content, new PrintElement("line", 1));
                concatContent(bPreElementIsLine, content, new PrintElement("location", billPos1 - 20));
                concatContent(bPreElementIsLine, content, new PrintElement(textSizeStyle, 1));
                concatContent(bPreElementIsLine, content, new PrintElement("text", "房费总计:" + Utils.formatFloat(xiaoJi)));
                concatContent(bPreElementIsLine, content, new PrintElement(textSizeStyle, 0));
                // Set only on this timed path, so in other billing modes it stays empty and the
                // total row below is skipped.
                lblValue_FangFeiHeJi = "房费合计：" + Utils.formatFloat(xiaoJi);
            }
            // The item-table header is printed only when at least one group is not a flower group,
            // which keeps a flower-only bill from getting an empty consumption table.
            if (sumBillTypeList.size() > flowerGroupCount) {
                concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, this.solidLine));
                concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, "项目名称"));
                concatContent(bPreElementIsLine, content, new PrintElement("location", billPos0 - 10));
                concatContent(bPreElementIsLine, content, new PrintElement("text", "数量"));
                concatContent(bPreElementIsLine, content, new PrintElement("location", billPos1));
                concatContent(bPreElementIsLine, content, new PrintElement("text", "单价"));
                concatContent(bPreElementIsLine, content, new PrintElement("location", billPos2));
                concatContent(bPreElementIsLine, content, new PrintElement("text", "金额"));
                concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, this.solidLine));
            }
            for (int i = 0; i < sumBillTypeList.size(); i++) {
                SumBillType type = sumBillTypeList.get(i);
                // Flower and PayFlower groups are skipped here and printed in the flower pass
                // below. A group with an empty label (In) gets no centred heading.
                if (!type.name.equals("Flower") && !type.name.equals("PayFlower")) {
                    if (!type.label.equals("")) {
                        concatContent(bPreElementIsLine, content, new PrintElement("line", 1));
                        concatContent(bPreElementIsLine, content, new PrintElement("align", 1));
                        concatContent(bPreElementIsLine, content, new PrintElement("text", type.label));
                    }
                    float xiaoJi = 0.0f;
                    for (int j = 0; j < type.list.size(); j++) {
                        SettleFood item = type.list.get(j);
                        String FoodName = item.FoodName;
                        if (item.FD_GuiGe != null && !item.FD_GuiGe.equals("")) {
                            FoodName = FoodName + "(" + item.FD_GuiGe + ")";
                        }
                        // The spec is appended before the 12-character cut, so it can be cut
                        // short. A 10-character name plus "(500ml)" keeps the name and "(5". The
                        // limit counts Java chars, not printed width.
                        if (FoodName.length() > 12) {
                            FoodName = FoodName.substring(0, 12);
                        }
                        concatContent(bPreElementIsLine, content, new PrintElement("line", 1));
                        concatContent(bPreElementIsLine, content, new PrintElement("align", 0));
                        concatContent(bPreElementIsLine, content, new PrintElement("text", FoodName));
                        concatContent(bPreElementIsLine, content, new PrintElement("location", billPos0));
                        String FD_SuiLiang = item.ShuLiang + item.FD_DanWei;
                        String FD_Price = item.F_Price;
                        // Any group whose name contains "Pay" (Pay and PayFlower) blanks quantity
                        // and unit price and shows only the amount.
                        if (type.name.indexOf("Pay") > -1) {
                            FD_SuiLiang = "";
                            FD_Price = "";
                        }
                        concatContent(bPreElementIsLine, content, new PrintElement("text", FD_SuiLiang));
                        concatContent(bPreElementIsLine, content, new PrintElement("location", billPos1));
                        concatContent(bPreElementIsLine, content, new PrintElement("text", FD_Price));
                        concatContent(bPreElementIsLine, content, new PrintElement("location", billPos2));
                        concatContent(bPreElementIsLine, content, new PrintElement("text", item.JinE));
                        xiaoJi += Utils.strToFloat(item.JinE);
                        // Manager-free items get an extra indented row naming the clerk who
                        // entered them.
                        if (type.name.equals("Free")) {
                            concatContent(bPreElementIsLine, content, new PrintElement("line", 1));
                            concatContent(bPreElementIsLine, content, new PrintElement("align", 0));
                            concatContent(bPreElementIsLine, content, new PrintElement("location", 60));
                            concatContent(bPreElementIsLine, content, new PrintElement("text", item.F_InputClerk + "赠"));
                        }
                        // Child rows show name and quantity only. Their amounts are not added to
                        // xiaoJi, so the subtotal reflects parent lines alone.
                        if (item.child != null && item.child.size() > 0) {
                            for (int k = 0; k < item.child.size(); k++) {
                                SettleFoodChild child = item.child.get(k);
                                String CF_Name = child.FD_Name;
                                if (child.FD_GuiGe != null && !child.FD_GuiGe.equals("")) {
                                    CF_Name = CF_Name + "(" + child.FD_GuiGe + ")";
                                }
                                if (CF_Name.length() > 12) {
                                    CF_Name = CF_Name.substring(0, 12);
                                }
                                concatContent(bPreElementIsLine, content, new PrintElement("line", 1));
                                concatContent(bPreElementIsLine, content, new PrintElement("align", 0));
                                concatContent(bPreElementIsLine, content, new PrintElement("text", CF_Name));
                                concatContent(bPreElementIsLine, content, new PrintElement("location", billPos0));
                                concatContent(bPreElementIsLine, content, new PrintElement("text", child.ShuLiang + child.FD_DanWei));
                            }
                        }
                    }
                    // Every printed group except Free gets a subtotal row. Free gets its own bold
                    // total instead, through the condition below.
                    if (!type.name.equals("Free")) {
                        concatContent(bPreElementIsLine, content, new PrintElement("line", 1));
                        concatContent(bPreElementIsLine, content, new PrintElement("align", 0));
                        concatContent(bPreElementIsLine, content, new PrintElement("location", billPos0));
                        concatContent(bPreElementIsLine, content, new PrintElement("text", "---小计：" + Utils.formatFloat(xiaoJi)));
                    }
                    // Only In and Out feed the running consumption total. Other groups such as
                    // ChangYin or Return are printed but not added.
                    if (type.name.equals("In") || type.name.equals("Out")) {
                        xiaoFeiHeJi += xiaoJi;
                    }
                    // The consumption total is printed once: after Out when Out exists, otherwise
                    // after In. processSumBill puts In before Out, so by then xiaoFeiHeJi already
                    // holds both; In 300 and Out 120 print 420 under Out.
                    if ((bHasOut && type.name.equals("Out")) || (!bHasOut && bHasIn && type.name.equals("In")) || type.name.equals("Free")) {
                        concatContent(bPreElementIsLine, content, new PrintElement(textSizeStyle, 1));
                        concatContent(bPreElementIsLine, content, new PrintElement("line", 1));
                        concatContent(bPreElementIsLine, content, new PrintElement("align", 1));
                        if (type.name.equals("Free")) {
                            concatContent(bPreElementIsLine, content, new PrintElement("text", "赠送合计：" + Utils.formatFloat(xiaoJi)));
                        } else if (type.name.equals("In") || type.name.equals("Out")) {
                            concatContent(bPreElementIsLine, content, new PrintElement("text", "消费合计：" + Utils.formatFloat(xiaoFeiHeJi)));
                        }
                        concatContent(bPreElementIsLine, content, new PrintElement(textSizeStyle, 0));
                        // The split line after a total is often followed by another separator,
                        // which concatContent then drops, so only one line shows.
                        concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, splitText));
                    }
                }
            }
        }
        // The flower part is built in full mode and in mode "01", and skipped in mode "10".
        if (!curMode.equals("10")) {
            boolean bFlowerHead = false;
            for (int i = 0; i < sumBillTypeList.size(); i++) {
                SumBillType type = sumBillTypeList.get(i);
                if (type.name.equals("Flower") || type.name.equals("PayFlower")) {
                    // The flower table header is emitted once, before the first Flower or
                    // PayFlower group, and only if such a group exists.
                    if (!bFlowerHead) {
                        bFlowerHead = true;
                        concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, this.solidLine));
                        concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, "花单名称"));
                        concatContent(bPreElementIsLine, content, new PrintElement("location", billPos0 - 10));
                        concatContent(bPreElementIsLine, content, new PrintElement("text", "数量"));
                        concatContent(bPreElementIsLine, content, new PrintElement("location", billPos1));
                        concatContent(bPreElementIsLine, content, new PrintElement("text", "单价"));
                        concatContent(bPreElementIsLine, content, new PrintElement("location", billPos2));
                        concatContent(bPreElementIsLine, content, new PrintElement("text", "金额"));
                        concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, this.solidLine));
                    }
                    if (!type.label.equals("")) {
                        concatContent(bPreElementIsLine, content, new PrintElement("line", 1));
                        concatContent(bPreElementIsLine, content, new PrintElement("align", 1));
                        concatContent(bPreElementIsLine, content, new PrintElement("text", type.label));
                    }
                    float xiaoJi = 0.0f;
                    for (int j = 0; j < type.list.size(); j++) {
                        SettleFood item = type.list.get(j);
                        String FoodName = item.FoodName;
                        if (item.FD_GuiGe != null && !item.FD_GuiGe.equals("")) {
                            FoodName = FoodName + "(" + item.FD_GuiGe + ")";
                        }
                        if (FoodName.length() > 12) {
                            FoodName = FoodName.substring(0, 12);
                        }
                        concatContent(bPreElementIsLine, content, new PrintElement("line", 1));
                        concatContent(bPreElementIsLine, content, new PrintElement("align", 0));
                        concatContent(bPreElementIsLine, content, new PrintElement("text", FoodName));
                        concatContent(bPreElementIsLine, content, new PrintElement("location", billPos0));
                        String FD_SuiLiang = item.ShuLiang + item.FD_DanWei;
                        String FD_Price = item.F_Price;
                        if (type.name.indexOf("Pay") > -1) {
                            FD_SuiLiang = "";
                            FD_Price = "";
                        }
                        concatContent(bPreElementIsLine, content, new PrintElement("text", FD_SuiLiang));
                        concatContent(bPreElementIsLine, content, new PrintElement("location", billPos1));
                        concatContent(bPreElementIsLine, content, new PrintElement("text", FD_Price));
                        concatContent(bPreElementIsLine, content, new PrintElement("location", billPos2));
                        concatContent(bPreElementIsLine, content, new PrintElement("text", item.JinE));
                        xiaoJi += Utils.strToFloat(item.JinE);
                        // The artist row goes straight into content, bypassing concatContent, so
                        // it neither collapses nor clears the separator flag.
                        if (type.name.equals("Flower")) {
                            content.add(new PrintElement("line", 1));
                            content.add(new PrintElement("align", 0));
                            content.add(new PrintElement("location", 60));
                            content.add(new PrintElement("text", "艺人:" + item.F_HuaDanClerk));
                        }
                        if (item.child != null && item.child.size() > 0) {
                            for (int k = 0; k < item.child.size(); k++) {
                                SettleFoodChild child = item.child.get(k);
                                String CF_Name = child.FD_Name;
                                if (child.FD_GuiGe != null && !child.FD_GuiGe.equals("")) {
                                    CF_Name = CF_Name + "(" + child.FD_GuiGe + ")";
                                }
                                if (CF_Name.length() > 12) {
                                    CF_Name = CF_Name.substring(0, 12);
                                }
                                concatContent(bPreElementIsLine, content, new PrintElement("line", 1));
                                concatContent(bPreElementIsLine, content, new PrintElement("align", 0));
                                concatContent(bPreElementIsLine, content, new PrintElement("text", CF_Name));
                                concatContent(bPreElementIsLine, content, new PrintElement("location", billPos0));
                                concatContent(bPreElementIsLine, content, new PrintElement("text", child.ShuLiang + child.FD_DanWei));
                            }
                        }
                    }
                    // Only PayFlower gets a subtotal row. Flower prints its bold total below
                    // instead.
                    if (!type.name.equals("Flower")) {
                        concatContent(bPreElementIsLine, content, new PrintElement("line", 1));
                        concatContent(bPreElementIsLine, content, new PrintElement("align", 0));
                        concatContent(bPreElementIsLine, content, new PrintElement("location", billPos0));
                        concatContent(bPreElementIsLine, content, new PrintElement("text", "---小计：" + Utils.formatFloat(xiaoJi)));
                    }
                    if (type.name.equals("Flower")) {
                        concatContent(bPreElementIsLine, content, new PrintElement(textSizeStyle, 1));
                        concatContent(bPreElementIsLine, content, new PrintElement("line", 1));
                        concatContent(bPreElementIsLine, content, new PrintElement("align", 1));
                        // Without a fee the total is the item sum. With one, the fee is added: fee
                        // "20" and items 380 print the fee and a total of 400.
                        if (billMsg.FlowerFee == null || billMsg.FlowerFee.equals("") || billMsg.FlowerFee.equals("0")) {
                            concatContent(bPreElementIsLine, content, new PrintElement("text", "花单合计：" + Utils.formatFloat(xiaoJi)));
                        } else {
                            concatContent(bPreElementIsLine, content, new PrintElement("text", "手续费：" + billMsg.FlowerFee + "    花单合计：" + Utils.formatFloat(Utils.strToFloat(billMsg.FlowerFee) + xiaoJi)));
                        }
                        concatContent(bPreElementIsLine, content, new PrintElement(textSizeStyle, 0));
                        concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, splitText));
                    }
                }
            }
        }
        // This split line is dropped when the previous text was already a separator, even with
        // textSize and align elements in between, because non-text elements leave the flag alone.
        concatContent(bPreElementIsLine, content, new PrintElement(textSizeStyle, 0));
        concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, splitText));
        concatContent(bPreElementIsLine, content, new PrintElement("align", 0));
        if (!curMode.equals("01")) {
            concatContent(bPreElementIsLine, content, new PrintElement(textSizeStyle, 1));
            if (R_JiFeiMode.equals("1") && !lblValue_FangFeiHeJi.equals("")) {
                concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, lblValue_FangFeiHeJi));
            }
            // Totals are laid out as two columns. Up to five rows each take the next left and
            // right entry, with the right one placed at infoPos0. lstLeft can hold at most five
            // entries and lstRight four, so five rows always empty both lists.
            List<String> lstLeft = new ArrayList<>();
            List<String> lstRight = new ArrayList<>();
            lstLeft.add(lblValue_Money);
            if (!DisMoney.equals("")) {
                lstLeft.add(DisMoney);
            }
            if (!lblValue_MasterFree.equals("")) {
                lstLeft.add(lblValue_MasterFree);
            }
            if (!lblValue_ShiShouYouHui.equals("")) {
                lstLeft.add(lblValue_ShiShouYouHui);
            }
            if (!lblValue_TiaoZheng.equals("")) {
                lstLeft.add(lblValue_TiaoZheng);
            }
            if (!lblValue_Giver.equals("")) {
                lstRight.add(lblValue_Giver);
            }
            if (!DiscountClerk.equals("")) {
                lstRight.add(DiscountClerk);
            }
            if (!DisRate.equals("")) {
                lstRight.add(DisRate);
            }
            if (!lblValue_Service.equals("")) {
                lstRight.add(lblValue_Service);
            }
            // Example: left [total, receivable] and right [gift] give row one "total | gift" and
            // row two "receivable | ''". Rows three to five have both sides empty and print
            // nothing.
            for (int i = 0; i <= 4; i++) {
                String sLeft = "";
                String sRight = "";
                if (lstLeft.size() > 0) {
                    sLeft = lstLeft.get(0);
                    lstLeft.remove(0);
                }
                if (lstRight.size() > 0) {
                    sRight = lstRight.get(0);
                    lstRight.remove(0);
                }
                if (!sLeft.equals("") || !sRight.equals("")) {
                    concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, sLeft));
                    concatContent(bPreElementIsLine, content, new PrintElement("location", infoPos0));
                    concatContent(bPreElementIsLine, content, new PrintElement("text", sRight));
                }
            }
            if (!lblValue_Settle.equals("")) {
                concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, ""));
                concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, lblValue_Settle));
                if (!lblValue_VipMoney.equals("")) {
                    concatContent(bPreElementIsLine, content, new PrintElement("location", infoPos0));
                    concatContent(bPreElementIsLine, content, new PrintElement("text", lblValue_VipMoney));
                }
            }
        }
        concatContent(bPreElementIsLine, content, new PrintElement(textSizeStyle, 1));
        // In full mode, a non-zero flower total adds the combined consumption-and-flower row taken
        // from the server field XiaoFeiHuaDanHeJi.
        if (curMode.equals("")) {
            if (Utils.strToFloat(billMsg.MT_HuaDan_HeJi) != 0.0f) {
                concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, splitText));
                concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, "消费+花单合计：" + billMsg.XiaoFeiHuaDanHeJi));
            }
            // The paid/unpaid block appears only when bYuJieDan holds and some consumption or
            // flower amount is already paid. It adds its own split line only when no combined row
            // printed one just before.
            if (bYuJieDan && ((!billMsg.PayedMoney.equals("") && !billMsg.PayedMoney.equals("0")) || (!billMsg.PayedFlower.equals("") && !billMsg.PayedFlower.equals("0")))) {
                if (Utils.strToFloat(billMsg.MT_HuaDan_HeJi) == 0.0f) {
                    concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, splitText));
                }
                concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, "消费未付：" + billMsg.NeedPay));
                concatContent(bPreElementIsLine, content, new PrintElement("location", infoPos0));
                concatContent(bPreElementIsLine, content, new PrintElement("text", "消费已付：" + billMsg.PayedMoney));
                if (Utils.strToFloat(billMsg.MT_HuaDan_HeJi) != 0.0f) {
                    concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, "花单未付：" + Utils.formatFloat(FlowerNeedPay)));
                    concatContent(bPreElementIsLine, content, new PrintElement("location", infoPos0));
                    concatContent(bPreElementIsLine, content, new PrintElement("text", "花单已付：" + billMsg.PayedFlower));
                }
                concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, ""));
                concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, "合计应支付金额：" + billMsg.Balance));
            }
        } else if (curMode.equals("10")) {
            // Consumption-only mode shows the block only when consumption has been partly paid.
            // The final label wording depends on the billing mode, but both labels print NeedPay.
            if (bYuJieDan && (!billMsg.PayedMoney.equals("") && !billMsg.PayedMoney.equals("0"))) {
                concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, splitText));
                concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, "消费未付：" + billMsg.NeedPay));
                concatContent(bPreElementIsLine, content, new PrintElement("location", infoPos0));
                concatContent(bPreElementIsLine, content, new PrintElement("text", "消费已付：" + billMsg.PayedMoney));
                concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, ""));
                if (R_JiFeiMode.equals("1")) {
                    concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, "合计应支付金额：" + billMsg.NeedPay));
                } else {
                    concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, "消费应支付金额：" + billMsg.NeedPay));
                }
            }
        } else if (curMode.equals("01") && bYuJieDan && (!billMsg.PayedFlower.equals("") && !billMsg.PayedFlower.equals("0"))) {
            concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, splitText));
            concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, "花单未付：" + Utils.formatFloat(FlowerNeedPay)));
            concatContent(bPreElementIsLine, content, new PrintElement("location", infoPos0));
            concatContent(bPreElementIsLine, content, new PrintElement("text", "花单已付：" + billMsg.PayedFlower));
            concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, ""));
            concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, "花单应支付金额：" + Utils.formatFloat(FlowerNeedPay)));
        }
        concatContent(bPreElementIsLine, content, new PrintElement(textSizeStyle, 0));
        // Member-card and count-card payments are listed in every mode except flower-only.
        if (!curMode.equals("01")) {
            if (billMsg.Vip != null && billMsg.Vip.size() > 0) {
                concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, splitText));
                concatContent(bPreElementIsLine, content, new PrintElement("line", 1));
                concatContent(bPreElementIsLine, content, new PrintElement("align", 1));
                concatContent(bPreElementIsLine, content, new PrintElement("text", "------会员支付------"));
                for (int m = 0; m < billMsg.Vip.size(); m++) {
                    SettleVip vip = billMsg.Vip.get(m);
                    concatContent(bPreElementIsLine, content, new PrintElement("line", 1));
                    concatContent(bPreElementIsLine, content, new PrintElement("align", 0));
                    concatContent(bPreElementIsLine, content, new PrintElement("text", vip.TypeName + " " + vip.No));
                    concatContent(bPreElementIsLine, content, new PrintElement("location", infoPos0));
                    concatContent(bPreElementIsLine, content, new PrintElement("text", "  持卡人：" + vip.Name));
                    concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, "本金支付：" + vip.BenJin));
                    concatContent(bPreElementIsLine, content, new PrintElement("location", infoPos0));
                    concatContent(bPreElementIsLine, content, new PrintElement("text", "卡赠支付：" + vip.KaZeng));
                    concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, "  卡余额：" + vip.Balance));
                }
            }
            if (billMsg.VipCiKa != null && billMsg.VipCiKa.size() > 0) {
                concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, splitText));
                concatContent(bPreElementIsLine, content, new PrintElement("line", 1));
                concatContent(bPreElementIsLine, content, new PrintElement("align", 1));
                concatContent(bPreElementIsLine, content, new PrintElement("text", "--------次卡--------"));
                for (int m = 0; m < billMsg.VipCiKa.size(); m++) {
                    SettleVip vipciKa = billMsg.VipCiKa.get(m);
                    concatContent(bPreElementIsLine, content, new PrintElement("line", 1));
                    concatContent(bPreElementIsLine, content, new PrintElement("align", 0));
                    concatContent(bPreElementIsLine, content, new PrintElement("text", vipciKa.TypeName + " " + vipciKa.No));
                    concatContent(bPreElementIsLine, content, new PrintElement("location", infoPos0));
                    concatContent(bPreElementIsLine, content, new PrintElement("text", "  持卡人：" + vipciKa.Name));
                    concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, "本次扣费：" + vipciKa.Deduct));
                    concatContent(bPreElementIsLine, content, new PrintElement("location", infoPos0));
                    concatContent(bPreElementIsLine, content, new PrintElement("text", "剩余次数：" + vipciKa.Balance));
                }
            }
        }
        concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, splitText));
        concatContent(bPreElementIsLine, content, new PrintElement("line", 1));
        concatContent(bPreElementIsLine, content, new PrintElement("align", 0));
        concatContent(bPreElementIsLine, content, new PrintElement("text", "  备  注：" + billMsg.MT_Note));
        concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, "  打印人：" + PubVariable.loginUserName));
        concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, "打印时间：" + Utils.dateToTime(new Date(), "yyyy-MM-dd HH:mm:ss")));
        // The signature row is added only on the paid-bill title when GuaZhangRen is non-empty.
        if (!sGuaZhangRen.equals("") && xiaoFeiDanStr.equals("收款账单")) {
            concatContent(bPreElementIsLine, content, new PrintElement("line", 1));
            concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, "挂账人签字："));
        }
        // The payment QR code is printed only when Balance is positive and QR is non-empty. The
        // third constructor argument, 300, sets its size.
        if (Utils.strToFloat(billMsg.Balance) > 0.0f && billMsg.QR != null && !billMsg.QR.equals("")) {
            concatContent(bPreElementIsLine, content, new PrintElement("line", 1));
            concatContent(bPreElementIsLine, content, new PrintElement("align", 1));
            concatContent(bPreElementIsLine, content, new PrintElement(newLineStyle, "扫下方二维码进行支付"));
            concatContent(bPreElementIsLine, content, new PrintElement("line", 1));
            concatContent(bPreElementIsLine, content, new PrintElement("align", 1));
            concatContent(bPreElementIsLine, content, new PrintElement("qrCode", billMsg.QR, 300));
        }
        concatContent(bPreElementIsLine, content, new PrintElement("line", 7));
        concatContent(bPreElementIsLine, content, new PrintElement("align", 0));
        // Each part ends with a feed and a cut, so mode "11" produces two separately cut slips in
        // one content array.
        concatContent(bPreElementIsLine, content, new PrintElement("cut"));
        // The second part runs only when nextMode is set. A flower part is skipped when
        // MT_HuaDan_HeJi is zero, so mode "11" on a bill without flowers prints only the
        // consumption slip.
        if (!nextMode.equals("") && (!nextMode.equals("01") || Utils.strToFloat(billMsg.MT_HuaDan_HeJi) != 0.0f)) {
            processMasterBill(settleGroup, billMsg, bPreElementIsLine, content, nextMode, "");
        }
    }

    private void printMasterBill(SettleGroup settleGroup, SettleItemResult billMsg) {
        // A slip is built only for a reprint, a hand job, or when the server's Flag is not "1".
        // Otherwise the job is consumed without printing. Reprint and Hand are compared directly
        // here, without a null check.
        if (settleGroup.Reprint.equals("1") || settleGroup.Hand.equals("1") || !billMsg.Flag.equals("1")) {
            LoginPrint printer = PubVariable.deviceLoginResult.Print;
            try {
                JSONArray content = new JSONArray();
                BoolObj bPreElementIsLine = new BoolObj(false);
                // Mode "11" is split into a consumption slip followed by a flower slip. A value
                // outside the four listed modes leaves content empty, and that empty list is still
                // sent.
                if (settleGroup.YuJieDanPrintMode.equals("")) {
                    processMasterBill(settleGroup, billMsg, bPreElementIsLine, content, "", "");
                } else if (settleGroup.YuJieDanPrintMode.equals("10")) {
                    processMasterBill(settleGroup, billMsg, bPreElementIsLine, content, "10", "");
                } else if (settleGroup.YuJieDanPrintMode.equals("01")) {
                    processMasterBill(settleGroup, billMsg, bPreElementIsLine, content, "01", "");
                } else if (settleGroup.YuJieDanPrintMode.equals("11")) {
                    processMasterBill(settleGroup, billMsg, bPreElementIsLine, content, "10", "01");
                }
                // The confirm path and the job travel with the content in the HANDLE_PRINT message.
                HandlePrintParams handlePrintParams = new HandlePrintParams();
                handlePrintParams.printer = printer;
                handlePrintParams.printContent = content;
                handlePrintParams.callApi = "/front/settle/print/confirm";
                handlePrintParams.settleGroup = settleGroup;
                // obtainMessage stores HandlePrintParams as the message's obj under HANDLE_PRINT.
                // The send happens only after the whole slip is built, so a build error never
                // sends a partial slip.
                this.mHandler.sendMessage(this.mHandler.obtainMessage(MainActivity.HANDLE_PRINT, handlePrintParams));
            } catch (Exception e) {
                System.out.println("---拼接收银单据出现异常:" + e.getMessage());
                Toast.makeText(this.mContext, "拼接收银单据出现异常！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void printSettleBill(SettleGroup settleGroup, SettleItemResult billMsg) {
        // Same gate as the master bill. The copy count comes from configuration, and a reprint
        // forces one copy with a suffix.
        if (settleGroup.Reprint.equals("1") || settleGroup.Hand.equals("1") || !billMsg.Flag.equals("1")) {
            LoginPrint printer = PubVariable.deviceLoginResult.Print;
            String des = "";
            int nCount = PubVariable.nImmePayPrintCount;
            if (settleGroup.Reprint != null && settleGroup.Reprint.equals("1")) {
                des = "(重打)";
                nCount = 1;
            }
            try {
                JSONArray content = new JSONArray();
                int infoPos0 = 280, billPos0 = 302, billPos1 = 362, billPos2 = 440;
                // Each copy is a complete slip with its own cut, all appended to one content array
                // and sent as a single message.
                for (int n = 1; n <= nCount; n++) {
                    // The centred copy label from Utils.getPrintCountName(n) is added only when
                    // more than one copy is printed.
                    if (nCount > 1) {
                        content.add(new PrintElement("textSize", 2));
                        content.add(new PrintElement("align", 1));
                        content.add(new PrintElement("text", Utils.getPrintCountName(n)));
                        content.add(new PrintElement("line", 1));
                    }
                    content.add(new PrintElement("textSize", 3));
                    content.add(new PrintElement("align", 1));
                    if (PubVariable.bZhangDanShangDaYinChangSuoMing) {
                        content.add(new PrintElement("text", PubVariable.deviceLoginResult.Current.Name));
                        content.add(new PrintElement("line", 2));
                    }
                    String sTitle = "即付款单";
                    // IsDeposit "1" switches the title to the deposit-receipt wording.
                    if (billMsg.IsDeposit.equals("1")) {
                        sTitle = "预收款单";
                    }
                    content.add(new PrintElement("text", sTitle + des));
                    content.add(new PrintElement("textSize", 0));
                    content.add(new PrintElement("line", 2));
                    content.add(new PrintElement("lineGap", 70));
                    content.add(new PrintElement("align", 0));
                    content.add(new PrintElement("textSize", 1));
                    content.add(new PrintElement("text", "房台号：" + billMsg.RoomName));
                    content.add(new PrintElement("location", infoPos0));
                    content.add(new PrintElement("text", "订房人：" + billMsg.DingFangRen));
                    content.add(new PrintElement("textSize", 0));
                    content.add(new PrintElement("textNewLine", "------------------------------------------"));
                    content.add(new PrintElement("textNewLine", "  主单号：" + billMsg.MT_No));
                    content.add(new PrintElement("location", infoPos0));
                    content.add(new PrintElement("text", "流水号：" + billMsg.BillOrderNo));
                    content.add(new PrintElement("textNewLine", "营业日期：" + Utils.stampToTime(billMsg.MT_Date, "yyyy-MM-dd")));
                    content.add(new PrintElement("location", infoPos0));
                    content.add(new PrintElement("text", "转出房：" + billMsg.TransToRoomName));
                    content.add(new PrintElement("textNewLine", "开台时间：" + Utils.stampToTime(billMsg.CheckInDate, "HH:mm")));
                    content.add(new PrintElement("location", infoPos0));
                    content.add(new PrintElement("text", "落单人：" + billMsg.F_InputClerk));
                    String sGuaZhangRen = billMsg.GuaZhangRen;
                    // The guarantor is printed on a fresh row at the right column, and only when
                    // GuaZhangRen is non-empty. The same test later adds the signature row.
                    if (!sGuaZhangRen.equals("")) {
                        content.add(new PrintElement("textNewLine", ""));
                        content.add(new PrintElement("location", infoPos0));
                        content.add(new PrintElement("text", "  挂账人：" + sGuaZhangRen));
                    }
                    String sZhuanFangXinXi = billMsg.ZhuanFangXinXi;
                    if (!sZhuanFangXinXi.equals("")) {
                        content.add(new PrintElement("textNewLine", "换房信息：" + sZhuanFangXinXi));
                    }
                    // The time-charge section appears whenever rows exist, whatever the billing
                    // mode. Its total is not added to foodMoney.
                    if (billMsg.Time.size() > 0) {
                        content.add(new PrintElement("textNewLine", "━━━━━━━━━━━━━━━━━━━━━"));
                        content.add(new PrintElement("line", 1));
                        content.add(new PrintElement("align", 1));
                        content.add(new PrintElement("text", "包房消费信息"));
                        content.add(new PrintElement("line", 1));
                        content.add(new PrintElement("align", 0));
                        content.add(new PrintElement("text", "项目"));
                        content.add(new PrintElement("location", billPos1));
                        content.add(new PrintElement("text", "时长"));
                        content.add(new PrintElement("location", billPos2));
                        content.add(new PrintElement("text", "金额"));
                        float xiaoJi = 0;
                        for (int j = 0; j < billMsg.Time.size(); j++) {
                            SettleTime item = billMsg.Time.get(j);
                            String MTTP_JinE = item.MTTP_JinE;
                            if (!MTTP_JinE.equals(item.F_Price)) {
                                MTTP_JinE = MTTP_JinE + "/" + item.F_Price;
                            }
                            content.add(new PrintElement("line", 1));
                            content.add(new PrintElement("align", 0));
                            content.add(new PrintElement("text", item.MTTP_Comment));
                            content.add(new PrintElement("textNewLine", ""));
                            content.add(new PrintElement("location", 50));
                            content.add(new PrintElement("text", item.MTTP_Note));
                            content.add(new PrintElement("location", billPos1));
                            content.add(new PrintElement("text", item.MTTP_ShiChang));
                            content.add(new PrintElement("location", billPos2));
                            content.add(new PrintElement("text", MTTP_JinE));
                            xiaoJi += Utils.strToFloat(item.F_Price);
                        }
                        content.add(new PrintElement("textNewLine", "━━━━━━━━━━━━━━━━━━━━━"));
                        content.add(new PrintElement("line", 1));
                        content.add(new PrintElement("location", billPos1 - 20));
                        content.add(new PrintElement("text", "房费合计:" + Utils.formatFloat(xiaoJi)));
                    }
                    content.add(new PrintElement("textNewLine", "━━━━━━━━━━━━━━━━━━━━━"));
                    content.add(new PrintElement("textNewLine", "项目名称"));
                    content.add(new PrintElement("location", billPos0 - 10));
                    content.add(new PrintElement("text", "数量"));
                    content.add(new PrintElement("location", billPos1));
                    content.add(new PrintElement("text", "单价"));
                    content.add(new PrintElement("location", billPos2));
                    content.add(new PrintElement("text", "金额"));
                    content.add(new PrintElement("textNewLine", "━━━━━━━━━━━━━━━━━━━━━"));
                    // Money is split by group name: any group containing "Pay" counts as paid, and
                    // every other group, including Free, Return and Flower, counts as consumption.
                    // In 200 and Flower 100 with Pay 300 give 300 and 300.
                    float foodMoney = 0, payedMoney = 0;
                    List<SumBillType> sumBillTypeList = processSumBill(billMsg);
                    for (int i = 0; i < sumBillTypeList.size(); i++) {
                        SumBillType type = sumBillTypeList.get(i);
                        if (!type.label.equals("")) {
                            content.add(new PrintElement("line", 1));
                            content.add(new PrintElement("align", 1));
                            content.add(new PrintElement("text", type.label));
                        }
                        for (int j = 0; j < type.list.size(); j++) {
                            SettleFood item = type.list.get(j);
                            if (type.name.indexOf("Pay") > -1) {
                                payedMoney += Utils.strToFloat(item.JinE);
                            } else {
                                foodMoney += Utils.strToFloat(item.JinE);
                            }
                            String FoodName = item.FoodName;
                            if (item.FD_GuiGe != null && !item.FD_GuiGe.equals("")) {
                                FoodName = FoodName + "(" + item.FD_GuiGe + ")";
                            }
                            if (FoodName.length() > 12) {
                                FoodName = FoodName.substring(0, 12);
                            }
                            content.add(new PrintElement("line", 1));
                            content.add(new PrintElement("align", 0));
                            content.add(new PrintElement("text", FoodName));
                            content.add(new PrintElement("location", billPos0));
                            String FD_SuiLiang = item.ShuLiang + item.FD_DanWei;
                            String FD_Price = item.F_Price;
                            if (type.name.indexOf("Pay") > -1) {
                                FD_SuiLiang = "";
                                FD_Price = "";
                            }
                            content.add(new PrintElement("text", FD_SuiLiang));
                            content.add(new PrintElement("location", billPos1));
                            content.add(new PrintElement("text", FD_Price));
                            content.add(new PrintElement("location", billPos2));
                            content.add(new PrintElement("text", item.JinE));
                            if (type.name.equals("Flower")) {
                                content.add(new PrintElement("line", 1));
                                content.add(new PrintElement("align", 0));
                                content.add(new PrintElement("location", 60));
                                content.add(new PrintElement("text", "艺人:" + item.F_HuaDanClerk));
                            }
                            if (item.child != null && item.child.size() > 0) {
                                for (int k = 0; k < item.child.size(); k++) {
                                    SettleFoodChild child = item.child.get(k);
                                    FoodName = child.FD_Name;
                                    if (child.FD_GuiGe != null && !child.FD_GuiGe.equals("")) {
                                        FoodName = FoodName + "(" + child.FD_GuiGe + ")";
                                    }
                                    if (FoodName.length() > 12) {
                                        FoodName = FoodName.substring(0, 12);
                                    }
                                    content.add(new PrintElement("line", 1));
                                    content.add(new PrintElement("align", 0));
                                    content.add(new PrintElement("text", FoodName));
                                    content.add(new PrintElement("location", billPos0));
                                    content.add(new PrintElement("text", child.ShuLiang + child.FD_DanWei));
                                }
                            }
                        }
                    }
                    content.add(new PrintElement("textNewLine", "------------------------------------------"));
                    // Without a flower fee, a non-positive consumption total leaves a blank row so
                    // the paid total still starts a new line. With a fee, foodMoney is labelled as
                    // the flower total and the fee is added to it.
                    if (billMsg.FlowerFee == null || billMsg.FlowerFee.equals("") || billMsg.FlowerFee.equals("0")) {
                        if (foodMoney > 0) {
                            content.add(new PrintElement("textNewLine", "消费合计：" + Utils.formatFloat(foodMoney)));
                        } else {
                            content.add(new PrintElement("textNewLine", ""));
                        }
                        content.add(new PrintElement("location", infoPos0));
                        content.add(new PrintElement("text", "支付合计：" + Utils.formatFloat(payedMoney)));
                    } else {
                        content.add(new PrintElement("textNewLine", "花单合计：" + Utils.formatFloat(foodMoney)));
                        content.add(new PrintElement("location", infoPos0));
                        content.add(new PrintElement("text", "  手续费：" + billMsg.FlowerFee));
                        content.add(new PrintElement("textNewLine", "合计金额：" + Utils.formatFloat(foodMoney + Utils.strToFloat(billMsg.FlowerFee))));
                        content.add(new PrintElement("location", infoPos0));
                        content.add(new PrintElement("text", "支付合计：" + payedMoney));
                    }
                    if (billMsg.Vip != null && billMsg.Vip.size() > 0) {
                        content.add(new PrintElement("line", 1));
                        content.add(new PrintElement("align", 1));
                        content.add(new PrintElement("text", "---------------会员支付---------------"));
                        for (int k = 0; k < billMsg.Vip.size(); k++) {
                            SettleVip vip = billMsg.Vip.get(k);
                            content.add(new PrintElement("line", 1));
                            content.add(new PrintElement("align", 0));
                            content.add(new PrintElement("text", vip.TypeName + " " + vip.No));
                            content.add(new PrintElement("location", infoPos0));
                            content.add(new PrintElement("text", "  持卡人：" + vip.Name));
                            content.add(new PrintElement("textNewLine", "本金支付：" + vip.BenJin));
                            content.add(new PrintElement("location", infoPos0));
                            content.add(new PrintElement("text", "卡赠支付：" + vip.KaZeng));
                            content.add(new PrintElement("textNewLine", "  卡余额：" + vip.Balance));
                        }
                    }
                    if (billMsg.VipCiKa != null && billMsg.VipCiKa.size() > 0) {
                        content.add(new PrintElement("line", 1));
                        content.add(new PrintElement("align", 1));
                        content.add(new PrintElement("text", "-----------------次卡-----------------"));
                        for (int k = 0; k < billMsg.VipCiKa.size(); k++) {
                            SettleVip vip = billMsg.VipCiKa.get(k);
                            content.add(new PrintElement("line", 1));
                            content.add(new PrintElement("align", 0));
                            content.add(new PrintElement("text", vip.TypeName + " " + vip.No));
                            content.add(new PrintElement("location", infoPos0));
                            content.add(new PrintElement("text", "  持卡人：" + vip.Name));
                            content.add(new PrintElement("textNewLine", "本次扣费：" + vip.Deduct));
                            content.add(new PrintElement("location", infoPos0));
                            content.add(new PrintElement("text", "剩余次数：" + vip.Balance));
                        }
                    }
                    content.add(new PrintElement("textNewLine", "------------------------------------------"));
                    content.add(new PrintElement("line", 1));
                    content.add(new PrintElement("align", 0));
                    content.add(new PrintElement("text", "打印时间：" + Utils.dateToTime(new Date(), "yyyy-MM-dd HH:mm:ss")));
                    content.add(new PrintElement("textNewLine", "  收银员：" + billMsg.F_SettleClerk));
                    if (!sGuaZhangRen.equals("")) {
                        content.add(new PrintElement("line", 1));
                        content.add(new PrintElement("textNewLine", "挂账人签字："));
                    }
                    content.add(new PrintElement("line", 7));
                    content.add(new PrintElement("cut"));
                }
                // The confirm path and the settle job go with the slip, so the receiver can report
                // this job as printed.
                HandlePrintParams handlePrintParams = new HandlePrintParams();
                handlePrintParams.printer = printer;
                handlePrintParams.printContent = content;
                handlePrintParams.callApi = "/front/settle/print/confirm";
                handlePrintParams.settleGroup = settleGroup;
                this.mHandler.sendMessage(this.mHandler.obtainMessage(MainActivity.HANDLE_PRINT, handlePrintParams));
            } catch (Exception e) {
                System.out.println("---拼接收银单据出现异常:" + e.getMessage());
                Toast.makeText(this.mContext, "拼接收银单据出现异常！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void printShouYinZhuanFangDan(ShouYinZhuanFangGroup shouYinZhuanFangGroup, SettleItemResult billMsg) {
        // Same gate as the settle slip. The copy count comes from its own configuration value, and
        // a reprint forces one copy.
        if (shouYinZhuanFangGroup.Reprint.equals("1") || shouYinZhuanFangGroup.Hand.equals("1") || !billMsg.Flag.equals("1")) {
            LoginPrint printer = PubVariable.deviceLoginResult.Print;
            String des = "";
            int nCount = PubVariable.nLiangFanZhuanFangDanDaYinCiShu;
            if (shouYinZhuanFangGroup.Reprint != null && shouYinZhuanFangGroup.Reprint.equals("1")) {
                des = "(重打)";
                nCount = 1;
            }
            try {
                JSONArray content = new JSONArray();
                int infoPos0 = 280, billPos0 = 302, billPos1 = 362, billPos2 = 440;
                String sTitle = "转房单";
                for (int n = 1; n <= nCount; n++) {
                    if (nCount > 1) {
                        content.add(new PrintElement("textSize", 2));
                        content.add(new PrintElement("align", 1));
                        content.add(new PrintElement("text", Utils.getPrintCountName(n)));
                        content.add(new PrintElement("line", 1));
                    }
                    content.add(new PrintElement("textSize", 3));
                    content.add(new PrintElement("align", 1));
                    if (PubVariable.bZhangDanShangDaYinChangSuoMing) {
                        content.add(new PrintElement("text", PubVariable.deviceLoginResult.Current.Name));
                        content.add(new PrintElement("line", 2));
                    }
                    content.add(new PrintElement("text", sTitle + des));
                    content.add(new PrintElement("textSize", 0));
                    content.add(new PrintElement("line", 2));
                    content.add(new PrintElement("lineGap", 70));
                    content.add(new PrintElement("align", 0));
                    content.add(new PrintElement("textSize", 1));
                    // The header uses the new room's name, and the old room, transfer rule and
                    // transfer time follow as separate rows. Check-in and end times come from
                    // MT_CheckInDateTime and MT_JiShiEndTime rather than CheckInDate.
                    content.add(new PrintElement("text", "房台号：" + billMsg.NewRoomName));
                    content.add(new PrintElement("location", infoPos0));
                    content.add(new PrintElement("text", "订房人：" + billMsg.DingFangRen));
                    content.add(new PrintElement("textSize", 0));
                    content.add(new PrintElement("textNewLine", "------------------------------------------"));
                    content.add(new PrintElement("textNewLine", "营业日期：" + Utils.stampToTime(billMsg.MT_Date, "yyyy-MM-dd")));
                    content.add(new PrintElement("location", infoPos0));
                    content.add(new PrintElement("text", "主单号：" + billMsg.MT_No));
                    content.add(new PrintElement("textNewLine", "开台时间：" + Utils.stampToTime(billMsg.MT_CheckInDateTime, "HH:mm")));
                    content.add(new PrintElement("location", infoPos0));
                    content.add(new PrintElement("text", "结束时间：" + Utils.stampToTime(billMsg.MT_JiShiEndTime, "HH:mm")));
                    content.add(new PrintElement("textNewLine", "  转台人：" + billMsg.ZhuanTaiRen));
                    String sGuaZhangRen = billMsg.GuaZhangRen;
                    if (!sGuaZhangRen.equals("")) {
                        content.add(new PrintElement("location", infoPos0));
                        content.add(new PrintElement("text", "  挂账人：" + sGuaZhangRen));
                    }
                    content.add(new PrintElement("textNewLine", "转出房台：" + billMsg.OldRoomName));
                    content.add(new PrintElement("textNewLine", "转房规则：" + billMsg.TransferRule));
                    content.add(new PrintElement("textNewLine", "转房时间：" + Utils.stampToTime(billMsg.TransferTime, "yyyy-MM-dd HH:mm:ss")));
                    if (billMsg.Time.size() > 0) {
                        content.add(new PrintElement("textNewLine", "━━━━━━━━━━━━━━━━━━━━━"));
                        content.add(new PrintElement("line", 1));
                        content.add(new PrintElement("align", 1));
                        content.add(new PrintElement("text", "包房消费信息"));
                        content.add(new PrintElement("line", 1));
                        content.add(new PrintElement("align", 0));
                        content.add(new PrintElement("text", "项目"));
                        content.add(new PrintElement("location", billPos1));
                        content.add(new PrintElement("text", "时长"));
                        content.add(new PrintElement("location", billPos2));
                        content.add(new PrintElement("text", "金额"));
                        float xiaoJi = 0;
                        for (int j = 0; j < billMsg.Time.size(); j++) {
                            SettleTime item = billMsg.Time.get(j);
                            String MTTP_JinE = item.MTTP_JinE;
                            if (!MTTP_JinE.equals(item.F_Price)) {
                                MTTP_JinE = MTTP_JinE + "/" + item.F_Price;
                            }
                            content.add(new PrintElement("line", 1));
                            content.add(new PrintElement("align", 0));
                            content.add(new PrintElement("text", item.MTTP_Comment));
                            content.add(new PrintElement("textNewLine", ""));
                            content.add(new PrintElement("location", 50));
                            content.add(new PrintElement("text", item.MTTP_Note));
                            content.add(new PrintElement("location", billPos1));
                            content.add(new PrintElement("text", item.MTTP_ShiChang));
                            content.add(new PrintElement("location", billPos2));
                            content.add(new PrintElement("text", MTTP_JinE));
                            xiaoJi += Utils.strToFloat(item.F_Price);
                        }
                        content.add(new PrintElement("textNewLine", "━━━━━━━━━━━━━━━━━━━━━"));
                        content.add(new PrintElement("line", 1));
                        content.add(new PrintElement("location", billPos1 - 20));
                        content.add(new PrintElement("text", "房费合计:" + Utils.formatFloat(xiaoJi)));
                    }
                    content.add(new PrintElement("textNewLine", "━━━━━━━━━━━━━━━━━━━━━"));
                    content.add(new PrintElement("textNewLine", "项目名称"));
                    content.add(new PrintElement("location", billPos0 - 10));
                    content.add(new PrintElement("text", "数量"));
                    content.add(new PrintElement("location", billPos1));
                    content.add(new PrintElement("text", "单价"));
                    content.add(new PrintElement("location", billPos2));
                    content.add(new PrintElement("text", "金额"));
                    content.add(new PrintElement("textNewLine", "━━━━━━━━━━━━━━━━━━━━━"));
                    // The item and totals layout matches the settle slip, including the Pay-based
                    // split between consumption and payments.
                    float foodMoney = 0, payedMoney = 0;
                    List<SumBillType> sumBillTypeList = processSumBill(billMsg);
                    for (int i = 0; i < sumBillTypeList.size(); i++) {
                        SumBillType type = sumBillTypeList.get(i);
                        if (!type.label.equals("")) {
                            content.add(new PrintElement("line", 1));
                            content.add(new PrintElement("align", 1));
                            content.add(new PrintElement("text", type.label));
                        }
                        for (int j = 0; j < type.list.size(); j++) {
                            SettleFood item = type.list.get(j);
                            if (type.name.indexOf("Pay") > -1) {
                                payedMoney += Utils.strToFloat(item.JinE);
                            } else {
                                foodMoney += Utils.strToFloat(item.JinE);
                            }
                            String FoodName = item.FoodName;
                            if (item.FD_GuiGe != null && !item.FD_GuiGe.equals("")) {
                                FoodName = FoodName + "(" + item.FD_GuiGe + ")";
                            }
                            if (FoodName.length() > 12) {
                                FoodName = FoodName.substring(0, 12);
                            }
                            content.add(new PrintElement("line", 1));
                            content.add(new PrintElement("align", 0));
                            content.add(new PrintElement("text", FoodName));
                            content.add(new PrintElement("location", billPos0));
                            String FD_SuiLiang = item.ShuLiang + item.FD_DanWei;
                            String FD_Price = item.F_Price;
                            if (type.name.indexOf("Pay") > -1) {
                                FD_SuiLiang = "";
                                FD_Price = "";
                            }
                            content.add(new PrintElement("text", FD_SuiLiang));
                            content.add(new PrintElement("location", billPos1));
                            content.add(new PrintElement("text", FD_Price));
                            content.add(new PrintElement("location", billPos2));
                            content.add(new PrintElement("text", item.JinE));
                            if (type.name.equals("Flower")) {
                                content.add(new PrintElement("line", 1));
                                content.add(new PrintElement("align", 0));
                                content.add(new PrintElement("location", 60));
                                content.add(new PrintElement("text", "艺人:" + item.F_HuaDanClerk));
                            }
                            if (item.child != null && item.child.size() > 0) {
                                for (int k = 0; k < item.child.size(); k++) {
                                    SettleFoodChild child = item.child.get(k);
                                    FoodName = child.FD_Name;
                                    if (child.FD_GuiGe != null && !child.FD_GuiGe.equals("")) {
                                        FoodName = FoodName + "(" + child.FD_GuiGe + ")";
                                    }
                                    if (FoodName.length() > 12) {
                                        FoodName = FoodName.substring(0, 12);
                                    }
                                    content.add(new PrintElement("line", 1));
                                    content.add(new PrintElement("align", 0));
                                    content.add(new PrintElement("text", FoodName));
                                    content.add(new PrintElement("location", billPos0));
                                    content.add(new PrintElement("text", child.ShuLiang + child.FD_DanWei));
                                }
                            }
                        }
                    }
                    content.add(new PrintElement("textNewLine", "------------------------------------------"));
                    if (billMsg.FlowerFee == null || billMsg.FlowerFee.equals("") || billMsg.FlowerFee.equals("0")) {
                        if (foodMoney > 0) {
                            content.add(new PrintElement("textNewLine", "消费合计：" + Utils.formatFloat(foodMoney)));
                        } else {
                            content.add(new PrintElement("textNewLine", ""));
                        }
                        content.add(new PrintElement("location", infoPos0));
                        content.add(new PrintElement("text", "支付合计：" + Utils.formatFloat(payedMoney)));
                    } else {
                        content.add(new PrintElement("textNewLine", "花单合计：" + Utils.formatFloat(foodMoney)));
                        content.add(new PrintElement("location", infoPos0));
                        content.add(new PrintElement("text", "  手续费：" + billMsg.FlowerFee));
                        content.add(new PrintElement("textNewLine", "合计金额：" + Utils.formatFloat(foodMoney + Utils.strToFloat(billMsg.FlowerFee))));
                        content.add(new PrintElement("location", infoPos0));
                        content.add(new PrintElement("text", "支付合计：" + payedMoney));
                    }
                    if (billMsg.Vip != null && billMsg.Vip.size() > 0) {
                        content.add(new PrintElement("line", 1));
                        content.add(new PrintElement("align", 1));
                        content.add(new PrintElement("text", "---------------会员支付---------------"));
                        for (int k = 0; k < billMsg.Vip.size(); k++) {
                            SettleVip vip = billMsg.Vip.get(k);
                            content.add(new PrintElement("line", 1));
                            content.add(new PrintElement("align", 0));
                            content.add(new PrintElement("text", vip.TypeName + " " + vip.No));
                            content.add(new PrintElement("location", infoPos0));
                            content.add(new PrintElement("text", "  持卡人：" + vip.Name));
                            content.add(new PrintElement("textNewLine", "本金支付：" + vip.BenJin));
                            content.add(new PrintElement("location", infoPos0));
                            content.add(new PrintElement("text", "卡赠支付：" + vip.KaZeng));
                            content.add(new PrintElement("textNewLine", "  卡余额：" + vip.Balance));
                        }
                    }
                    if (billMsg.VipCiKa != null && billMsg.VipCiKa.size() > 0) {
                        content.add(new PrintElement("line", 1));
                        content.add(new PrintElement("align", 1));
                        content.add(new PrintElement("text", "-----------------次卡-----------------"));
                        for (int k = 0; k < billMsg.VipCiKa.size(); k++) {
                            SettleVip vip = billMsg.VipCiKa.get(k);
                            content.add(new PrintElement("line", 1));
                            content.add(new PrintElement("align", 0));
                            content.add(new PrintElement("text", vip.TypeName + " " + vip.No));
                            content.add(new PrintElement("location", infoPos0));
                            content.add(new PrintElement("text", "  持卡人：" + vip.Name));
                            content.add(new PrintElement("textNewLine", "本次扣费：" + vip.Deduct));
                            content.add(new PrintElement("location", infoPos0));
                            content.add(new PrintElement("text", "剩余次数：" + vip.Balance));
                        }
                    }
                    content.add(new PrintElement("textNewLine", "------------------------------------------"));
                    content.add(new PrintElement("line", 1));
                    content.add(new PrintElement("align", 0));
                    content.add(new PrintElement("text", "打印时间：" + Utils.dateToTime(new Date(), "yyyy-MM-dd HH:mm:ss")));
                    content.add(new PrintElement("textNewLine", "  收银员：" + billMsg.F_SettleClerk));
                    if (!sGuaZhangRen.equals("")) {
                        content.add(new PrintElement("line", 1));
                        content.add(new PrintElement("textNewLine", "挂账人签字："));
                    }
                    content.add(new PrintElement("line", 7));
                    content.add(new PrintElement("cut"));
                }
                // No callApi or job is set, so the message identifies no server record to confirm.
                HandlePrintParams handlePrintParams = new HandlePrintParams();
                handlePrintParams.printer = printer;
                handlePrintParams.printContent = content;
                this.mHandler.sendMessage(this.mHandler.obtainMessage(MainActivity.HANDLE_PRINT, handlePrintParams));
            } catch (Exception e) {
                System.out.println("---拼接收银转房单据出现异常:" + e.getMessage());
                Toast.makeText(this.mContext, "拼接收银转房单据出现异常！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds the groups in a fixed order: In, Out, ChangYin, TimeFree, Free, Recharge, VipFree,
     * VipRedeem, WineCard, Return, Pay, Flower, PayFlower. Null or empty lists are skipped. The
     * master bill relies on In coming before Out for its running total, and on the two flower
     * groups coming last.
     */
    private List<SumBillType> processSumBill(SettleItemResult billMsg) {
        List<SumBillType> typeList = new ArrayList<>();
        if (billMsg.In != null && billMsg.In.size() > 0) {
            typeList.add(new SumBillType("In", "", billMsg.In));
        }
        if (billMsg.Out != null && billMsg.Out.size() > 0) {
            typeList.add(new SumBillType("Out", "--------其他--------", billMsg.Out));
        }
        if (billMsg.ChangYin != null && billMsg.ChangYin.size() > 0) {
            typeList.add(new SumBillType("ChangYin", "--------畅饮--------", billMsg.ChangYin));
        }
        if (billMsg.TimeFree != null && billMsg.TimeFree.size() > 0) {
            typeList.add(new SumBillType("TimeFree", "------时段赠送------", billMsg.TimeFree));
        }
        if (billMsg.Free != null && billMsg.Free.size() > 0) {
            typeList.add(new SumBillType("Free", "------经理赠送------", billMsg.Free));
        }
        if (billMsg.Recharge != null && billMsg.Recharge.size() > 0) {
            typeList.add(new SumBillType("Recharge", "------充值赠送------", billMsg.Recharge));
        }
        if (billMsg.VipFree != null && billMsg.VipFree.size() > 0) {
            typeList.add(new SumBillType("VipFree", "------会员赠送------", billMsg.VipFree));
        }
        if (billMsg.VipRedeem != null && billMsg.VipRedeem.size() > 0) {
            typeList.add(new SumBillType("VipRedeem", "------积分兑换------", billMsg.VipRedeem));
        }
        if (billMsg.WineCard != null && billMsg.WineCard.size() > 0) {
            typeList.add(new SumBillType("WineCard", "------酒卡取酒------", billMsg.WineCard));
        }
        if (billMsg.Return != null && billMsg.Return.size() > 0) {
            typeList.add(new SumBillType("Return", "--------已退--------", billMsg.Return));
        }
        if (billMsg.Pay != null && billMsg.Pay.size() > 0) {
            typeList.add(new SumBillType("Pay", "------消费支付------", billMsg.Pay));
        }
        if (billMsg.Flower != null && billMsg.Flower.size() > 0) {
            typeList.add(new SumBillType("Flower", "", billMsg.Flower));
        }
        if (billMsg.PayFlower != null && billMsg.PayFlower.size() > 0) {
            typeList.add(new SumBillType("PayFlower", "------花单支付------", billMsg.PayFlower));
        }
        return typeList;
    }

    private void printVipRechargeBill(RechargeGroup rechargeGroup, RechargeItemResult rechargeMsg) {
        // Same print gate as the other queued slips. isTime is true when the time-card block
        // carries a bill number; it then selects the time fields, otherwise the detail fields, for
        // amount, room and bill number.
        if (rechargeGroup.Reprint.equals("1") || rechargeGroup.Hand.equals("1") || !rechargeMsg.Flag.equals("1")) {
            LoginPrint printer = PubVariable.deviceLoginResult.Print;
            boolean isTime = !rechargeMsg.time.BillOrderNo.equals("");
            String des = "";
            int nCount = PubVariable.nVipRechargePrintCount;
            if (rechargeGroup.Reprint != null && rechargeGroup.Reprint.equals("1")) {
                des = "(重打)";
                nCount = 1;
            }
            try {
                JSONArray content = new JSONArray();
                // Each bonus row is printed only when its source object, its Free field and a
                // value other than "" or "0" are all present.
                boolean hasZhuKaZengSong = rechargeMsg.detail != null && rechargeMsg.detail.Free != null && !rechargeMsg.detail.Free.equals("") && !rechargeMsg.detail.Free.equals("0");
                boolean hasFuKaZengSong = rechargeMsg.free != null && rechargeMsg.free.Free != null && !rechargeMsg.free.Free.equals("") && !rechargeMsg.free.Free.equals("0");
                for (int n = 1; n <= nCount; n++) {
                    if (nCount > 1) {
                        content.add(new PrintElement("textSize", 2));
                        content.add(new PrintElement("align", 1));
                        content.add(new PrintElement("text", Utils.getPrintCountName(n)));
                        content.add(new PrintElement("line", 1));
                    }
                    content.add(new PrintElement("textSize", 3));
                    content.add(new PrintElement("align", 1));
                    content.add(new PrintElement("text", (isTime ? "次卡充值单" : "会员充值单") + des));
                    content.add(new PrintElement("textSize", 0));
                    content.add(new PrintElement("line", 2));
                    content.add(new PrintElement("lineGap", 70));
                    content.add(new PrintElement("align", 0));
                    content.add(new PrintElement("text", "  会员卡号：" + rechargeMsg.VCM_CardNo));
                    content.add(new PrintElement("textNewLine", "  会员类别：" + rechargeMsg.VCT_Name));
                    content.add(new PrintElement("textNewLine", "    持卡人：" + rechargeMsg.VCM_GuestName));
                    content.add(new PrintElement("textNewLine", "会员手机号：" + rechargeMsg.VCM_MobileNo));
                    content.add(new PrintElement("textNewLine", "  充值金额：" + (isTime ? rechargeMsg.time.Recharge : rechargeMsg.detail.Recharge)));
                    if (isTime) {
                        content.add(new PrintElement("textNewLine", "可抵扣次数：" + rechargeMsg.time.Count));
                    }
                    if (hasZhuKaZengSong) {
                        content.add(new PrintElement("textNewLine", "  赠送金额：" + rechargeMsg.detail.Free));
                    }
                    if (hasFuKaZengSong) {
                        content.add(new PrintElement("line", 1));
                        content.add(new PrintElement("align", 1));
                        content.add(new PrintElement("text", "---------------副卡赠送---------------"));
                        content.add(new PrintElement("line", 1));
                        content.add(new PrintElement("align", 0));
                        content.add(new PrintElement("text", "  副卡号：" + rechargeMsg.free.No));
                        content.add(new PrintElement("textNewLine", "赠送金额：" + rechargeMsg.free.Free));
                    }
                    if (rechargeMsg.freeFood != null && rechargeMsg.freeFood.size() > 0) {
                        content.add(new PrintElement("line", 1));
                        content.add(new PrintElement("align", 1));
                        content.add(new PrintElement("text", "---------------赠送酒水---------------"));
                        content.add(new PrintElement("line", 1));
                        content.add(new PrintElement("align", 0));
                        for (int i = 0; i < rechargeMsg.freeFood.size(); i++) {
                            RechargeFood rechargeFood = rechargeMsg.freeFood.get(i);
                            // Each free-drink entry is quantity, unit, "*", name, e.g. "2btl*X".
                            // The first carries the label and later ones are indented with spaces
                            // to line up under it.
                            String sFreeFood = rechargeFood.Quantity + rechargeFood.FD_DanWei + "*" + rechargeFood.FD_Name;
                            if (i == 0) {
                                content.add(new PrintElement("text", "赠送酒水：" + sFreeFood));
                            } else {
                                content.add(new PrintElement("textNewLine", "          " + sFreeFood));
                            }
                        }
                        // The recipient and storage-number rows appear only inside the free-drink
                        // block, and only when non-empty.
                        if (rechargeMsg.FreeTo != null && !rechargeMsg.FreeTo.equals("")) {
                            content.add(new PrintElement("textNewLine", "  赠送到：" + rechargeMsg.FreeTo));
                        }
                        if (rechargeMsg.SWM_No != null && !rechargeMsg.SWM_No.equals("")) {
                            content.add(new PrintElement("textNewLine", "存酒单号：" + rechargeMsg.SWM_No));
                        }
                    }
                    content.add(new PrintElement("line", 1));
                    content.add(new PrintElement("align", 1));
                    content.add(new PrintElement("text", "---------------会员信息---------------"));
                    content.add(new PrintElement("line", 1));
                    content.add(new PrintElement("align", 0));
                    // Time cards show money and count remaining as paid minus used, e.g. 1000 −
                    // 300 = 700 and 10 − 3 = 7. Stored-value cards show principal plus bonus, e.g.
                    // 800 + 200 = 1000.
                    if (isTime) {
                        content.add(new PrintElement("text", "  剩余余额：" + Utils.formatFloat(Utils.strToFloat(rechargeMsg.VCM_CK_PayMoney) - Utils.strToFloat(rechargeMsg.VCM_CK_HeXiaoMoney))));
                        content.add(new PrintElement("textNewLine", "  剩余次数：" + Utils.formatFloat(Utils.strToFloat(rechargeMsg.VCM_CK_PayCiShu) - Utils.strToFloat(rechargeMsg.VCM_CK_HeXiaoCiShu))));
                    } else {
                        content.add(new PrintElement("text", "  卡内金额：" + Utils.formatFloat(Utils.strToFloat(rechargeMsg.VCM_YueE_BenJin) + Utils.strToFloat(rechargeMsg.VCM_YueE_KaZeng))));
                        content.add(new PrintElement("textNewLine", "  卡内积分：" + rechargeMsg.VCM_YueE_JiFen));
                    }
                    if (rechargeMsg.pay != null && rechargeMsg.pay.size() > 0) {
                        String payWay = "";
                        // Payment methods are joined as "Name Amount" separated by commas, e.g.
                        // "Cash 100,Card 200". The row is omitted when pay is null or empty.
                        for (int i = 0; i < rechargeMsg.pay.size(); i++) {
                            RechargePay item = rechargeMsg.pay.get(i);
                            if (payWay.equals("")) {
                                payWay = item.Name + " " + item.Amount;
                            } else {
                                payWay = payWay + "," + item.Name + " " + item.Amount;
                            }
                        }
                        content.add(new PrintElement("textNewLine", "  支付方式：" + payWay));
                    }
                    content.add(new PrintElement("textNewLine", "  充值房台：" + (isTime ? rechargeMsg.time.RoomName : rechargeMsg.detail.RoomName)));
                    content.add(new PrintElement("textNewLine", "  业务提成：" + rechargeMsg.VCM_SaleClerkName));
                    if (!rechargeMsg.InputClerk.equals("")) {
                        content.add(new PrintElement("textNewLine", "    操作员：" + rechargeMsg.InputClerk));
                    }
                    content.add(new PrintElement("textNewLine", "  打印时间：" + Utils.dateToTime(new Date(), "yyyy-MM-dd HH:mm:ss")));
                    content.add(new PrintElement("textNewLine", "    流水号：" + (isTime ? rechargeMsg.time.BillOrderNo : rechargeMsg.detail.BillOrderNo)));
                    content.add(new PrintElement("line", 7));
                    content.add(new PrintElement("cut"));
                }
                HandlePrintParams handlePrintParams = new HandlePrintParams();
                handlePrintParams.printer = printer;
                handlePrintParams.printContent = content;
                // The confirm path and recharge job go with the slip.
                handlePrintParams.callApi = "/front/vip/print/confirm";
                handlePrintParams.rechargeGroup = rechargeGroup;
                this.mHandler.sendMessage(this.mHandler.obtainMessage(MainActivity.HANDLE_PRINT, handlePrintParams));
            } catch (Exception e) {
                System.out.println("---拼接会员充值单出现异常:" + e.getMessage());
                Toast.makeText(this.mContext, "拼接会员充值单出现异常！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void printTaiPiaoBill(TaiPiaoGroup taiPiaoGroup, TaiPiaoItemResult taiPiaoMsg) {
        // Same print gate. A configured ticket-printer IP overrides the device printer with a new
        // LoginPrint using that IP and Mode 1.
        if (taiPiaoGroup.Reprint.equals("1") || taiPiaoGroup.Hand.equals("1") || !taiPiaoMsg.Flag.equals("1")) {
            LoginPrint printer;
            if (PubVariable.sTaiPiaoDaYinJiIP.equals("")) {
                printer = PubVariable.deviceLoginResult.Print;
            } else {
                printer = new LoginPrint();
                printer.IP = PubVariable.sTaiPiaoDaYinJiIP;
                printer.Mode = 1;
            }
            String des = "";
            int nCount = PubVariable.nTaiPiaoDaYinCiShu;
            // Suffixes stack in a fixed order: temporary (M_ID "0", which also switches to the
            // temporary copy count), offline (empty PL_TradeNo), then reprint. A reprint forces
            // one copy whichever count was chosen before.
            if (taiPiaoMsg.M_ID.equals("0")) {
                des = des + "(临时)";
                nCount = PubVariable.nTaiPiaoDaYinCiShuLinShi;
            }
            if (taiPiaoMsg.PL_TradeNo.equals("")) {
                des = des + "(线下)";
            }
            if (taiPiaoGroup.Reprint != null && taiPiaoGroup.Reprint.equals("1")) {
                des = des + "(重打)";
                nCount = 1;
            }
            // Title priority: EndFlag "2", then EndFlag "3", then an empty or "0" ShiChang.
            // Otherwise the default title stays.
            String title = "上岗凭证";
            if (taiPiaoMsg.TPD_EndFlag.equals("2")) {
                title = "余额充公凭证";
            } else if (taiPiaoMsg.TPD_EndFlag.equals("3")) {
                title = "余额退还凭证";
            } else if (taiPiaoMsg.TPD_ShiChang.equals("") || taiPiaoMsg.TPD_ShiChang.equals("0")) {
                title = "签到凭证";
            }
            try {
                JSONArray content = new JSONArray();
                for (int n = 1; n <= nCount; n++) {
                    if (nCount > 1) {
                        content.add(new PrintElement("textSize", 2));
                        content.add(new PrintElement("align", 1));
                        String printCountName = Utils.getPrintCountName(n);
                        content.add(new PrintElement("text", printCountName));
                        content.add(new PrintElement("line", 1));
                    }
                    content.add(new PrintElement("textSize", 3));
                    content.add(new PrintElement("align", 1));
                    content.add(new PrintElement("text", title + des));
                    content.add(new PrintElement("textSize", 0));
                    content.add(new PrintElement("line", 2));
                    content.add(new PrintElement("lineGap", 70));
                    content.add(new PrintElement("align", 0));
                    content.add(new PrintElement("text", "   流水号：" + taiPiaoMsg.TPD_BillOrderNo));
                    content.add(new PrintElement("textNewLine", "     组别：" + taiPiaoMsg.BM_Name));
                    content.add(new PrintElement("textNewLine", "艺名/姓名：" + taiPiaoMsg.C_YiMing + "/" + taiPiaoMsg.C_XingMing));
                    // A positive ShiChang prints the detailed work rows, with the room/master row
                    // only when R_Name is non-empty. Otherwise a single amount row is printed.
                    if (Utils.strToFloat(taiPiaoMsg.TPD_ShiChang) > 0.0f) {
                        if (!taiPiaoMsg.R_Name.equals("")) {
                            content.add(new PrintElement("textNewLine", "房台/主单：" + taiPiaoMsg.R_Name + "/" + taiPiaoMsg.MT_No));
                        }
                        content.add(new PrintElement("textNewLine", "   工时费：" + Utils.formatFloat(taiPiaoMsg.Amount)));
                        content.add(new PrintElement("textNewLine", " 花单金额：" + Utils.formatFloat(taiPiaoMsg.TPD_HuaDanJinE)));
                        content.add(new PrintElement("textNewLine", " 上岗时间：" + Utils.stampToTime(taiPiaoMsg.TPD_ST_BeginTime, "yyyy年MM月dd日 HH:mm")));
                        content.add(new PrintElement("textNewLine", " 下岗时间：" + Utils.stampToTime(taiPiaoMsg.TPD_EndTime, "yyyy年MM月dd日 HH:mm")));
                        content.add(new PrintElement("textNewLine", " 计时时长：" + taiPiaoMsg.TPD_ShiChang + "小时"));
                    } else {
                        content.add(new PrintElement("textNewLine", "     金额：" + Utils.formatFloat(taiPiaoMsg.Amount)));
                    }
                    if (taiPiaoMsg.TPD_EndFlag.equals("3")) {
                        content.add(new PrintElement("textNewLine", "   操作员：" + taiPiaoMsg.InputClerk));
                    }
                    // This is a string test, not a numeric one: ShiChang "0.0" prints the amount
                    // row above but no time row here.
                    if (taiPiaoMsg.TPD_ShiChang.equals("") || taiPiaoMsg.TPD_ShiChang.equals("0")) {
                        content.add(new PrintElement("textNewLine", "     时间：" + Utils.stampToTime(taiPiaoMsg.TPD_DateTime, "yyyy年MM月dd日 HH:mm")));
                    }
                    content.add(new PrintElement("line", 7));
                    content.add(new PrintElement("cut"));
                }
                HandlePrintParams handlePrintParams = new HandlePrintParams();
                handlePrintParams.printer = printer;
                handlePrintParams.printContent = content;
                // The ticket confirm path and job go with the slip.
                handlePrintParams.callApi = "/ticket/print/confirm";
                handlePrintParams.taiPiaoGroup = taiPiaoGroup;
                this.mHandler.sendMessage(this.mHandler.obtainMessage(MainActivity.HANDLE_PRINT, handlePrintParams));
            } catch (Exception e) {
                System.out.println("---拼接签到凭证单出现异常:" + e.getMessage());
                Toast.makeText(this.mContext, "拼接签到凭证单出现异常！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void printMakeupBill(MakeupGroup makeupGroup, MakeupItemResult makeupMsg) {
        // Same print gate. A reprint forces one copy and adds the suffix; here Reprint is compared
        // directly, without a null check.
        if (makeupGroup.Reprint.equals("1") || makeupGroup.Hand.equals("1") || !makeupMsg.Flag.equals("1")) {
            LoginPrint printer = PubVariable.deviceLoginResult.Print;
            String des = "";
            int nCount = PubVariable.nHuaZhuangMeiFaXiaoPiaoDaYinCiShu;
            if (makeupGroup.Reprint.equals("1")) {
                des = "(重打)";
                nCount = 1;
            }

            try {
                JSONArray content = new JSONArray();
                for (int n = 1; n <= nCount; n++) {
                    if (nCount > 1) {
                        content.add(new PrintElement("textSize", 2));
                        content.add(new PrintElement("align", 1));
                        content.add(new PrintElement("text", Utils.getPrintCountName(n)));
                        content.add(new PrintElement("line", 1));
                    }

                    content.add(new PrintElement("textSize", 3));
                    content.add(new PrintElement("align", 1));
                    content.add(new PrintElement("text", "美容小票" + des));
                    content.add(new PrintElement("textSize", 0));
                    content.add(new PrintElement("line", 2));
                    content.add(new PrintElement("lineGap", 70));
                    content.add(new PrintElement("align", 0));
                    content.add(new PrintElement("text", "     项目：" + makeupMsg.TypeName));
                    content.add(new PrintElement("textNewLine", "   流水号：" + makeupMsg.MRXY_BillOrderNo));
                    content.add(new PrintElement("textNewLine", "     组别：" + makeupMsg.BM_Name));
                    content.add(new PrintElement("textNewLine", "艺名/姓名：" + makeupMsg.C_YiMing + "/" + makeupMsg.C_XingMing));
                    content.add(new PrintElement("textNewLine", "     金额：" + Utils.formatFloat(makeupMsg.Amount)));
                    content.add(new PrintElement("textNewLine", "     时间：" + Utils.stampToTime(makeupMsg.MRXY_Time, "yyyy年MM月dd日 HH:mm")));
                    content.add(new PrintElement("line", 7));
                    content.add(new PrintElement("cut"));
                }

                HandlePrintParams handlePrintParams = new HandlePrintParams();
                handlePrintParams.printer = printer;
                handlePrintParams.printContent = content;
                // The makeup confirm path and job go with the slip.
                handlePrintParams.callApi = "/ticket/makeup/print/confirm";
                handlePrintParams.makeupGroup = makeupGroup;
                mHandler.sendMessage(mHandler.obtainMessage(MainActivity.HANDLE_PRINT, handlePrintParams));
            } catch (Exception e) {
                System.out.println("---拼接美容小票单出现异常:" + e.getMessage());
                Toast.makeText(this.mContext, "拼接美容小票单出现异常！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Runs on a direct call. The credit slip is built only when msg is null or empty; a failure is
     * not retried.
     */
    public void getCreditMsg(final CreditGroup creditGroup) {
        Api.INSTANCE.getCreditPrint(new Api.GetCreditPrintListener() {
            @Override
            public void onResult(CreditItemResult result) {
                if (result.msg == null || result.msg.equals("")) {
                    printCreditBill(creditGroup, result);
                }
            }
        }, JSON.toJSONString(creditGroup));
    }

    /**
     * Printed without a Flag or Hand gate. The header's guarantor and recovery date come only from
     * the first master row and stay empty when there are no master rows.
     */
    private void printCreditBill(CreditGroup creditGroup, CreditItemResult creditMsg) {
        LoginPrint printer = PubVariable.deviceLoginResult.Print;

        String des = "";
        if (creditGroup.Reprint != null && creditGroup.Reprint.equals("1")) {
            des = "(重打)";
        }

        String huiShouRiQi = "", guaZhangRen = "";
        if (creditMsg.master != null && creditMsg.master.size() > 0) {
            huiShouRiQi = Utils.stampToTime(creditMsg.master.get(0).F_GuaZhangHuiShouDate, "yyyy-MM-dd");
            guaZhangRen = creditMsg.master.get(0).ClerkName;
        }

        try {
            JSONArray content = new JSONArray();
            // The five columns are date, room, master number, recovery method and amount. Master
            // rows leave the method cell empty and payway rows fill only method and amount, so
            // both lists read as one table.
            int infoPos0 = 280, billPos0 = 136, billPos1 = 246, billPos2 = 316, billPos3 = 430;

            content.add(new PrintElement("textSize", 3));
            content.add(new PrintElement("align", 1));
            content.add(new PrintElement("text", "挂帐回收单" + des));
            content.add(new PrintElement("textSize", 0));
            content.add(new PrintElement("line", 2));
            content.add(new PrintElement("lineGap", 70));
            content.add(new PrintElement("align", 0));
            content.add(new PrintElement("text", "挂帐人:" + guaZhangRen));
            content.add(new PrintElement("location", infoPos0));
            content.add(new PrintElement("text", "回收日期:" + huiShouRiQi));
            content.add(new PrintElement("textNewLine", "------------------------------------------"));
            content.add(new PrintElement("textNewLine", "挂帐日期"));
            content.add(new PrintElement("location", billPos0));
            content.add(new PrintElement("text", "房台"));
            content.add(new PrintElement("location", billPos1));
            content.add(new PrintElement("text", "主单"));
            content.add(new PrintElement("location", billPos2));
            content.add(new PrintElement("text", "回收方式"));
            content.add(new PrintElement("location", billPos3));
            content.add(new PrintElement("text", "金额"));
            content.add(new PrintElement("textNewLine", "------------------------------------------"));
            if (creditMsg.master != null && creditMsg.master.size() > 0) {
                for (int i = 0; i < creditMsg.master.size(); i++) {
                    CreditMaster item = creditMsg.master.get(i);
                    content.add(new PrintElement("line", 1));
                    content.add(new PrintElement("text", Utils.stampToTime(item.MT_Date, "yyyy-MM-dd")));
                    content.add(new PrintElement("location", billPos0));
                    content.add(new PrintElement("text", item.R_Name));
                    content.add(new PrintElement("location", billPos1));
                    content.add(new PrintElement("text", item.MT_No));
                    content.add(new PrintElement("location", billPos2));
                    content.add(new PrintElement("text", ""));
                    content.add(new PrintElement("location", billPos3));
                    content.add(new PrintElement("text", item.Amount));
                }
            }
            if (creditMsg.payway != null && creditMsg.payway.size() > 0) {
                for (int i = 0; i < creditMsg.payway.size(); i++) {
                    CreditPay item = creditMsg.payway.get(i);
                    content.add(new PrintElement("line", 1));
                    content.add(new PrintElement("text", ""));
                    content.add(new PrintElement("location", billPos0));
                    content.add(new PrintElement("text", ""));
                    content.add(new PrintElement("location", billPos1));
                    content.add(new PrintElement("text", ""));
                    content.add(new PrintElement("location", billPos2));
                    content.add(new PrintElement("text", item.PW_Name));
                    content.add(new PrintElement("location", billPos3));
                    content.add(new PrintElement("text", item.Amount));
                }
            }
            if (creditMsg.Vip != null && creditMsg.Vip.size() > 0) {
                content.add(new PrintElement("line", 1));
                content.add(new PrintElement("align", 1));
                content.add(new PrintElement("text", "---------------会员支付---------------"));
                content.add(new PrintElement("align", 0));
                for (int i = 0; i < creditMsg.Vip.size(); i++) {
                    CreditVip item = creditMsg.Vip.get(i);
                    content.add(new PrintElement("line", 1));
                    content.add(new PrintElement("align", 0));
                    content.add(new PrintElement("text", "卡号:" + item.CardNo));
                    content.add(new PrintElement("location", infoPos0));
                    content.add(new PrintElement("text", "持卡人:" + item.GuestName));
                    content.add(new PrintElement("line", 1));
                    // Paid is principal plus bonus paid, and balance is principal plus bonus
                    // remaining, e.g. 80 + 20 = 100.
                    content.add(new PrintElement("text", "支付:" + Utils.formatFloat(Utils.strToFloat(item.F_VIPPayBenJinE) + Utils.strToFloat(item.F_VIPPayKaZengE))));
                    content.add(new PrintElement("location", infoPos0));
                    content.add(new PrintElement("text", "卡余额:" + Utils.formatFloat(Utils.strToFloat(item.F_VIPYuE_BenJin) + Utils.strToFloat(item.F_VIPYuE_KaZeng))));
                }
            }
            content.add(new PrintElement("textNewLine", "------------------------------------------"));
            content.add(new PrintElement("line", 1));
            content.add(new PrintElement("align", 0));
            content.add(new PrintElement("text", "打印时间:" + Utils.dateToTime(new Date(), "yyyy-MM-dd HH:mm:ss")));
            content.add(new PrintElement("line", 7));
            content.add(new PrintElement("cut"));

            HandlePrintParams handlePrintParams = new HandlePrintParams();
            handlePrintParams.printer = printer;
            handlePrintParams.printContent = content;
            // No callApi is set, so the message identifies no server record to confirm.
            mHandler.sendMessage(mHandler.obtainMessage(MainActivity.HANDLE_PRINT, handlePrintParams));
        } catch (Exception e) {
            System.out.println("---拼接挂帐回收单出现异常:" + e.getMessage());
            Toast.makeText(this.mContext, "拼接挂帐回收单出现异常！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on a direct call. The refund slip is built only when msg is null or empty.
     */
    public void getShouYinTuiDanMsg(final ShouYinTuiDanGroup shouYinTuiDanGroup) {
        Api.INSTANCE.getBillList(new Api.GetBillListListener() {
            @Override
            public void onResult(GetBillListResult result) {
                if (result.msg == null || result.msg.equals("")) {
                    printShouYinTuiDanBill(shouYinTuiDanGroup, result);
                }
            }
        }, JSON.toJSONString(shouYinTuiDanGroup));
    }

    /**
     * Printed without a print gate and in a single copy. The table has three columns: name at the
     * margin, quantity at billPos0 and amount at billPos1.
     */
    private void printShouYinTuiDanBill(ShouYinTuiDanGroup shouYinTuiDanGroup, GetBillListResult getBillListResult) {
        LoginPrint printer = PubVariable.deviceLoginResult.Print;
        String des = "";
        if (shouYinTuiDanGroup.Reprint != null && shouYinTuiDanGroup.Reprint.equals("1")) {
            des = "(重打)";
        }
        try {
            JSONArray content = new JSONArray();
            int infoPos0 = 280, billPos0 = 282, billPos1 = 420;
            content.add(new PrintElement("textSize", 3));
            content.add(new PrintElement("align", 1));
            content.add(new PrintElement("text", "收银退单" + des));
            content.add(new PrintElement("textSize", 0));
            content.add(new PrintElement("line", 2));
            content.add(new PrintElement("lineGap", 70));
            content.add(new PrintElement("align", 0));
            content.add(new PrintElement("text", "主单号：" + getBillListResult.MT_No));
            content.add(new PrintElement("location", infoPos0));
            content.add(new PrintElement("text", "房台：" + getBillListResult.RoomName));
            content.add(new PrintElement("textNewLine", "订房人：" + getBillListResult.DingFangRen));
            content.add(new PrintElement("textNewLine", "------------------------------------------"));
            content.add(new PrintElement("textNewLine", "项目名称"));
            content.add(new PrintElement("location", billPos0));
            content.add(new PrintElement("text", "数量"));
            content.add(new PrintElement("location", billPos1));
            content.add(new PrintElement("text", "金额"));
            content.add(new PrintElement("textNewLine", "------------------------------------------"));
            if (getBillListResult.child != null && getBillListResult.child.size() > 0) {
                for (int i = 0; i < getBillListResult.child.size(); i++) {
                    BillItem item = getBillListResult.child.get(i);
                    content.add(new PrintElement("line", 1));
                    content.add(new PrintElement("text", item.FoodName));
                    content.add(new PrintElement("location", billPos0));
                    content.add(new PrintElement("text", item.ShuLiang));
                    content.add(new PrintElement("location", billPos1));
                    content.add(new PrintElement("text", item.JinE));
                    // An artist row takes precedence over notes. Otherwise KouWei and Note are
                    // joined with a slash when both exist, e.g. "less ice/no straw", and either
                    // alone is printed as it is.
                    if (!item.F_HuaDanClerk.equals("")) {
                        content.add(new PrintElement("textNewLine", ""));
                        content.add(new PrintElement("location", 60));
                        content.add(new PrintElement("text", "艺人:" + item.F_HuaDanClerk));
                    } else if (!item.F_KouWei.equals("") || !item.F_Note.equals("")) {
                        String sNote = item.F_KouWei;
                        if (!item.F_Note.equals("")) {
                            if (!sNote.equals("")) {
                                sNote += "/" + item.F_Note;
                            } else {
                                sNote = item.F_Note;
                            }
                        }
                        content.add(new PrintElement("textNewLine", ""));
                        content.add(new PrintElement("location", 60));
                        content.add(new PrintElement("text", sNote));
                    }
                }
            }
            content.add(new PrintElement("textNewLine", "------------------------------------------"));
            content.add(new PrintElement("line", 1));
            content.add(new PrintElement("align", 0));
            content.add(new PrintElement("text", "打印时间:" + Utils.dateToTime(new Date(), "yyyy-MM-dd HH:mm")));
            // The operator row is added only when InputClerk is non-empty. The signature row after
            // it is added every time.
            if (!getBillListResult.InputClerk.equals("")) {
                content.add(new PrintElement("textNewLine", "  操作员:" + getBillListResult.InputClerk));
            }
            content.add(new PrintElement("textNewLine", "  签字:"));
            content.add(new PrintElement("line", 7));
            content.add(new PrintElement("cut"));

            HandlePrintParams handlePrintParams = new HandlePrintParams();
            handlePrintParams.printer = printer;
            handlePrintParams.printContent = content;
            this.mHandler.sendMessage(this.mHandler.obtainMessage(MainActivity.HANDLE_PRINT, handlePrintParams));
        } catch (Exception e) {
            System.out.println("---拼接收银退单出现异常:" + e.getMessage());
            Toast.makeText(this.mContext, "拼接收银退单出现异常！", Toast.LENGTH_SHORT).show();
        }
    }
}
