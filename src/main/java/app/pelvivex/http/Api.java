/*
 * Wraps the app's HTTP calls to its cashier server behind one shared instance. Each public method
 * stores the caller's listener in a field of its own and hands the endpoint path and JSON body to
 * request. request builds the URL from a configurable base plus the segment in
 * PubVariable.redirectResult.API, adds headers from the static token and clientVer, and posts the
 * body through xUtils. Success bodies and synthesized error bodies both go to handlerMessage,
 * which picks the endpoint by its path, parses the text with fastjson into that endpoint's result
 * class, and calls whichever listener was stored last for it. requestBoYun is a separate path to a
 * second server: it chooses GET or POST by path and passes its listener straight into the
 * callback. Each endpoint holds a single listener slot, so a second call to the same endpoint
 * before the first answers sends both replies to the newer listener.
 */
package app.pelvivex.http;

import app.pelvivex.http.result.BoYunCmdResult;
import app.pelvivex.http.result.ConfirmMealResult;
import app.pelvivex.http.result.ConfirmPrintResult;
import app.pelvivex.http.result.CreateDeviceResult;
import app.pelvivex.http.result.CreditItemResult;
import app.pelvivex.http.result.DecodeQrResult;
import app.pelvivex.http.result.DeviceLoginResult;
import app.pelvivex.http.result.GetBillListResult;
import app.pelvivex.http.result.GetSysParamResult;
import app.pelvivex.http.result.JiuCanConfirmPrintResult;
import app.pelvivex.http.result.JiuCanItemResult;
import app.pelvivex.http.result.JiuCanNeedPrintResult;
import app.pelvivex.http.result.MakeupConfirmPrintResult;
import app.pelvivex.http.result.MakeupItemResult;
import app.pelvivex.http.result.MakeupNeedPrintResult;
import app.pelvivex.http.result.NeedPrintResult;
import app.pelvivex.http.result.OauthMiniQRResult;
import app.pelvivex.http.result.PrintItemResult;
import app.pelvivex.http.result.RechargeConfirmPrintResult;
import app.pelvivex.http.result.RechargeItemResult;
import app.pelvivex.http.result.RechargeNeedPrintResult;
import app.pelvivex.http.result.RedirectResult;
import app.pelvivex.http.result.RoomConfirmOpenResult;
import app.pelvivex.http.result.RoomNeedOpenResult;
import app.pelvivex.http.result.SettleConfirmPrintResult;
import app.pelvivex.http.result.SettleItemResult;
import app.pelvivex.http.result.SettleNeedPrintResult;
import app.pelvivex.http.result.TaiPiaoConfirmPrintResult;
import app.pelvivex.http.result.TaiPiaoItemResult;
import app.pelvivex.http.result.TaiPiaoNeedPrintResult;
import app.pelvivex.http.result.TransferConfirmPrintResult;
import app.pelvivex.http.result.TransferItemResult;
import app.pelvivex.http.result.TransferNeedPrintResult;
import app.pelvivex.http.result.UpdateDeviceResult;
import app.pelvivex.utils.PubVariable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Holds the endpoint path constants, one listener interface and slot per endpoint, and the
 * dispatch table that joins them. The paths also serve as case labels in handlerMessage, so each
 * one used there must stay a compile-time constant and differ from every other one.
 */
public class Api {

    /**
     * Bearer token read fresh by request on every call. It is static, so any assignment affects
     * all later calls, and while it is null or empty the Authorization header is simply left out.
     */
    public static String token = "";
    /**
     * Value for the client-ver header. Like token it is read per request, and the header is
     * omitted while it is null or empty.
     */
    public static String clientVer = "";

    /**
     * Shared instance. The listener slots are per-instance fields, so a request and the handling
     * of its reply must go through the same object for the reply to reach the listener.
     */
    public final static Api INSTANCE = new Api();
    /**
     * Paths are relative to the base URL built in request. Each path that appears as a case in
     * handlerMessage routes replies to its listener; a path with no case has its reply printed and
     * then dropped.
     */
    private final static String api_oauthMiniQR = "/oauth/miniQR";
    private final static String api_deviceLogin = "/oauth/device";
    /**
     * handlerMessage has no case for this path, so a ping reply is only written to the console.
     */
    private final static String api_ping = "/ping";
    private final static String api_redirect = "/redirect";
    private final static String api_systemSetKTVID = "/system/setKTVID";
    private final static String api_getSysPara = "/system/syspara/list";
    private final static String api_updateDevice = "/system/device/update";
    private final static String api_createDevice = "/create/device";
    private final static String api_needPrint = "/print/need/list";
    /**
     * Public so other classes can use the same path. handlerMessage matches replies against these
     * exact values, so a caller passing an equal string to httpRequest is routed to
     * printItemListener, not to the generic httpRequestListener.
     */
    public final static String api_printItem = "/print/item";
    public final static String api_confirmPrint = "/print/confirm";
    //盘账
    public final static String api_summaryNeedPrint = "/print/summary/need";
    public final static String api_summaryItem = "/print/summary/item";
    public final static String api_summaryConfirmPrint = "/print/summary/confirm";
    //午卡
    private final static String api_jiucanNeedPrint = "/ticket/meal/print/need";
    private final static String api_getJiucanPrint = "/ticket/meal/print/item";
    public final static String api_jiucanConfirmPrint = "/ticket/meal/print/confirm";
    //临时卡
    private final static String api_makeupNeedPrint = "/ticket/makeup/print/need";
    private final static String api_getMakeupPrint = "/ticket/makeup/print/item";
    public final static String api_makeupConfirmPrint = "/ticket/makeup/print/confirm";
    //扫码收款
    private final static String api_getAliToken = "/ali/token";

    //转账收款
    private final static String api_transferNeedPrint = "/front/transfer/print/list";
    private final static String api_transferItem = "/front/transfer/bill";
    public final static String api_transferConfirmPrint = "/front/transfer/print/confirm";
    /**
     * Its reply is parsed as SettleItemResult, the same class used for api_getSumBill, and is
     * delivered through its own listener slot.
     */
    private final static String api_getCashTransferBill = "/front/transfer/timeBill";
    //结算
    private final static String api_settleNeedPrint = "/front/settle/print/list";
    public final static String api_settleConfirmPrint = "/front/settle/print/confirm";

    //客房
    public final static String api_roomNeedOpen = "/front/room/openFlag/list";
    public final static String api_roomConfirmOpen = "/front/room/openFlag/confirm";
    //会员充值
    private final static String api_getVipRechargePrint = "/front/vip/recharge/print";
    //授信扣款
    private final static String api_getCreditPrint = "/front/credit/print";
    //获取账单
    private final static String api_getBillList = "/front/bill";
    //清账
    public final static String api_getSumBill = "/front/summary/bill";
    //台飘
    private final static String api_getTaiPiaoPrint = "/ticket/print/item";
    private final static String api_taiPiaoNeedPrint = "/ticket/print/need";
    public final static String api_taiPiaoConfirmPrint = "/ticket/print/confirm";
    //充值
    private final static String api_rechargeNeedPrint = "/front/vip/print/list";
    public final static String api_rechargeConfirmPrint = "/front/vip/print/confirm";
    //二维码解码
    private final static String api_decodeQr = "/reward/qr/decode";
    private final static String api_confirmMeal = "/ticket/meal/confirm";
    //完整URL请求
    public void httpRequest(final HttpRequestListener listener, String api, String jsonStr) {
        httpRequestListener = listener;
        request(api, jsonStr);
    }
    /**
     * Receives the unparsed response body. On failure it receives a small JSON object with err set
     * to "1" and msg holding the reason.
     */
    public interface HttpRequestListener {
        void onResult(String result);
    }
    /**
     * Single slot shared by all full-URL requests. The listener from the latest httpRequest call
     * receives every reply that reaches the default branch, including replies to earlier calls.
     */
    private HttpRequestListener httpRequestListener = null;

    /**
     * Takes no listener, and handlerMessage has no case for this path, so the outcome, failures
     * included, shows up only in the console log.
     */
    public void systemSetKTVID(String jsonStr) {
        request(api_systemSetKTVID, jsonStr);
    }

    /**
     * Stores the listener before starting the request, so the slot is set by the time
     * handlerMessage runs for this path. Every listener-taking method below uses the same
     * store-then-request order.
     */
    public void oauthMiniQR(final OauthMiniQRListener listener, String jsonStr) {
        oauthMiniQRListener = listener;
        request(api_oauthMiniQR, jsonStr);
    }
    public interface OauthMiniQRListener {
        void onResult(OauthMiniQRResult oauthMiniQRResult);
    }
    private OauthMiniQRListener oauthMiniQRListener = null;
    //扫码登陆
    public void deviceLogin(final DeviceLoginListener listener, String jsonStr) {
        deviceLoginListener = listener;
        request(api_deviceLogin, jsonStr);
    }
    public interface DeviceLoginListener {
        void onResult(DeviceLoginResult deviceLoginResult);
    }
    private DeviceLoginListener deviceLoginListener = null;
    //登录后第一个ping
    public void ping(String jsonStr) {
        request(api_ping, jsonStr);
    }

    public void redirect(final RedirectListener listener, String jsonStr) {
        redirectListener = listener;
        request(api_redirect, jsonStr);
    }
    public interface RedirectListener {
        void onResult(RedirectResult redirectResult);
    }
    private RedirectListener redirectListener = null;
    //拉取参数
    public void getSysParam(final GetSysParamListener listener, String jsonStr) {
        getSysParamListener = listener;
        request(api_getSysPara, jsonStr);
    }
    public interface GetSysParamListener {
        void onResult(GetSysParamResult getSysParamResult);
    }
    private GetSysParamListener getSysParamListener = null;
    //刷新设备
    public void updateDevice(final UpdateDeviceListener listener, String jsonStr) {
        updateDeviceListener = listener;
        request(api_updateDevice, jsonStr);
    }
    public interface UpdateDeviceListener {
        void onResult(UpdateDeviceResult updateDeviceResult);
    }
    private UpdateDeviceListener updateDeviceListener = null;

    public void createDevice(final CreateDeviceListener listener, String jsonStr) {
        createDeviceListener = listener;
        request(api_createDevice, jsonStr);
    }
    public interface CreateDeviceListener {
        void onResult(CreateDeviceResult createDeviceResult);
    }
    private CreateDeviceListener createDeviceListener = null;
    //待打印的消费等
    public void needPrint(final NeedPrintListener listener, String jsonStr) {
        needPrintListener = listener;
        request(api_needPrint, jsonStr);
    }
    public interface NeedPrintListener {
        void onResult(NeedPrintResult needPrintResult);
    }
    private NeedPrintListener needPrintListener = null;
    //盘账待打印
    public void needSummaryPrint(final NeedSummaryPrintListener listener, String jsonStr) {
        needSummaryPrintListener = listener;
        request(api_summaryNeedPrint, jsonStr);
    }
    public interface NeedSummaryPrintListener {
        void onResult(NeedPrintResult needSummaryPrintResult);
    }
    private NeedSummaryPrintListener needSummaryPrintListener = null;
    //转账收款待打印
    public void transferNeedPrint(final TransferNeedPrintListener listener, String jsonStr) {
        transferNeedPrintListener = listener;
        request(api_transferNeedPrint, jsonStr);
    }
    public interface TransferNeedPrintListener {
        void onResult(TransferNeedPrintResult transferNeedPrintResult);
    }
    private TransferNeedPrintListener transferNeedPrintListener = null;
    //拉取待打印项明细
    public void printItem(final PrintItemListener listener, String jsonStr) {
        printItemListener = listener;
        request(api_printItem, jsonStr);
    }
    public interface PrintItemListener {
        void onResult(PrintItemResult printItemResult);
    }
    private PrintItemListener printItemListener = null;
    //拉取盘账待打印明细
    public void printSummaryItem(final PrintSummaryItemListener listener, String jsonStr) {
        printSummaryItemListener = listener;
        request(api_summaryItem, jsonStr);
    }
    public interface PrintSummaryItemListener {
        void onResult(PrintItemResult printSummaryItemResult);
    }
    private PrintSummaryItemListener printSummaryItemListener = null;
    //拉取转账收款待打印明细
    public void transferItem(final TransferItemListener listener, String jsonStr) {
        transferItemListener = listener;
        request(api_transferItem, jsonStr);
    }
    public interface TransferItemListener {
        void onResult(TransferItemResult transferItemResult);
    }
    private TransferItemListener transferItemListener = null;
    //确认消费打印
    public void confirmPrint(final ConfirmPrintListener listener, String jsonStr) {
        confirmPrintListener = listener;
        request(api_confirmPrint, jsonStr);
    }
    public interface ConfirmPrintListener {
        void onResult(ConfirmPrintResult confirmPrintResult);
    }
    private ConfirmPrintListener confirmPrintListener = null;
    //确认盘账打印
    public void confirmSummaryPrint(final ConfirmSummaryPrintListener listener, String jsonStr) {
        confirmSummaryPrintListener = listener;
        request(api_summaryConfirmPrint, jsonStr);
    }
    public interface ConfirmSummaryPrintListener {
        void onResult(ConfirmPrintResult confirmSummaryPrintResult);
    }
    private ConfirmSummaryPrintListener confirmSummaryPrintListener = null;
    //确认转账打印
    public void transferConfirmPrint(final TransferConfirmPrintListener listener, String jsonStr) {
        transferConfirmPrintListener = listener;
        request(api_transferConfirmPrint, jsonStr);
    }
    public interface TransferConfirmPrintListener {
        void onResult(TransferConfirmPrintResult transferConfirmPrintResult);
    }
    private TransferConfirmPrintListener transferConfirmPrintListener = null;
    //拉取清账明细
    public void getSumBill(final GetSumBillListener listener, String jsonStr) {
        getSumBillListener = listener;
        request(api_getSumBill, jsonStr);
    }
    public interface GetSumBillListener {
        void onResult(SettleItemResult getSumBillResult);
    }
    private GetSumBillListener getSumBillListener = null;
    //拉取转账收款部分
    public void getCashTransferBill(final GetCashTransferBillListener listener, String jsonStr) {
        getCashTransferBillListener = listener;
        request(api_getCashTransferBill, jsonStr);
    }
    public interface GetCashTransferBillListener {
        void onResult(SettleItemResult getSumBillResult);
    }
    private GetCashTransferBillListener getCashTransferBillListener = null;
    //结算待打印
    public void settleNeedPrint(final SettleNeedPrintListener listener, String jsonStr) {
        settleNeedPrintListener = listener;
        request(api_settleNeedPrint, jsonStr);
    }
    public interface SettleNeedPrintListener {
        void onResult(SettleNeedPrintResult settleNeedPrintResult);
    }
    private SettleNeedPrintListener settleNeedPrintListener = null;
    //待打印开包间
    public void roomNeedOpen(final RoomNeedOpenListener listener, String jsonStr) {
        roomNeedOpenListener = listener;
        request(api_roomNeedOpen, jsonStr);
    }
    public interface RoomNeedOpenListener {
        void onResult(RoomNeedOpenResult roomNeedOpenResult);
    }
    private RoomNeedOpenListener roomNeedOpenListener = null;
    //确认结算
    public void settleConfirmPrint(final SettleConfirmPrintListener listener, String jsonStr) {
        settleConfirmPrintListener = listener;
        request(api_settleConfirmPrint, jsonStr);
    }
    public interface SettleConfirmPrintListener {
        void onResult(SettleConfirmPrintResult settleConfirmPrintResult);
    }
    private SettleConfirmPrintListener settleConfirmPrintListener = null;
    public void roomConfirmOpen(final RoomConfirmOpenListener listener, String jsonStr) {
        roomConfirmOpenListener = listener;
        request(api_roomConfirmOpen, jsonStr);
    }
    public interface RoomConfirmOpenListener {
        void onResult(RoomConfirmOpenResult roomConfirmOpenResult);
    }
    private RoomConfirmOpenListener roomConfirmOpenListener = null;
    //会员充值
    public void getVipRechargePrint(final GetVipRechargePrintListener listener, String jsonStr) {
        getVipRechargePrintListener = listener;
        request(api_getVipRechargePrint, jsonStr);
    }
    public interface GetVipRechargePrintListener {
        void onResult(RechargeItemResult vipRechargeMsgResult);
    }
    private GetVipRechargePrintListener getVipRechargePrintListener = null;
    //拉取授信打印明细
    public void getCreditPrint(final GetCreditPrintListener listener, String jsonStr) {
        getCreditPrintListener = listener;
        request(api_getCreditPrint, jsonStr);
    }
    public interface GetCreditPrintListener {
        void onResult(CreditItemResult creditItemResult);
    }
    private GetCreditPrintListener getCreditPrintListener = null;
    //清账
    public void getBillList(final GetBillListListener listener, String jsonStr) {
        getBillListListener = listener;
        request(api_getBillList, jsonStr);
    }
    public interface GetBillListListener {
        void onResult(GetBillListResult getBillListResult);
    }
    private GetBillListListener getBillListListener = null;
    //充值待打印
    public void rechargeNeedPrint(final RechargeNeedPrintListener listener, String jsonStr) {
        rechargeNeedPrintListener = listener;
        request(api_rechargeNeedPrint, jsonStr);
    }
    public interface RechargeNeedPrintListener {
        void onResult(RechargeNeedPrintResult rechargeNeedPrintResult);
    }
    private RechargeNeedPrintListener rechargeNeedPrintListener = null;
    //充值,确认
    public void rechargeConfirmPrint(final RechargeConfirmPrintListener listener, String jsonStr) {
        rechargeConfirmPrintListener = listener;
        request(api_rechargeConfirmPrint, jsonStr);
    }
    public interface RechargeConfirmPrintListener {
        void onResult(RechargeConfirmPrintResult rechargeConfirmPrintResult);
    }
    private RechargeConfirmPrintListener rechargeConfirmPrintListener = null;
    //拉取台飘打印明细
    public void getTaiPiaoPrint(final GetTaiPiaoPrintListener listener, String jsonStr) {
        getTaiPiaoPrintListener = listener;
        request(api_getTaiPiaoPrint, jsonStr);
    }
    public interface GetTaiPiaoPrintListener {
        void onResult(TaiPiaoItemResult getTaiPiaoPrintResult);
    }
    private GetTaiPiaoPrintListener getTaiPiaoPrintListener = null;
    //台飘待打印
    public void taiPiaoNeedPrint(final TaiPiaoNeedPrintListener listener, String jsonStr) {
        taiPiaoNeedPrintListener = listener;
        request(api_taiPiaoNeedPrint, jsonStr);
    }
    public interface TaiPiaoNeedPrintListener {
        void onResult(TaiPiaoNeedPrintResult taiPiaoNeedPrintResult);
    }
    private TaiPiaoNeedPrintListener taiPiaoNeedPrintListener = null;
    //台飘确认消费打印
    public void taiPiaoConfirmPrint(final TaiPiaoConfirmPrintListener listener, String jsonStr) {
        taiPiaoConfirmPrintListener = listener;
        request(api_taiPiaoConfirmPrint, jsonStr);
    }
    public interface TaiPiaoConfirmPrintListener {
        void onResult(TaiPiaoConfirmPrintResult taiPiaoConfirmPrintResult);
    }
    private TaiPiaoConfirmPrintListener taiPiaoConfirmPrintListener = null;

    //二维码解码
    public void decodeQr(final DecodeQrListener listener, String jsonStr) {
        decodeQrListener = listener;
        request(api_decodeQr, jsonStr);
    }

    public interface  DecodeQrListener {
        void onResult(DecodeQrResult decodeQrResult);
    }
    private DecodeQrListener decodeQrListener = null;
    //确认就餐
    public void confirmMeal(final ConfirmMealListener listener, String jsonStr) {
        confirmMealListener = listener;
        request(api_confirmMeal, jsonStr);
    }

    public interface  ConfirmMealListener {
        void onResult(ConfirmMealResult confirmMealResult);
    }
    private ConfirmMealListener confirmMealListener = null;
    //拉取午卡打印明细
    public void getJiuCanPrint(final GetJiuCanPrintListener listener, String jsonStr) {
        getJiuCanPrintListener = listener;
        request(api_getJiucanPrint, jsonStr);
    }
    public interface GetJiuCanPrintListener {
        void onResult(JiuCanItemResult getJiuCanPrintResult);
    }
    private GetJiuCanPrintListener getJiuCanPrintListener = null;
    //午卡待打印
    public void jiuCanNeedPrint(final JiuCanNeedPrintListener listener, String jsonStr) {
        jiuCanNeedPrintListener = listener;
        request(api_jiucanNeedPrint, jsonStr);
    }
    public interface JiuCanNeedPrintListener {
        void onResult(JiuCanNeedPrintResult jiuCanNeedPrintResult);
    }
    private JiuCanNeedPrintListener jiuCanNeedPrintListener = null;
    //午卡确认消费打印
    public void jiuCanConfirmPrint(final JiuCanConfirmPrintListener listener, String jsonStr) {
        jiuCanConfirmPrintListener = listener;
        request(api_jiucanConfirmPrint, jsonStr);
    }
    public interface JiuCanConfirmPrintListener {
        void onResult(JiuCanConfirmPrintResult jiuCanConfirmPrintResult);
    }
    private JiuCanConfirmPrintListener jiuCanConfirmPrintListener = null;

    //拉取临时卡打印明细
    public void getMakeupPrint(final GetMakeupPrintListener listener, String jsonStr) {
        getMakeupPrintListener = listener;
        request(api_getMakeupPrint, jsonStr);
    }
    public interface GetMakeupPrintListener {
        void onResult(MakeupItemResult getMakeupPrintResult);
    }
    private GetMakeupPrintListener getMakeupPrintListener = null;
    //临时卡待打印
    public void makeupNeedPrint(final MakeupNeedPrintListener listener, String jsonStr) {
        makeupNeedPrintListener = listener;
        request(api_makeupNeedPrint, jsonStr);
    }
    public interface MakeupNeedPrintListener {
        void onResult(MakeupNeedPrintResult makeupNeedPrintResult);
    }
    private MakeupNeedPrintListener makeupNeedPrintListener = null;
    //临时卡确认消费打印
    public void makeupConfirmPrint(final MakeupConfirmPrintListener listener, String jsonStr) {
        makeupConfirmPrintListener = listener;
        request(api_makeupConfirmPrint, jsonStr);
    }
    public interface MakeupConfirmPrintListener {
        void onResult(MakeupConfirmPrintResult makeupConfirmPrintResult);
    }
    private MakeupConfirmPrintListener makeupConfirmPrintListener = null;

    //泊昀服务端接口
    public void requestBoYun(final String boYunApi, String boYunJson, final BoYunCmdListener boYunCmdListener) {
        System.out.println("---boYunApi:" + boYunApi + " 请求:" + boYunJson);
        String url = "http://" + PubVariable.sDianGeFuWuQiIP + ":8008";
        // equals is called on boYunApi, so it must not be null. The match is exact, so any extra
        // character sends the path to port 8008.
        if (boYunApi.equals("/auth/presearch")) {//只有这个需要非8008
            url = "http://" + PubVariable.sDianGeFuWuQiIP + ":8888";
        }
        // boYunApi is appended directly after the port, so it must begin with a slash.
        RequestParams requestParams = new RequestParams(url + boYunApi);
        requestParams.setAsJsonContent(true);//设置请求体是json
        requestParams.setBodyContent(boYunJson);//设置json请求体
        Callback.CommonCallback<String> callback=new Callback.CommonCallback<String>(){
            @Override
            public void onSuccess(String result){
                // Unlike handlerMessage there is no try/catch here, so a body fastjson cannot
                // parse, or an exception from the listener, propagates into the xUtils callback.
                BoYunCmdResult boYunCmdResult = JSON.parseObject(result, BoYunCmdResult.class);
                boYunCmdListener.onResult(boYunCmdResult);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback){
                // HTTP status failures become errcode "1" with the code in errmsg; a 500 reply,
                // for example, yields "500错误!". Any other throwable carries its own message, which
                // Java allows to be null.
                if ((ex instanceof HttpException)) {
                    HttpException httpEx = (HttpException) ex;
                    int c = httpEx.getCode();
                    BoYunCmdResult boYunCmdResult = new BoYunCmdResult();
                    boYunCmdResult.errcode = "1";
                    boYunCmdResult.errmsg = c + "错误!";
                    boYunCmdListener.onResult(boYunCmdResult);
                }else{
                    BoYunCmdResult boYunCmdResult = new BoYunCmdResult();
                    boYunCmdResult.errcode = "1";
                    boYunCmdResult.errmsg = ex.getMessage();
                    boYunCmdListener.onResult(boYunCmdResult);
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex){
            }

            @Override
            public void onFinished(){
                //完成后触发
            }
        };

        // Only these two exact paths go out as GET; all others are POST with the JSON body. A
        // trailing slash or query string on boYunApi therefore falls to POST, just as it falls to
        // port 8008 above.
        if (boYunApi.equals("/erp/newerp") || boYunApi.equals("/auth/presearch")) {//GET
            x.http().get(requestParams, callback);
        } else {//POST
            x.http().post(requestParams, callback);
        }
    }

    /**
     * Called from requestBoYun's callback, either with the parsed body on success or with a built
     * result whose errcode is "1" on failure.
     */
    public interface BoYunCmdListener {
        void onResult(BoYunCmdResult boYunCmdResult);
    }

    /**
     * @param api xx/api
     */
    private void request(final String api, String jsonStr) {
        //body数据
        System.out.println("---api:" + api + " 请求:" + jsonStr);
        // Base used when the redirect result gives no API segment. The system property
        // cashier.base points the host at another server (this machine in runs and tests).
        String base = System.getProperty("cashier.base", "https://login.cashier.example");
        // With no API segment the URL is base + "/PROD" + api. If PubVariable.redirectResult.API
        // is "TEST", it becomes base + "/TEST" + api, so "/print/need/list" goes to
        // base/TEST/print/need/list.
        String url = base + "/PROD";
        // The field is read through PubVariable.redirectResult directly, so that object must be
        // non-null before any request. A null or empty API keeps the "/PROD" segment.
        if (PubVariable.redirectResult.API != null && !PubVariable.redirectResult.API.equals("")) {
            url = base + "/" + PubVariable.redirectResult.API;
        }
        // A path starting with "http" replaces the whole URL, dropping both base and segment.
        // Anything else is appended, so relative paths must begin with a slash.
        if (api.indexOf("http") == 0) {
            url = api;
        } else {
            url = url + api;
        }
        RequestParams requestParams = new RequestParams(url);
        // package and SPD_ID are sent on every call. Authorization and client-ver are sent only
        // when the static fields hold text, so calls made before token is set go out without
        // credentials.
        requestParams.addHeader("package","app.pelvivex.cash");
        if (token != null && !token.equals("")) {
            requestParams.addHeader("Authorization", "Bearer " + token);
        }
        requestParams.addHeader("SPD_ID", "ZY_APK");
        if (clientVer != null && !clientVer.equals("")) {
            requestParams.addHeader("client-ver", clientVer);
        }
        // jsonStr is passed through as given; this method does not check that it is valid JSON.
        requestParams.setAsJsonContent(true);
        //设置json请求体
        requestParams.setBodyContent(jsonStr);
        // Every call made here is a POST, whatever the endpoint. The callback captures api, so the
        // reply is routed by the path the caller passed, not by the final URL.
        x.http().post(requestParams, new Callback.CommonCallback<String>(){
            @Override
            public void onSuccess(String result){
                handlerMessage(api, result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback){
                // Failures become the JSON text {"err":"1","msg":...} and pass through
                // handlerMessage like a normal body, so each endpoint's listener receives its
                // usual result type built from that text. A 404, for example, gives msg "404错误!".
                if ((ex instanceof HttpException)) {
                    HttpException httpEx = (HttpException) ex;
                    int c = httpEx.getCode();
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("err", "1");
                    jsonObject.put("msg", c + "错误!");
                    handlerMessage(api, jsonObject.toString());
                }else{
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("err", "1");
                    jsonObject.put("msg", ex.getMessage());
                    handlerMessage(api, jsonObject.toString());
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex){
            }

            @Override
            public void onFinished(){
                //完成后触发
            }
        });
    }

    /**
     * Routes a reply to the listener stored for api. The string switch matches the exact path,
     * parses s into that endpoint's result class, and calls the listener. Each case catches every
     * exception, so malformed JSON, a listener that throws, or a slot still null because its
     * method was never called is only printed. The method is public, so text can also be pushed
     * through this routing without a network call.
     */
    public void handlerMessage(String api, final String s) {
        System.out.println("---api:" + api + " 返回:" + s);
        // Case labels are the path constants, which is why each must be a final static String. Two
        // constants with the same value could not both appear here.
        switch (api) {
            // The parsed result goes straight to the listener. This case stores nothing from it
            // into token or PubVariable.
            case api_deviceLogin:
                try {
                    DeviceLoginResult deviceLoginResult = JSON.parseObject(s, DeviceLoginResult.class);
                    deviceLoginListener.onResult(deviceLoginResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // The parsed result is handed to the listener only. request keeps reading
            // PubVariable.redirectResult, so the URL segment changes when that field is updated,
            // not when this case runs.
            case api_redirect:
                try {
                    RedirectResult redirectResult = JSON.parseObject(s, RedirectResult.class);
                    redirectListener.onResult(redirectResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case api_getSysPara:
                try {
                    GetSysParamResult getSysParamResult = JSON.parseObject(s, GetSysParamResult.class);
                    getSysParamListener.onResult(getSysParamResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case api_updateDevice:
                try {
                    UpdateDeviceResult updateDeviceResult = JSON.parseObject(s, UpdateDeviceResult.class);
                    updateDeviceListener.onResult(updateDeviceResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case api_createDevice:
                try {
                    CreateDeviceResult createDeviceResult = JSON.parseObject(s, CreateDeviceResult.class);
                    createDeviceListener.onResult(createDeviceResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case api_needPrint:
                try {
                    NeedPrintResult needPrintResult = JSON.parseObject(s, NeedPrintResult.class);
                    needPrintListener.onResult(needPrintResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Uses NeedPrintResult like api_needPrint but reads needSummaryPrintListener. Swapping
            // the two slots would hand summary data to the plain print flow.
            case api_summaryNeedPrint:
                try {
                    NeedPrintResult needSummaryPrintResult = JSON.parseObject(s, NeedPrintResult.class);
                    needSummaryPrintListener.onResult(needSummaryPrintResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case api_transferNeedPrint:
                try {
                    TransferNeedPrintResult transferNeedPrintResult = JSON.parseObject(s, TransferNeedPrintResult.class);
                    transferNeedPrintListener.onResult(transferNeedPrintResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case api_printItem:
                try {
                    PrintItemResult printItemResult = JSON.parseObject(s, PrintItemResult.class);
                    printItemListener.onResult(printItemResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case api_summaryItem:
                try {
                    PrintItemResult printSummaryItemResult = JSON.parseObject(s, PrintItemResult.class);
                    printSummaryItemListener.onResult(printSummaryItemResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case api_transferItem:
                try {
                    TransferItemResult transferItemResult = JSON.parseObject(s, TransferItemResult.class);
                    transferItemListener.onResult(transferItemResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case api_confirmPrint:
                try {
                    ConfirmPrintResult confirmPrintResult = JSON.parseObject(s, ConfirmPrintResult.class);
                    confirmPrintListener.onResult(confirmPrintResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case api_summaryConfirmPrint:
                try {
                    ConfirmPrintResult confirmSummaryPrintResult = JSON.parseObject(s, ConfirmPrintResult.class);
                    confirmSummaryPrintListener.onResult(confirmSummaryPrintResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case api_transferConfirmPrint:
                try {
                    TransferConfirmPrintResult transferConfirmPrintResult = JSON.parseObject(s, TransferConfirmPrintResult.class);
                    transferConfirmPrintListener.onResult(transferConfirmPrintResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case api_getSumBill:
                try {
                    SettleItemResult getSumBillResult = JSON.parseObject(s, SettleItemResult.class);
                    getSumBillListener.onResult(getSumBillResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Parses into the same SettleItemResult class as api_getSumBill but calls
            // getCashTransferBillListener, so the two bill requests never share a reply.
            case api_getCashTransferBill:
                try {
                    SettleItemResult getSumBillResult = JSON.parseObject(s, SettleItemResult.class);
                    getCashTransferBillListener.onResult(getSumBillResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case api_settleNeedPrint:
                try {
                    SettleNeedPrintResult settleNeedPrintResult = JSON.parseObject(s, SettleNeedPrintResult.class);
                    settleNeedPrintListener.onResult(settleNeedPrintResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case api_settleConfirmPrint:
                try {
                    SettleConfirmPrintResult settleConfirmPrintResult = JSON.parseObject(s, SettleConfirmPrintResult.class);
                    settleConfirmPrintListener.onResult(settleConfirmPrintResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // The room confirm and room pending cases parse different classes and read different
            // slots, even though both paths share the "/front/room/openFlag" prefix.
            case api_roomConfirmOpen:
                try {
                    RoomConfirmOpenResult roomConfirmOpenResult = JSON.parseObject(s, RoomConfirmOpenResult.class);
                    roomConfirmOpenListener.onResult(roomConfirmOpenResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case api_roomNeedOpen:
                try {
                    RoomNeedOpenResult roomNeedOpenResult = JSON.parseObject(s, RoomNeedOpenResult.class);
                    roomNeedOpenListener.onResult(roomNeedOpenResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case api_getVipRechargePrint:
                try {
                    RechargeItemResult rechargeItemResult = JSON.parseObject(s, RechargeItemResult.class);
                    getVipRechargePrintListener.onResult(rechargeItemResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case api_getTaiPiaoPrint:
                try {
                    TaiPiaoItemResult getTaiPiaoPrintResult = JSON.parseObject(s, TaiPiaoItemResult.class);
                    getTaiPiaoPrintListener.onResult(getTaiPiaoPrintResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case api_getJiucanPrint:
                try {
                    JiuCanItemResult getJiuCanPrintResult = JSON.parseObject(s, JiuCanItemResult.class);
                    getJiuCanPrintListener.onResult(getJiuCanPrintResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case api_getCreditPrint:
                try {
                    CreditItemResult creditItemResult = JSON.parseObject(s, CreditItemResult.class);
                    getCreditPrintListener.onResult(creditItemResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case api_getBillList:
                try {
                    GetBillListResult getBillListResult = JSON.parseObject(s, GetBillListResult.class);
                    getBillListListener.onResult(getBillListResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case api_rechargeNeedPrint:
                try {
                    RechargeNeedPrintResult rechargeNeedPrintResult = JSON.parseObject(s, RechargeNeedPrintResult.class);
                    rechargeNeedPrintListener.onResult(rechargeNeedPrintResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case api_rechargeConfirmPrint:
                try {
                    RechargeConfirmPrintResult rechargeConfirmPrintResult = JSON.parseObject(s, RechargeConfirmPrintResult.class);
                    rechargeConfirmPrintListener.onResult(rechargeConfirmPrintResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case api_taiPiaoNeedPrint:
                try {
                    TaiPiaoNeedPrintResult taiPiaoNeedPrintResult = JSON.parseObject(s, TaiPiaoNeedPrintResult.class);
                    taiPiaoNeedPrintListener.onResult(taiPiaoNeedPrintResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case api_jiucanNeedPrint:
                try {
                    JiuCanNeedPrintResult jiuCanNeedPrintResult = JSON.parseObject(s, JiuCanNeedPrintResult.class);
                    jiuCanNeedPrintListener.onResult(jiuCanNeedPrintResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case api_taiPiaoConfirmPrint:
                try {
                    TaiPiaoConfirmPrintResult taiPiaoConfirmPrintResult = JSON.parseObject(s, TaiPiaoConfirmPrintResult.class);
                    taiPiaoConfirmPrintListener.onResult(taiPiaoConfirmPrintResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case api_jiucanConfirmPrint:
                try {
                    JiuCanConfirmPrintResult jiuCanConfirmPrintResult = JSON.parseObject(s, JiuCanConfirmPrintResult.class);
                    jiuCanConfirmPrintListener.onResult(jiuCanConfirmPrintResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case api_decodeQr:
                try {
                    DecodeQrResult decodeQrResult = JSON.parseObject(s, DecodeQrResult.class);
                    decodeQrListener.onResult(decodeQrResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case api_confirmMeal:
                try {
                    ConfirmMealResult confirmMealResult = JSON.parseObject(s, ConfirmMealResult.class);
                    confirmMealListener.onResult(confirmMealResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case api_getMakeupPrint:
                try {
                    MakeupItemResult makeupItemResult = JSON.parseObject(s, MakeupItemResult.class);
                    getMakeupPrintListener.onResult(makeupItemResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case api_makeupNeedPrint:
                try {
                    MakeupNeedPrintResult makeupNeedPrintResult = JSON.parseObject(s, MakeupNeedPrintResult.class);
                    makeupNeedPrintListener.onResult(makeupNeedPrintResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case api_makeupConfirmPrint:
                try {
                    MakeupConfirmPrintResult makeupConfirmPrintResult = JSON.parseObject(s, MakeupConfirmPrintResult.class);
                    makeupConfirmPrintListener.onResult(makeupConfirmPrintResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Listed last, but a string switch has no order dependence: each path matches only its
            // own case.
            case api_oauthMiniQR:
                try {
                    OauthMiniQRResult oauthMiniQRResult = JSON.parseObject(s, OauthMiniQRResult.class);
                    oauthMiniQRListener.onResult(oauthMiniQRResult);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Paths with no case land here. Only those starting with "http", such as full URLs
            // passed to httpRequest, reach httpRequestListener. Relative paths like api_ping and
            // api_systemSetKTVID, and any unmatched relative path given to httpRequest, are
            // dropped after the log line.
            default://完整URL请求
                if (api.indexOf("http") == 0) {
                    try {
                        // The text is passed raw, not parsed, so httpRequestListener also receives
                        // the synthesized err/msg JSON on failure. A null slot throws here, and
                        // the exception is only printed.
                        httpRequestListener.onResult(s);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
}
