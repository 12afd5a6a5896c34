/*
 * Hosts a web-based cashier front end in a full-screen web view and connects it to device
 * services: device login with the server, MQTT topic subscriptions, UDP broadcasts on the local
 * network, USB or network receipt printing, text-to-speech, barcode-scanner key input and camera
 * QR scans. Startup runs onCreate, then deviceLogin, an optional update check, processDeviceLogin,
 * getSysParams and finally startTask, which subscribes the venue topics and starts the print and
 * settle tasks. Work arriving on other threads (JavaScript calls, print threads, network
 * callbacks) is mostly posted as mHandler messages, whose codes are the int constants below, so
 * web-view calls, subscriptions and print-result handling run on the main thread. Shared state
 * lives in PubVariable statics and in the static INSTANCE and deviceType fields.
 */
package app.pelvivex.cash;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.pelvivex.alispeech.TTS;
import app.pelvivex.cash.printBill.PrintTask;
import app.pelvivex.cash.printBill.SettleTask;
import app.pelvivex.dialog.DownProgressActivity;
import app.pelvivex.dialog.DownTipsActivity;
import app.pelvivex.dialog.ScanRegDeviceActivity;
import app.pelvivex.dialog.SelectDeviceTypeActivity;
import app.pelvivex.http.Api;
import app.pelvivex.http.DownloadApkService;
import app.pelvivex.http.entity.AndroidCallJs2ScanQrCode;
import app.pelvivex.http.entity.AndroidCallJsObject;
import app.pelvivex.http.entity.CreditGroup;
import app.pelvivex.http.entity.HttpGroup;
import app.pelvivex.http.entity.JiuCanGroup;
import app.pelvivex.http.entity.LoginPrint;
import app.pelvivex.http.entity.MakeupGroup;
import app.pelvivex.http.entity.MsgGroup;
import app.pelvivex.http.entity.OpenGroup;
import app.pelvivex.http.entity.PrintGroup;
import app.pelvivex.http.entity.PrintResult;
import app.pelvivex.http.entity.RechargeGroup;
import app.pelvivex.http.entity.SettleGroup;
import app.pelvivex.http.entity.ShouYinTuiDanGroup;
import app.pelvivex.http.entity.ShouYinZhuanFangGroup;
import app.pelvivex.http.entity.SysParam;
import app.pelvivex.http.entity.TaiPiaoGroup;
import app.pelvivex.http.entity.TransferGroup;
import app.pelvivex.http.param.ConfirmMealParam;
import app.pelvivex.http.param.CreateDeviceParam;
import app.pelvivex.http.param.DecodeQrParam;
import app.pelvivex.http.param.DeviceLoginParam;
import app.pelvivex.http.param.HandlePrintParams;
import app.pelvivex.http.param.PingParam;
import app.pelvivex.http.param.RedirectParam;
import app.pelvivex.http.param.SetKTVParam;
import app.pelvivex.http.result.BoYunCmdResult;
import app.pelvivex.http.result.ConfirmMealResult;
import app.pelvivex.http.result.ConfirmPrintResult;
import app.pelvivex.http.result.CreateDeviceResult;
import app.pelvivex.http.result.DecodeQrResult;
import app.pelvivex.http.result.DeviceLoginResult;
import app.pelvivex.http.result.GetSysParamResult;
import app.pelvivex.http.result.JiuCanConfirmPrintResult;
import app.pelvivex.http.result.MakeupConfirmPrintResult;
import app.pelvivex.http.result.RechargeConfirmPrintResult;
import app.pelvivex.http.result.RedirectResult;
import app.pelvivex.http.result.SettleConfirmPrintResult;
import app.pelvivex.http.result.TaiPiaoConfirmPrintResult;
import app.pelvivex.http.result.TransferConfirmPrintResult;
import app.pelvivex.mqtt.IGetMessageCallBack;
import app.pelvivex.mqtt.MQTTService;
import app.pelvivex.mqtt.MyServiceConnection;
import app.pelvivex.network.NetUtil;
import app.pelvivex.network.NetWorkChangReceiver;
import app.pelvivex.udp.UdpMessage;
import app.pelvivex.udp.UdpServer;
import app.pelvivex.utils.IP;
import app.pelvivex.utils.Mac;
import app.pelvivex.utils.PubVariable;
import app.pelvivex.utils.Tools;
import app.pelvivex.utils.UtilBitmap;
import app.pelvivex.utils.Utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.just.agentweb.AgentWeb;
import com.zxing.activity.CaptureActivity;

import hardware.printer.PrintTools;
import hardware.printer.USBPrinter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.xutils.x;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Implements IGetMessageCallBack so that, once bindMqttService has registered this activity on the
 * service connection, every MQTT message arrives through getMqttMsg for routing by topic.
 */
public class MainActivity extends AppCompatActivity implements IGetMessageCallBack {
    /**
     * Stays null until loadUrl builds the web view, so the handler and androidCallJs check it
     * before calling into JavaScript.
     */
    protected AgentWeb mAgentWeb;
    private LinearLayout loading;
    /**
     * A null value means the MQTT service is not bound: bindMqttService returns early when it is
     * set, and ExitApp and onDestroy null it after unbinding so the unbind is not repeated.
     */
    private MyServiceConnection serviceConnection = null;
    /**
     * Loading animation taken from the layout in onCreate; it is stopped when the page loads or
     * when a fatal alert is shown.
     */
    GifDrawable gifDrawable = null;

    /**
     * Assigned in onCreate so other classes can reach the running activity through a static field.
     */
    public static MainActivity INSTANCE = null;
    /**
     * Request codes that come back to onActivityResult; the registration and device-type dialogs
     * both lead to a fresh deviceLogin, while the download dialogs continue or abort the update
     * flow.
     */
    private final int  RequestCode_RegDeviceActivity = 1;
    private final int  RequestCode_SelectDeviceTypeActivity = 2;
    private final int  RequestCode_DownTipsActivity = 3;
    private final int  RequestCode_DownProgressActivity = 4;
    /**
     * Message codes for mHandler. The public ones can be posted by other classes that hold the
     * handler, such as PrintTask and SettleTask, which receive it in startTask. Every code must
     * stay distinct, including ConfirmScanQrCode (37), declared below the handler.
     */
    public static final int ExitApp = 1;
    public static final int SubScript = 2;
    public static final int CancelSubScript = 3;
    public static final int ANDROIDCALLJS = 5;
    private static final int SendPingCmd = 4;
    private static final int SendBroadCast = 6;
    public static final int AutoRegDevice = 7;
    public static final int HANDLE_PRINT = 8;
    public static final int PRINT_RESULT = 9;
    public static final int NetWorkStateChange = 10;
    public static final int PrinterStateChange = 11;
    public static final int CheckCsFinish = 14;
    public static final int HasOtherCsDeviceOpen = 13;
    private static final int ConfirmMeal = 15;
    private static final int AndroidCallJs_ScanQrCode = 16;
    private static final int REQ_QR_CODE = 10001;

    /**
     * Created anew in every processDeviceLogin call; setting isFinish to true is how ExitApp and
     * onDestroy stop it.
     */
    private UdpServer udpServer = null;
    /**
     * The topic fields start with placeholder text and are rewritten in startTask with the venue
     * ID from the login result. getMqttMsg routes a message by comparing its topic with these
     * current values, so a topic must be subscribed with exactly the same string it is matched
     * against.
     */
    private String printTopic = "/print/场所ID";
    private String summaryTopic = "/print/summary/场所ID";
    private String settleTopic = "/settle/场所ID";
    private String msgTopic = "/msg/场所ID";
    private String dianGeTopic = "/control/场所ID";
    private String transferTopic = "/transfer/场所id";
    /**
     * Empty until the page calls skinMqtt. Until then it only matches an incoming topic that is
     * itself empty.
     */
    private String loginTopic = "";
    private String roomTopic = "/room/场所ID";
    private PrintTask printTask = null;
    private SettleTask settleTask = null;
    /**
     * Last network state reported. Re-login happens only on a 0 to positive transition, so the
     * first report after start (coming from -1) never triggers one.
     */
    private int preNetState = -1;
    private NetWorkChangReceiver netWorkChangReceiver = null;
    private TTS tts = null;
    /**
     * Set by scanQrCode and read when the camera result returns, where it serves as both the scan
     * type and the JavaScript method name.
     */
    private String scanType = "";

    /**
     * Device type codes compared with the login result's Type; they choose the page to load in
     * processDeviceLogin and the topics subscribed in startTask.
     */
    public static final String Device_ZKSY = "1";
    public static final String Device_CPGL = "2";
    public static final String Device_DTDD = "4";//大厅点单
    public static final String Device_HZMF = "9";//化妆美发

    /**
     * Static; it is set in the default branch of processDeviceLogin before getSysParams is called,
     * so it already holds the type when the getSysParams callback runs startTask, and when
     * getMqttMsg reads it.
     */
    private static String deviceType = "";

    /**
     * Request code for the camera permission dialog; onRequestPermissionsResult acts only on this
     * code.
     */
    private static final int REQ_PERM_CAMERA_scanQrCode = 20002;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the activity,
     * which is the main thread, so every case below runs there. This is why background callers
     * post messages here instead of touching views directly.
     */
    public Handler mHandler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg){
            super.handleMessage(msg);
            switch (msg.what){
                // Teardown before the process is killed: stop the ping loop, flag the UDP server
                // to finish, unbind MQTT, close the USB printer, drop the print and settle tasks,
                // unregister the network receiver and release speech, then finish and
                // System.exit(0). Each field is nulled so onDestroy's own checks skip work that
                // has already been done.
                case ExitApp:
                    mHandler.removeMessages(SendPingCmd);
                    if(udpServer != null){
                        udpServer.isFinish = true;
                    }
                    if(serviceConnection != null){
                        unbindService(serviceConnection);
                        serviceConnection = null;
                    }
                    if(USBPrinter.getInstance() != null){
                        USBPrinter.getInstance().close();
                    }
                    if(printTask != null){
                        mHandler.removeCallbacks(printTask);
                        printTask = null;
                    }
                    if(settleTask != null){
                        mHandler.removeCallbacks(settleTask);
                        settleTask = null;
                    }
                    if(netWorkChangReceiver!=null){
                        unregisterReceiver(netWorkChangReceiver);
                        netWorkChangReceiver = null;
                    }
                    if(tts != null){
                        tts.clear();
                        tts = null;
                    }

                    finish();
                    System.exit(0);
                    break;
                // The message object carries the topic string. If the service connection or its
                // MQTT service does not exist yet, the subscribe request is skipped and not
                // retried.
                case SubScript:
                    if(serviceConnection != null && serviceConnection.getMqttService() != null) {
                        serviceConnection.getMqttService().subscript((String) msg.obj);
                    }
                    break;
                case CancelSubScript:
                    if(serviceConnection != null && serviceConnection.getMqttService() != null) {
                        serviceConnection.getMqttService().cancelSubscript((String) msg.obj);
                    }
                    break;
                // Self-rescheduling keep-alive: remove any pending ping, queue the next one 60
                // seconds ahead, then ping now. Removing first keeps at most one ping queued, even
                // when login sends an extra SendPingCmd.
                case SendPingCmd:
                    mHandler.removeMessages(SendPingCmd);
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(SendPingCmd),60*1000);
                    ping();
                    break;

                // Calls the page's JavaScript function androidCallJs with the method name and a
                // JSON parameter string; the returned value is ignored.
                case ANDROIDCALLJS:
                    final AndroidCallJsObject obj = (AndroidCallJsObject) msg.obj;
                    if(mAgentWeb != null){
                        mAgentWeb.getJsAccessEntrace().quickCallJs("androidCallJs", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                            }
                        }, obj.method,obj.androidParams);
                    }
                    break;

                // Repeats a UDP broadcast every 5 seconds with the same type from msg.obj (0 from
                // showScanRegDevice, 1 from loadUrl). Removing pending copies first stops two
                // loops from running; showUpdateDeviceType ends the loop by removing the message,
                // and it also stops when udpServer is null.
                case SendBroadCast:
                    mHandler.removeMessages(SendBroadCast);
                    int type = (int)msg.obj;
                    if(udpServer != null){
                        udpServer.sendBroadcast(type);
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(SendBroadCast,type),5000);
                    }
                    break;

                // Registers this device under the venue named in the UDP message through
                // createDevice.
                case AutoRegDevice:
                    UdpMessage udpMessage = (UdpMessage)msg.obj;
                    createDevice(udpMessage);
                    break;

                // Entry point for print jobs queued through the handler, including those from the
                // page's print() call.
                case HANDLE_PRINT:
                    HandlePrintParams handlePrintParams = (HandlePrintParams)msg.obj;
                    handlePrint(handlePrintParams);
                    break;

                // A printState of 0 means the job printed, so the server is told through the
                // confirm call matching printCallApi, and that call then marks the printer as
                // working. Any other state marks the printer as failed and builds a hint, which is
                // only written to standard output.
                case PRINT_RESULT:
                    PrintResult printResult = (PrintResult)msg.obj;
                    if(printResult.printState == 0) {
                        if (printResult.printCallApi.equals("/print/confirm")) {
                            confirmPrint(printResult.printGroup, printResult.printMode);
                        }else if(printResult.printCallApi.equals("/print/summary/confirm")){
                            confirmSummaryPrint(printResult.printGroup,printResult.printMode);
                        }else if(printResult.printCallApi.equals("/front/transfer/print/confirm")){
                            transferConfirmPrint(printResult.transferGroup,printResult.printMode);
                        }else if(printResult.printCallApi.equals("/ticket/meal/print/confirm")){
                            jiuCanConfirmPrint(printResult.jiuCanGroup,printResult.printMode);
                        }else if(printResult.printCallApi.equals("/front/settle/print/confirm")){
                            settleConfirmPrint(printResult.settleGroup,printResult.printMode);
                        }else if(printResult.printCallApi.equals("/front/vip/print/confirm")){
                            rechargeConfirmPrint(printResult.rechargeGroup,printResult.printMode);
                        }else if(printResult.printCallApi.equals("/ticket/print/confirm")){
                            taiPiaoConfirmPrint(printResult.taiPiaoGroup,printResult.printMode);
                        }else if(printResult.printCallApi.equals("/ticket/makeup/print/confirm")){
                            makeupConfirmPrint(printResult.makeupGroup,printResult.printMode);
                        }
                    }else{
                        confirmPrintStateChange(false,printResult.printMode);
                        String printName = "";
                        // printMode 0 is the USB printer and 1 the network printer; state 2
                        // (raised by a NullPointerException in handlePrint) is reported as not
                        // connected or out of paper, and state 1 as a print failure.
                        if(printResult.printMode==0){
                            printName = "USB打印机";
                        }else if(printResult.printMode==1){
                            printName = "网络打印机(IP:" + printResult.printIp + ")";
                        }
                        String hintMsg = "打印失败！";
                        if(printResult.printState==1){
                            hintMsg = printName + "打印失败！";
                        }
                        else if(printResult.printState==2){
                            hintMsg = printName+"未连接或缺纸！";
                        }
                        System.out.println("---"+hintMsg);
                    }
                    break;
                // Forwards the network state to the page as method "network" with a JSON {"state":
                // n}. When the state goes from 0 to a positive value, the device logs in again to
                // refresh the token.
                case NetWorkStateChange:
                    final Integer netState = (Integer)msg.obj;
                    System.out.println("---NetWorkStateChange:"+netState);
                    AndroidCallJsObject networkObj = new AndroidCallJsObject();
                    networkObj.method = "network";
                    JSONObject json = new JSONObject();
                    json.put("state",netState);
                    networkObj.androidParams = json.toString();
                    mHandler.sendMessage(mHandler.obtainMessage(ANDROIDCALLJS,networkObj));
                    if(preNetState==0 && netState>0){
                        DeviceLoginParam deviceLoginParam = new DeviceLoginParam();
                        deviceLoginParam.Mac = PubVariable.deviceMac;
                        deviceLoginParam.IP = PubVariable.deviceIp;
                        Api.INSTANCE.deviceLogin(new Api.DeviceLoginListener() {
                            @Override
                            public void onResult(DeviceLoginResult result) {
                                // The token and ping loop are replaced only if the new token is
                                // non-empty. Both task queues are asked for their unprinted lists
                                // in any case, so jobs missed while offline are fetched again.
                                if(result.Token.equals("")==false){
                                    PubVariable.deviceLoginResult = result;
                                    Api.token = PubVariable.deviceLoginResult.Token;
                                    mHandler.removeMessages(SendPingCmd);
                                    mHandler.sendEmptyMessage(SendPingCmd);
                                }
                                if(printTask != null){
                                    printTask.getNoPrintList(false);
                                }
                                if(settleTask != null){
                                    settleTask.getNoPrintList(false);
                                }
                            }
                        },JSON.toJSONString(deviceLoginParam));
                    }
                    preNetState = netState;
                    break;

                // Forwards a printer state code to the page as method "printer"; the codes come
                // from confirmPrintStateChange, or -1 from handlePrint for an unknown print mode.
                case PrinterStateChange:
                    System.out.println("---PrinterStateChange:"+(int)msg.obj);
                    AndroidCallJsObject printerObj = new AndroidCallJsObject();
                    printerObj.method = "printer";
                    JSONObject printerJson = new JSONObject();
                    printerJson.put("state",(int)msg.obj);
                    printerObj.androidParams = printerJson.toString();
                    mHandler.sendMessage(mHandler.obtainMessage(ANDROIDCALLJS,printerObj));
                    break;

                // Raised when another venue's device is found on the local network: the animation
                // stops and a blocking alert names both venues, the other from the UDP message and
                // this one from the login result.
                case HasOtherCsDeviceOpen:
                    UdpMessage otherDeviceMsg = (UdpMessage)msg.obj;
                    gifDrawable.stop();
                    Tools.alertHasOther(MainActivity.this,"局域网内不允许有多个场所的设备同时使用："+"<"+otherDeviceMsg.csname+">"+"的设备已经开启了，<"+PubVariable.deviceLoginResult.Current.Name+">"+"的设备不可使用!");
                    break;

                // Posted 30 seconds after loadUrl starts announcing the venue; it sets checkFinish
                // on the UDP server.
                case CheckCsFinish:
                    if(udpServer != null) {
                        udpServer.checkFinish = true;
                    }
                    break;

                // Sent by decodeQr after a meal QR code is decoded; the server confirms the meal
                // and its MsgID is spoken, so tts must already exist, which loadUrl ensures.
                case ConfirmMeal:
                    ConfirmMealParam confirmMealParam = (ConfirmMealParam)msg.obj;
                    Api.INSTANCE.confirmMeal(new Api.ConfirmMealListener() {
                        @Override
                        public void onResult(ConfirmMealResult result) {
                            tts.speak(result.MsgID);
                        }
                    },JSON.toJSONString(confirmMealParam));
                    break;

                // Wraps a camera scan result as JSON and calls the page method named by the stored
                // scan type.
                case AndroidCallJs_ScanQrCode:
                    AndroidCallJs2ScanQrCode androidCallJs2ScanQrCode = (AndroidCallJs2ScanQrCode)msg.obj;
                    AndroidCallJsObject androidCallJsObjectScanQrCode = new AndroidCallJsObject();
                    androidCallJsObjectScanQrCode.method = androidCallJs2ScanQrCode.method;
                    androidCallJsObjectScanQrCode.androidParams = JSON.toJSONString(androidCallJs2ScanQrCode);
                    androidCallJs(androidCallJsObjectScanQrCode);
                    break;

                // Posted 300 ms after the camera permission is granted, so the scanner starts once
                // the permission dialog is gone.
                case ConfirmScanQrCode:
                    confirmScanQrCode();
                    break;
            }
        }
    };

    /**
     * Handler code for starting the camera scanner; it is declared after the handler but is still
     * a compile-time constant usable in its switch.
     */
    private static final int ConfirmScanQrCode = 37;
    /**
     * Same JavaScript call as the ANDROIDCALLJS case, made directly; it is invoked from the
     * handler, so it runs on the main thread.
     */
    private void androidCallJs(AndroidCallJsObject obj) {
        if(mAgentWeb != null){
            mAgentWeb.getJsAccessEntrace().quickCallJs("androidCallJs", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                }
            }, obj.method,obj.androidParams);
        }
    }

    //改变打印机状态
    private void confirmPrintStateChange(boolean printSuccess,int printMode){
        // Maps success and print mode to the printer state code sent to the page: USB success 1,
        // USB failure 0, network success 3, network failure 2. For example, a failed job on a
        // network printer posts PrinterStateChange with 2. Other modes post nothing.
        if(printSuccess){
            if(printMode == 0) {//USB打印机
                mHandler.sendMessage(mHandler.obtainMessage(PrinterStateChange,1));
            }else if(printMode == 1) {//网络打印机
                mHandler.sendMessage(mHandler.obtainMessage(PrinterStateChange,3));
            }
        }else{
            if(printMode == 0) {//USB打印机
                mHandler.sendMessage(mHandler.obtainMessage(PrinterStateChange,0));
            }else if(printMode == 1) {//网络打印机
                mHandler.sendMessage(mHandler.obtainMessage(PrinterStateChange,2));
            }
        }
    }

    /**
     * Sends the printed group as JSON to the server's confirm endpoint; once any reply arrives the
     * printer is marked working, whatever fields the result holds.
     */
    private void confirmPrint(PrintGroup printGroup, final int printMode){
        Api.INSTANCE.confirmPrint(new Api.ConfirmPrintListener() {
            @Override
            public void onResult(ConfirmPrintResult result) {
                confirmPrintStateChange(true,printMode);
            }
        },JSON.toJSONString(printGroup));
    }

    private void confirmSummaryPrint(PrintGroup summaryGroup,final int printMode){
        Api.INSTANCE.confirmSummaryPrint(new Api.ConfirmSummaryPrintListener() {
            @Override
            public void onResult(ConfirmPrintResult result) {
                confirmPrintStateChange(true,printMode);
            }
        },JSON.toJSONString(summaryGroup));
    }

    /**
     * With no transfer ID there is nothing to confirm, so neither the server call nor the
     * printer-state update happens.
     */
    private void transferConfirmPrint(TransferGroup transferGroup,final int printMode){
        if(transferGroup.TRL_ID==null || transferGroup.TRL_ID.equals("")) return;
        Api.INSTANCE.transferConfirmPrint(new Api.TransferConfirmPrintListener() {
            @Override
            public void onResult(TransferConfirmPrintResult result) {
                confirmPrintStateChange(true,printMode);
            }
        },JSON.toJSONString(transferGroup));
    }

    /**
     * Skips confirmation when the meal record ID is null or empty; otherwise it works like
     * confirmPrint.
     */
    private void jiuCanConfirmPrint(JiuCanGroup jiuCanGroup,final int printMode){
        if(jiuCanGroup.YGJC_ID==null || jiuCanGroup.YGJC_ID.equals("")) return;
        Api.INSTANCE.jiuCanConfirmPrint(new Api.JiuCanConfirmPrintListener() {
            @Override
            public void onResult(JiuCanConfirmPrintResult result) {
                confirmPrintStateChange(true,printMode);
            }
        },JSON.toJSONString(jiuCanGroup));
    }

    /**
     * Skips confirmation when SettleID is null or empty; otherwise it works like confirmPrint.
     */
    private void settleConfirmPrint(SettleGroup settleGroup,final int printMode){
        if(settleGroup.SettleID==null || settleGroup.SettleID.equals("")) return;
        Api.INSTANCE.settleConfirmPrint(new Api.SettleConfirmPrintListener() {
            @Override
            public void onResult(SettleConfirmPrintResult result) {
                confirmPrintStateChange(true,printMode);
            }
        },JSON.toJSONString(settleGroup));
    }

    private void rechargeConfirmPrint(RechargeGroup rechargeGroup,final int printMode){
        Api.INSTANCE.rechargeConfirmPrint(new Api.RechargeConfirmPrintListener() {
            @Override
            public void onResult(RechargeConfirmPrintResult result) {
                confirmPrintStateChange(true,printMode);
            }
        },JSON.toJSONString(rechargeGroup));
    }

    private void taiPiaoConfirmPrint(TaiPiaoGroup taiPiaoGroup,final int printMode){
        Api.INSTANCE.taiPiaoConfirmPrint(new Api.TaiPiaoConfirmPrintListener() {
            @Override
            public void onResult(TaiPiaoConfirmPrintResult result) {
                confirmPrintStateChange(true,printMode);
            }
        },JSON.toJSONString(taiPiaoGroup));
    }

    private void makeupConfirmPrint(MakeupGroup makeupGroup,final int printMode){
        Api.INSTANCE.makeupConfirmPrint(new Api.MakeupConfirmPrintListener() {
            @Override
            public void onResult(MakeupConfirmPrintResult result) {
                confirmPrintStateChange(true,printMode);
            }
        },JSON.toJSONString(makeupGroup));
    }

    /**
     * Sends only the device MAC; no listener is given, so any reply is ignored. It runs every 60
     * seconds through the SendPingCmd loop.
     */
    private void ping(){
        PingParam pingParam = new PingParam();
        pingParam.Mac = PubVariable.deviceMac;
        Api.INSTANCE.ping(JSON.toJSONString(pingParam));
    }

    /**
     * Sends a scanned meal QR string to the server. A result with an empty msg and a non-empty
     * M_ID queues ConfirmMeal with the member ID and code; any other result speaks message "0".
     */
    private void decodeQr(String QR){
        DecodeQrParam decodeQrParam = new DecodeQrParam();
        decodeQrParam.QR = QR;
        Api.INSTANCE.decodeQr(new Api.DecodeQrListener() {
            @Override
            public void onResult(DecodeQrResult result) {
                if(result.msg.equals("") && !result.M_ID.equals("")){
                    ConfirmMealParam confirmMealParam = new ConfirmMealParam();
                    confirmMealParam.M_ID = result.M_ID;
                    confirmMealParam.Code = result.Code;
                    mHandler.sendMessage(mHandler.obtainMessage(ConfirmMeal,confirmMealParam));
                }else{
                    tts.speak("0");
                }
            }
        },JSON.toJSONString(decodeQrParam));
    }

    //绑定服务
    private void bindMqttService(){
        // Registers this activity as the message callback before binding, so messages are routed
        // to getMqttMsg from the first delivery. BIND_AUTO_CREATE starts the service if it is not
        // running.
        if(serviceConnection != null) return;
        serviceConnection = new MyServiceConnection();
        serviceConnection.setIGetMessageCallBack(MainActivity.this);
        Intent intentMqtt = new Intent(this,MQTTService.class);
        bindService(intentMqtt,serviceConnection,BIND_AUTO_CREATE);
    }

    /**
     * Opens the registration dialog unless it is already showing. It first clears regFinish and
     * starts the type-0 UDP broadcast loop, and it stores a screenshot of the current screen in
     * PubVariable before the dialog starts.
     */
    private void showScanRegDevice(){
        if(ScanRegDeviceActivity.showIng) return;
        if(udpServer != null){
            udpServer.regFinish = false;
            mHandler.sendMessage(mHandler.obtainMessage(SendBroadCast,0));
        }
        PubVariable.bitmapScreenshot = UtilBitmap.getDrawing(this);

        Intent intent = new Intent(this, ScanRegDeviceActivity.class);
        startActivityForResult(intent,RequestCode_RegDeviceActivity);
    }

    /**
     * Opens the device-type dialog unless it is already showing; it stops the broadcast loop and
     * marks registration finished on the UDP server first.
     */
    private void showUpdateDeviceType(){
        if(SelectDeviceTypeActivity.showIng) return;
        mHandler.removeMessages(SendBroadCast);
        if(udpServer!=null){
            udpServer.regFinish = true;
        }
        PubVariable.bitmapScreenshot = UtilBitmap.getDrawing(this);

        Intent intent = new Intent(this, SelectDeviceTypeActivity.class);
        startActivityForResult(intent,RequestCode_SelectDeviceTypeActivity);
    }

    /**
     * Loads system parameters into PubVariable, then adjusts print settings for hall-order devices
     * and calls startTask. startTask runs only from here, so topics and tasks start only after the
     * parameters have arrived.
     */
    private void getSysParams(){
        Api.INSTANCE.getSysParam(new Api.GetSysParamListener() {
            @Override
            public void onResult(GetSysParamResult result) {
                // A null or empty list skips parsing but still reaches startTask below, which then
                // runs with the PubVariable defaults.
                if(result.data == null || result.data.size()<=0){}
                else{
                    for (int i = 0; i < result.data.size(); i++) {
                        SysParam sysParam = result.data.get(i);
                        switch (sysParam.SP_ID){
                            case "HuiYuanKaChongZhiDanDaYinCiShu":
                                // Count parameters must hold decimal integers, because
                                // Integer.parseInt throws on any other text, such as an empty
                                // value.
                                PubVariable.nVipRechargePrintCount = Integer.parseInt(sysParam.SP_Value);
                                break;
                            case "JiFuKuanDanDaYinCiShu"://即付款单打印份数
                                PubVariable.nImmePayPrintCount = Integer.parseInt(sysParam.SP_Value);
                                break;
                            case "LiangFanZhuanFangDanDaYinCiShu":
                                PubVariable.nLiangFanZhuanFangDanDaYinCiShu = Integer.parseInt(sysParam.SP_Value);
                                break;
                            case "TaiPiaoDaYinJiIP":
                                PubVariable.sTaiPiaoDaYinJiIP = sysParam.SP_Value.trim();
                                break;
                            case "TaiPiaoDaYinCiShu":
                                PubVariable.nTaiPiaoDaYinCiShu = Integer.parseInt(sysParam.SP_Value);
                                break;
                            case "TaiPiaoDaYinCiShu_LinShi":
                                PubVariable.nTaiPiaoDaYinCiShuLinShi = Integer.parseInt(sysParam.SP_Value);
                                break;
                            case "HuaZhuangMeiFaXiaoPiaoDaYinCiShu":
                                PubVariable.nHuaZhuangMeiFaXiaoPiaoDaYinCiShu = Integer.parseInt(sysParam.SP_Value);
                                break;
                            case "YuanGongCanDaYinCiShu":
                                PubVariable.nYuanGongCanDaYinCiShu = Integer.parseInt(sysParam.SP_Value);
                                break;
                            case "XiaMenShiSHouMoShi":
                                // Boolean flags are only ever set to true when the value is "1"; a
                                // later "0" leaves an earlier true in place.
                                if(sysParam.SP_Value.equals("1")){
                                    PubVariable.bXiaMenShiSHouMoShi = true;
                                }
                                break;
                            case "ZhangDanShangDaYinChangSuoMing":
                                if(sysParam.SP_Value.equals("1")){
                                    PubVariable.bZhangDanShangDaYinChangSuoMing = true;
                                }
                                break;
                            // A non-empty address probes "/erp/newerp", and an errcode of "200"
                            // switches sendRoomCaption to the "/erp/caption" endpoint. Only master
                            // devices also query "/auth/presearch" and, when a store ID comes
                            // back, register that store and hash ID with the server.
                            case "DianGeFuWuQiIP":
                                PubVariable.sDianGeFuWuQiIP = sysParam.SP_Value.trim();
                                if(PubVariable.sDianGeFuWuQiIP.equals("") == false){
                                    Api.INSTANCE.requestBoYun("/erp/newerp", "{}", new Api.BoYunCmdListener() {
                                        @Override
                                        public void onResult(BoYunCmdResult result) {
                                            if(result.errcode.equals("200")){
                                                PubVariable.bNewErp = true;
                                            }
                                        }
                                    });

                                    if(PubVariable.deviceLoginResult.IsMaster.equals("1")){
                                        Api.INSTANCE.requestBoYun("/auth/presearch", "{}", new Api.BoYunCmdListener() {
                                            @Override
                                            public void onResult(BoYunCmdResult result) {
                                                if(result.data.store_id==null || result.data.store_id.equals("")) return;
                                                SetKTVParam setKTVParam = new SetKTVParam();
                                                setKTVParam.KTVID = result.data.store_id;
                                                setKTVParam.DogID = result.data.hash_id;
                                                Api.INSTANCE.systemSetKTVID(JSON.toJSONString(setKTVParam));
                                            }
                                        });
                                    }
                                }
                                break;
                            case "DianGeShouKaiGuanFangKongZhi":
                                if(sysParam.SP_Value.equals("1")){
                                    PubVariable.bDianGeShouKaiGuanFangKongZhi = true;
                                }
                                break;
                            case "PosJiTuiChuMiMa":
                                PubVariable.sPosJiTuiChuMiMa = sysParam.SP_Value.trim();
                                break;
                            case "DaTingDianDanGuanJiMiMa":
                                PubVariable.sDaTingDianDanGuanJiMiMa = sysParam.SP_Value.trim();
                                break;
                            default:
                                break;
                        }
                    }
                }
                // Hall-order devices always print over USB: the login result's print settings are
                // replaced with mode 0 and an empty IP before startTask reads them.
                if(PubVariable.deviceLoginResult.Type.equals(Device_DTDD)){//大厅点单
                    PubVariable.deviceLoginResult.Print = new LoginPrint();
                    PubVariable.deviceLoginResult.Print.Mode = 0;
                    PubVariable.deviceLoginResult.Print.IP = "";
                }
                startTask();
            }
        },"{}");
    }

    /**
     * Sets up the printing and messaging for the login result. It recreates the print task and
     * subscribes the print, summary and transfer topics only when printer settings exist. It
     * always recreates the settle task but posts it only for master devices or devices of type 9,
     * and it subscribes the room, settle, control and message topics depending on type and master
     * status.
     */
    private void startTask(){
        // Card-swipe printing is enabled only when exactly one print setting exists and its
        // XuShuaKa field is 1; with two settings the flag stays unchanged.
        if (PubVariable.deviceLoginResult.PrintSet.size() == 1 && PubVariable.deviceLoginResult.PrintSet.get(0).XuShuaKa==1) {//续刷卡
            PubVariable.shuaKaPrint = true;
        }
        if(PubVariable.deviceLoginResult.Print.Mode == 0) {//USB打印
            initUsbPrinter();
        }
        if(PubVariable.deviceLoginResult.PrintSet.size()>0){
            // Any earlier task is removed from the handler before a new one is posted, so a second
            // startTask does not leave two print loops queued.
            if(printTask != null){
                mHandler.removeCallbacks(printTask);
                printTask = null;
            }
            printTask = PrintTask.getInstance(MainActivity.this,mHandler);
            mHandler.postDelayed(printTask,0);

            printTopic = "/print/"+PubVariable.deviceLoginResult.Current.ID;
            Message message = new Message();
            message.what = SubScript;
            message.obj = printTopic;
            mHandler.sendMessage(message);

            summaryTopic = "/print/summary/"+PubVariable.deviceLoginResult.Current.ID;
            Message messageSummary = new Message();
            messageSummary.what = SubScript;
            messageSummary.obj = summaryTopic;
            mHandler.sendMessage(messageSummary);

            transferTopic = "/transfer/"+PubVariable.deviceLoginResult.Current.ID;
            Message messageTransfer = new Message();
            messageTransfer.what = SubScript;
            messageTransfer.obj = transferTopic;
            mHandler.sendMessage(messageTransfer);
        }
        if(settleTask != null){
            mHandler.removeCallbacks(settleTask);
            settleTask = null;
        }
        settleTask = SettleTask.getInstance(MainActivity.this,mHandler);
        // Only the master device receives settle and control topics and runs the settle loop.
        if(PubVariable.deviceLoginResult.IsMaster.equals("1")){
            mHandler.postDelayed(settleTask,0);

            settleTopic = "/settle/"+PubVariable.deviceLoginResult.Current.ID;
            Message message = new Message();
            message.what = SubScript;
            message.obj = settleTopic;
            mHandler.sendMessage(message);

            dianGeTopic = "/control/"+PubVariable.deviceLoginResult.Current.ID;
            Message messageDianGe = new Message();
            messageDianGe.what = SubScript;
            messageDianGe.obj = dianGeTopic;
            mHandler.sendMessage(messageDianGe);
        }else if(deviceType.equals(Device_HZMF)){//化妆美发也取化妆单
            mHandler.postDelayed(settleTask,0);
        }
        // Types 1, 4 and 2 get room updates, which getMqttMsg forwards to the page.
        if(deviceType.equals(Device_ZKSY) || deviceType.equals(Device_DTDD) || deviceType.equals(Device_CPGL)){
            roomTopic = "/room/"+PubVariable.deviceLoginResult.Current.ID;
            Message messageRoom = new Message();
            messageRoom.what = SubScript;
            messageRoom.obj = roomTopic;
            mHandler.sendMessage(messageRoom);
        }
        // The message topic is for types 2 and 9 and for the master device.
        if(PubVariable.deviceLoginResult.Type.equals(Device_CPGL) || PubVariable.deviceLoginResult.Type.equals(Device_HZMF) || PubVariable.deviceLoginResult.IsMaster.equals("1")){
            msgTopic = "/msg/"+PubVariable.deviceLoginResult.Current.ID;
            Message message = new Message();
            message.what = SubScript;
            message.obj = msgTopic;
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void getMqttMsg(String topic,String msg) {
        System.out.println("---getMqtt topic:"+topic);
        System.out.println("---getMqtt   msg:"+msg);
        // Any topic containing "/device/" tells the open registration dialog (handler message 1)
        // that something changed for this device.
        if(topic.indexOf("/device/")>=0){
            if(ScanRegDeviceActivity.showIng){
                ScanRegDeviceActivity.INSTANCE.mHandler.sendEmptyMessage(1);
            }
        }else if(topic.equals(printTopic)){
            if(printTask != null){
                PrintGroup printGroup = JSON.parseObject(msg,PrintGroup.class);
                printTask.inItem(printGroup);
            }
        }else if(topic.equals(summaryTopic)){
            if(printTask != null){
                PrintGroup summaryGroup = JSON.parseObject(msg,PrintGroup.class);
                printTask.inSummaryItem(summaryGroup);
            }
        }else if(topic.equals(transferTopic)){
            if(printTask != null){
                TransferGroup transferGroup = JSON.parseObject(msg,TransferGroup.class);
                printTask.inTransferItem(transferGroup);
            }
        }else if(topic.equals(settleTopic)){
            if(settleTask!=null){
                SettleGroup settleGroup = JSON.parseObject(msg,SettleGroup.class);
                // Bill "0" or "1" queues a settlement, "2" a recharge and "3" a ticket, each
                // re-parsed from the same JSON into its own class; a null Bill or any other value
                // is ignored.
                if(settleGroup.Bill == null) return;
                if(settleGroup.Bill.equals("0") || settleGroup.Bill.equals("1")){
                    settleTask.inItem(settleGroup);
                }else if(settleGroup.Bill.equals("2")){
                    RechargeGroup rechargeGroup = JSON.parseObject(msg,RechargeGroup.class);
                    settleTask.inRechargeItem(rechargeGroup);
                }else if(settleGroup.Bill.equals("3")){
                    TaiPiaoGroup taiPiaoGroup = JSON.parseObject(msg,TaiPiaoGroup.class);
                    settleTask.inTaiPiaoItem(taiPiaoGroup);
                }
            }
        }else if(topic.equals(loginTopic) || topic.equals(roomTopic)){
            if(deviceType.equals(Device_ZKSY) || deviceType.equals(Device_DTDD) || deviceType.equals(Device_CPGL)) {
                AndroidCallJsObject obj = new AndroidCallJsObject();
                obj.method = "mqtt";
                JSONObject json = new JSONObject();
                json.put("topic",topic);
                json.put("msg",msg);
                obj.androidParams = json.toString();
                mHandler.sendMessage(mHandler.obtainMessage(ANDROIDCALLJS,obj));
            }
        }else if(topic.equals(msgTopic)){
            // Flag "6" is a meal check: only the type-2 device whose MAC matches speaks and prints
            // it. Flag "7" is a payment reminder: only the matching type-9 device alerts the page,
            // queues the record and speaks it. Flags "13" and "14" are handled by the master
            // device. Any other flag is passed to the page for types 1, 4 and 2.
            MsgGroup msgGroup = JSON.parseObject(msg,MsgGroup.class);
            if(msgGroup.Flag.equals("6")){//就餐
                if(msgGroup.Mac.equals(PubVariable.deviceMac) && deviceType.equals(Device_CPGL)) {
                    tts.speak(msgGroup.MsgID);
                    if (printTask != null) {
                        if(!msgGroup.YGJC_ID.equals("")){
                            JiuCanGroup jiuCanGroup = new JiuCanGroup();
                            jiuCanGroup.YGJC_ID = msgGroup.YGJC_ID;
                            jiuCanGroup.M_ID = msgGroup.M_ID;
                            printTask.inJiuCanItem(jiuCanGroup);
                        }
                    }
                }
            }else if(msgGroup.Flag.equals("7")){//提醒会员付款
                if(msgGroup.Mac.equals(PubVariable.deviceMac) && deviceType.equals(Device_HZMF)) {
                    AndroidCallJsObject obj = new AndroidCallJsObject();
                    obj.method = "makeuppay";
                    JSONObject json = new JSONObject();
                    json.put("p1","p1");
                    obj.androidParams = json.toString();
                    mHandler.sendMessage(mHandler.obtainMessage(ANDROIDCALLJS,obj));
                    if(!msgGroup.MRXY_ID.equals("")){
                        MakeupGroup makeupGroup = new MakeupGroup();
                        makeupGroup.MRXY_ID = msgGroup.MRXY_ID;
                        makeupGroup.M_ID = msgGroup.M_ID;
                        settleTask.inMakeupItem(makeupGroup);
                    }
                    tts.speak(msgGroup.MsgID);
                }
            }else if(msgGroup.Flag.equals("13")){//房间字幕
                if(PubVariable.deviceLoginResult.IsMaster.equals("1")) {
                    // The raw message JSON is sent on as the room caption body.
                    sendRoomCaption(msg);
                }
            }else if(msgGroup.Flag.equals("14")){//收银退单
                if(PubVariable.deviceLoginResult.IsMaster.equals("1")) {
                    // Builds a refund group with Flag "1" from the message and prints it through
                    // the same path the page uses.
                    ShouYinTuiDanGroup shouYinTuiDanGroup = new ShouYinTuiDanGroup();
                    shouYinTuiDanGroup.MT_ID = msgGroup.MT_ID;
                    shouYinTuiDanGroup.Flag = "1";
                    shouYinTuiDanGroup.GroupIDList = msgGroup.GroupID;
                    printShouYinTuiDan(JSON.toJSONString(shouYinTuiDanGroup));
                }
            }else if(deviceType.equals(Device_ZKSY) || deviceType.equals(Device_DTDD)|| deviceType.equals(Device_CPGL)) {
                AndroidCallJsObject obj = new AndroidCallJsObject();
                obj.method = "mqtt";
                JSONObject json = new JSONObject();
                json.put("topic",topic);
                json.put("msg",msg);
                obj.androidParams = json.toString();
                mHandler.sendMessage(mHandler.obtainMessage(ANDROIDCALLJS,obj));
            }
        }else if(topic.equals(dianGeTopic)){
            if(settleTask!=null){
                OpenGroup openGroup = JSON.parseObject(msg,OpenGroup.class);
                settleTask.inOpenItem(openGroup);
            }
        }
    }

    /**
     * Acts on a login result: it binds MQTT and starts a new UDP server on every call, then err
     * "1" shows a fatal alert, err "2" opens device registration and any other err proceeds with
     * the device type. It is reached from deviceLogin, from a cancelled or failed update and after
     * the update check.
     */
    private void processDeviceLogin(DeviceLoginResult result){
        bindMqttService();
        udpServer = new UdpServer();
        udpServer.start();

        switch(result.err){
            case "1"://错误
                Tools.alertExitApp(this,result.msg);
                gifDrawable.stop();
                break;
            case "2":
                showScanRegDevice();
                break;

            default:
                deviceType = result.Type;
                getSysParams();
                // Pinging starts only for a registered type; an empty type goes to registration
                // below without pinging.
                if(deviceType.equals("") == false){
                    mHandler.sendEmptyMessage(SendPingCmd);
                }
                // Uses the server time when it is positive and the device clock otherwise; loadUrl
                // announces this time over UDP together with the venue.
                if(PubVariable.deviceLoginResult.ServerTime>0){
                    PubVariable.deviceLoginTime = PubVariable.deviceLoginResult.ServerTime;
                }else{
                    PubVariable.deviceLoginTime = System.currentTimeMillis();
                }
                // An empty type goes to registration; types 1, 2 and 4 load the login page with
                // their type code; type 9 first asks the server for its page URL; any other value
                // asks the user to pick a type.
                switch(deviceType){
                    case "":
                        showScanRegDevice();
                        break;
                    case Device_ZKSY:
                        loadUrl("https://login.cashier.example?type=ZKSY");
                        break;
                    case Device_CPGL:
                        loadUrl("https://login.cashier.example?type=CPGL");
                        break;
                    case Device_DTDD://大厅点单
                        loadUrl("https://login.cashier.example?type=DTDD");
                        break;
                    case Device_HZMF://化妆美发
                        getMRXY_redirect();
                        break;
                    default:
                        showUpdateDeviceType();
                        break;
                }
                break;
        }
    }

    /**
     * Asks the server for the page address of entry "MRXY" for this venue. On err "0" it loads
     * that URL with the MAC and IP appended as query parameters; otherwise it exits with the
     * server's message.
     */
    private void getMRXY_redirect(){
        RedirectParam redirectParam = new RedirectParam();
        redirectParam.CS_ID = PubVariable.deviceLoginResult.Current.ID;
        redirectParam.SPD_ID = "MRXY";
        Api.INSTANCE.redirect(new Api.RedirectListener() {
            @Override
            public void onResult(RedirectResult result) {
                if(result.err.equals("0")){
                    String url = result.Url + "?Mac=" + PubVariable.deviceMac + "&IP=" + PubVariable.deviceIp;
                    loadUrl(url);
                }else{
                    Tools.alertExitApp(MainActivity.this,result.msg);
                }
            }
        },JSON.toJSONString(redirectParam));
    }

    /**
     * Starts or restarts the login chain. It records the app version for the API and the page,
     * resolves the MAC (required) and IP, then logs in. It is called at start, after registration
     * or type selection, and after createDevice succeeds while the registration dialog is closed.
     */
    private void deviceLogin(){
        try {
            PackageInfo pkgVer = getPackageManager().getPackageInfo(getPackageName(), 0);
            Api.clientVer = pkgVer.versionName;
            PubVariable.softVer = pkgVer.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        //处理Mac
        if(PubVariable.deviceMac.equals("")) {
            PubVariable.deviceMac = Mac.getMac();
            if (PubVariable.deviceMac.equals("")) {
                Tools.alertExitApp(this,"未获取到设备Mac地址!");
                gifDrawable.stop();
                return;
            }
        }
        //处理IP
        if(PubVariable.deviceIp.equals("")){
            PubVariable.deviceIp = IP.getLocalIpAddress();
        }
        System.out.println("---Device Mac:"+PubVariable.deviceMac);
        System.out.println("---Device IP:"+PubVariable.deviceIp);

        DeviceLoginParam deviceLoginParam = new DeviceLoginParam();
        deviceLoginParam.Mac = PubVariable.deviceMac;
        deviceLoginParam.IP = PubVariable.deviceIp;

        Api.INSTANCE.deviceLogin(new Api.DeviceLoginListener() {
            @Override
            public void onResult(DeviceLoginResult result) {
                PubVariable.deviceLoginResult = result;
                Api.token = PubVariable.deviceLoginResult.Token;
                // A result without a venue ID skips the update check and goes straight to
                // processDeviceLogin, which then handles its err code.
                if(PubVariable.deviceLoginResult.Current==null || PubVariable.deviceLoginResult.Current.ID==null || PubVariable.deviceLoginResult.Current.ID.equals("")){
                    processDeviceLogin(PubVariable.deviceLoginResult);
                }else{
                    RedirectParam redirectParam = new RedirectParam();
                    redirectParam.CS_ID = PubVariable.deviceLoginResult.Current.ID;
                    redirectParam.SPD_ID = "ZY_APK";
                    Api.INSTANCE.redirect(new Api.RedirectListener() {
                        @Override
                        public void onResult(RedirectResult result) {
                            // The redirect reply supplies the MQTT host (used only when non-empty,
                            // and set before bindMqttService runs) and the latest app version, URL
                            // and MD5.
                            PubVariable.redirectResult = result;
                            if(!PubVariable.redirectResult.MQTT_Host.equals("")){
                                MQTTService.MQTT_Host = PubVariable.redirectResult.MQTT_Host;
                            }
                            try {
                                PackageInfo pkg = getPackageManager().getPackageInfo(getPackageName(), 0);
                                System.out.println("---versionName:"+pkg.versionName);
                                // Both versions are parsed as integers, so a non-numeric version
                                // name throws and the catch below continues the login. For
                                // example, a local "12" and a server "13" open the download
                                // prompt; because the check is inequality, a server "11" would
                                // open it too.
                                Integer curVer = Integer.valueOf(pkg.versionName);
                                if(PubVariable.redirectResult.Ver!=null && PubVariable.redirectResult.Ver.equals("")==false && PubVariable.redirectResult.Url!=null && PubVariable.redirectResult.Url.equals("")==false) {
                                    Integer newVer = Integer.valueOf(PubVariable.redirectResult.Ver);
                                    String md5 = "";
                                    if(PubVariable.redirectResult.MD5!=null && PubVariable.redirectResult.MD5.equals("")==false){
                                        md5 = PubVariable.redirectResult.MD5;
                                    }
                                    if (!curVer.equals(newVer)) {//需要更新
                                        showDownTips(curVer,newVer,PubVariable.redirectResult.Url,md5,PubVariable.redirectResult.Note);
                                    } else {
                                        processDeviceLogin(PubVariable.deviceLoginResult);
                                    }
                                }else{
                                    processDeviceLogin(PubVariable.deviceLoginResult);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                processDeviceLogin(PubVariable.deviceLoginResult);
                            }
                        }
                    },JSON.toJSONString(redirectParam));
                }
            }
        },JSON.toJSONString(deviceLoginParam));
    }

    /**
     * Shows the web page: it starts announcing the venue over UDP (type 1) with a 30-second
     * CheckCsFinish, creates the speech engine once, hides the loading view and builds the web
     * view with this activity exposed to JavaScript as "android".
     */
    private void loadUrl(String url){
        if(udpServer!=null){
            udpServer.changSuoMsg.csname = PubVariable.deviceLoginResult.Current.Name;
            udpServer.changSuoMsg.time = PubVariable.deviceLoginTime;
            udpServer.changSuoMsg.csid = PubVariable.deviceLoginResult.Current.ID;
            udpServer.checkFinish = false;
            mHandler.sendMessage(mHandler.obtainMessage(SendBroadCast,1));
            mHandler.sendEmptyMessageDelayed(CheckCsFinish,30*1000);
        }

        if(tts == null){
            tts = new TTS();
        }

        loading.setVisibility(View.GONE);
        if (gifDrawable != null) {//隐藏Gif动画
            gifDrawable.stop();
        }

        // "&ver=" plus a random UUID is appended, so the URL passed in must already contain a
        // query string; each load gets a distinct address.
        mAgentWeb = AgentWeb.with(this)//传入Activity
                .setAgentWebParent(this.findViewById(R.id.layoutAgentWeb), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))//传入AgentWeb 的父控件 ，如果父控件为 RelativeLayout ， 那么第二参数需要传入 RelativeLayout.LayoutParams
                .closeIndicator()
                .addJavascriptInterface("android",this)
                .createAgentWeb()//创建AgentWeb
                .ready()//设置 WebSettings
                .go(url+"&ver="+UUID.randomUUID().toString());
        // Downloads started by the page are turned into a JavaScript snippet by
        // getBase64StringFromBlobUrl, which returns blob contents through getBase64FromBlobData.
        mAgentWeb.getWebCreator().getWebView().setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                mAgentWeb.getWebCreator().getWebView().loadUrl(getBase64StringFromBlobUrl(url));
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        switch(requestCode){
            case REQ_PERM_CAMERA_scanQrCode:
                if (Utils.verifyPermissions(grantResults)) {//用户授权，编写申请权限成功后的代码
                    mHandler.sendEmptyMessageDelayed(ConfirmScanQrCode,300);
                }
                break;
        }
    }

    /**
     * Set in onCreate from the package manager's camera feature flag and reported to the page by
     * hasCamera.
     */
    private boolean bHasCamera = false;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            switch (requestCode){
                case RequestCode_RegDeviceActivity:
                case RequestCode_SelectDeviceTypeActivity:
                    deviceLogin();
                    break;
                case RequestCode_DownTipsActivity:
                    // "ok" starts the download with the URL and MD5 the dialog returns; "cancel"
                    // skips the update and continues the login.
                    if(bundle.getString("down").equals("ok")){
                        String downUrl = bundle.getString("downUrl");
                        String md5 = bundle.getString("md5");
                        showDownProgress(downUrl,md5);
                    }else if(bundle.getString("down").equals("cancel")){
                        processDeviceLogin(PubVariable.deviceLoginResult);
                    }
                    break;
                case RequestCode_DownProgressActivity:
                    if(bundle.getString("down").equals("finish")){
                        String md5 = bundle.getString("md5");
                        String path = bundle.getString("path");
                        File apkFile = new File(path);
                        String fileMd5 = Utils.getFileMD5(apkFile);
                        System.out.println("---downfileMd5:" + fileMd5);
                        // An empty expected MD5 skips the check. Otherwise any mismatch with the
                        // downloaded file's MD5 shows an exit alert instead of installing.
                        if(md5.equals("")==false && md5.equals(fileMd5)==false) {
                            Tools.alertExitApp(MainActivity.this,"下载失败:下载文件的md5值<" + fileMd5 + "与配置项<" + md5 + ">不一致!");
                            break;
                        }
                        DownloadApkService.installApk(x.app(), apkFile);
                    }else if(bundle.getString("down").equals("fail")){
                        Tools.alertError(MainActivity.this,"下载失败:"+bundle.getString("msg"));
                        processDeviceLogin(PubVariable.deviceLoginResult);
                    }
                    break;
                case REQ_QR_CODE:
                    // The scan result is sent to the page through the handler, using the type
                    // remembered by scanQrCode as the method name.
                    String scanResult = bundle.getString("result");
                    //处理扫描结果
                    AndroidCallJs2ScanQrCode androidCallJs2ScanQrCode = new AndroidCallJs2ScanQrCode();
                    androidCallJs2ScanQrCode.scanType = scanType;
                    androidCallJs2ScanQrCode.method = scanType;
                    androidCallJs2ScanQrCode.scanResult = scanResult;
                    mHandler.sendMessage(mHandler.obtainMessage(AndroidCallJs_ScanQrCode,androidCallJs2ScanQrCode));
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * On Android 6.0 and later, requests write access to external storage when it is not granted.
     * The request does not block, so callers continue at once, and onRequestPermissionsResult has
     * no branch for code 101.
     */
    private void permissionDownLoad(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int REQUEST_CODE_CONTACT = 101;
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            for (String str : permissions) {
                if (this.checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                    this.requestPermissions(permissions, REQUEST_CODE_CONTACT);
                }
            }
        }
    }
    /**
     * Asks for storage access, then shows the update prompt with both versions, download URL, MD5
     * and release note, unless the prompt is already showing.
     */
    private void showDownTips(Integer curVer,Integer newVer,String downUrl,String md5,String note){
        permissionDownLoad();
        if(DownTipsActivity.showIng) return;
        Intent intent = new Intent(MainActivity.this, DownTipsActivity.class);
        intent.putExtra("curVer",curVer);
        intent.putExtra("newVer",newVer);
        intent.putExtra("downUrl",downUrl);
        intent.putExtra("md5",md5);
        intent.putExtra("note",note);
        startActivityForResult(intent,RequestCode_DownTipsActivity);
    }

    /**
     * Opens the download progress dialog unless it is already showing; its result returns as
     * RequestCode_DownProgressActivity.
     */
    private void showDownProgress(String downUrl,String md5){
        if(DownProgressActivity.showIng) return;
        Intent intent = new Intent(MainActivity.this, DownProgressActivity.class);
        intent.putExtra("downUrl",downUrl);
        intent.putExtra("md5",md5);
        startActivityForResult(intent,RequestCode_DownProgressActivity);
    }

    /**
     * Registers this MAC and IP under the venue ID from a UDP message, with Flag "0". On success
     * the open registration dialog receives message 2, or the login restarts if no dialog is open;
     * a failure shows the server message.
     */
    private void createDevice(final UdpMessage udpMessage){
        CreateDeviceParam createDeviceParam = new CreateDeviceParam();
        createDeviceParam.Flag = "0";
        createDeviceParam.CS_ID = udpMessage.csid;
        createDeviceParam.Mac = PubVariable.deviceMac;
        createDeviceParam.IP = PubVariable.deviceIp;

        Api.INSTANCE.createDevice(new Api.CreateDeviceListener() {
            @Override
            public void onResult(CreateDeviceResult result) {
                if(result.err.equals("0")){
                    if(ScanRegDeviceActivity.showIng){
                        ScanRegDeviceActivity.INSTANCE.mHandler.sendEmptyMessage(2);
                    }else{
                        deviceLogin();
                    }
                }else{
                    Tools.alertError(MainActivity.this,result.msg);
                }
            }
        },JSON.toJSONString(createDeviceParam));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
        setContentView(R.layout.activity_main);
        INSTANCE = this;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        System.out.println("---分辨率:"+dm.widthPixels+"*"+dm.heightPixels);

        String BRAND = Build.BRAND.toUpperCase();
        System.out.println("---BRAND:"+BRAND);
        // Brands containing "GENERIC" skip the network check, so the app can start on such builds
        // without a connection.
        if(BRAND.contains("GENERIC") == false){
            if(!NetUtil.isNetworkConnected()) {
                Tools.alertExitApp(MainActivity.this, "网络未连接，无法使用!");
                return;
            }
        }

        loading = findViewById(R.id.loading);
        GifImageView gif = findViewById(R.id.gif);
        gifDrawable = (GifDrawable) gif.getDrawable();
        // Limits the loading animation to 100 loops.
        gifDrawable.setLoopCount(100);

        // The connectivity receiver is registered in code only on Android 7.0 and later; ExitApp
        // and onDestroy unregister it only when this field is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            netWorkChangReceiver = new NetWorkChangReceiver();
            registerReceiver(netWorkChangReceiver, filter);
        }

        try{
            if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)){
                bHasCamera = true;
            }
        }catch (Exception e){

        }

        deviceLogin();
    }

    /**
     * Stops the UDP server, unbinds MQTT and unregisters the receiver when each is still present;
     * print tasks, printer and speech are released only by ExitApp.
     */
    @Override
    protected void onDestroy() {
        if(udpServer != null){
            udpServer.isFinish = true;
        }
        if(serviceConnection != null){
            unbindService(serviceConnection);
            serviceConnection = null;
        }
        if(netWorkChangReceiver!=null){
            unregisterReceiver(netWorkChangReceiver);
            netWorkChangReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * Key codes collected from a barcode scanner acting as a keyboard; keyDownTime is the time of
     * the last buffered key, or 0 after an Enter has been handled.
     */
    ArrayList<Integer> scannedCodes = new ArrayList<>();
    private long keyDownTime = 0;
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            long curKeyDownTime = System.currentTimeMillis();
            long timeInterval = curKeyDownTime - keyDownTime;
            if(keyDownTime > 0 && timeInterval > 50){//没有扫码，直接编辑的行为
                scannedCodes.clear();
                keyDownTime = curKeyDownTime;
                scannedCodes.add(keyCode);
            }
            else if (keyCode != KeyEvent.KEYCODE_ENTER) {
                keyDownTime = curKeyDownTime;
                scannedCodes.add(keyCode);
            } else {
                keyDownTime = 0;
                handleKeyCodes();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Turns the buffered key codes into text, treating a key that directly follows left Shift as
     * shifted, clears the buffer and sends the text either to meal QR decoding or to the page.
     */
    private void handleKeyCodes() {
        String serialNo = "";

        boolean shift = false;

        for (int keyCode : scannedCodes) {
            serialNo = serialNo + Utils.keyCodeToChar(keyCode,shift);
            shift = keyCode == KeyEvent.KEYCODE_SHIFT_LEFT;
        }
        scannedCodes.clear();

        int len = serialNo.length();
        if(len > 0){
            // Pads with leading zeros to at least 10 characters: "12345" becomes "0000012345",
            // while 10 or more characters stay unchanged. Because of this, substring(0,4) below
            // always has 4 characters to read.
            for(int i=0;i<10-len;i++){
                serialNo = "0"+serialNo;
            }
            // On type 2 devices a code starting with "http" is a meal QR and goes to decodeQr; all
            // other codes go to the page as method "scan" with serialNo.
            if(serialNo.substring(0,4).equals("http") && PubVariable.deviceLoginResult.Type.equals(Device_CPGL)){//就餐二维码
                decodeQr(serialNo);
            }else{
                AndroidCallJsObject obj = new AndroidCallJsObject();
                obj.method = "scan";
                JSONObject json = new JSONObject();
                json.put("serialNo",serialNo);
                obj.androidParams = json.toString();
                mHandler.sendMessage(mHandler.obtainMessage(ANDROIDCALLJS,obj));
            }
        }
    }

    /**
     * Prints a JSON content array on the configured printer and reports the outcome as a
     * PRINT_RESULT message that carries the original groups and the confirm API path. Mode 1
     * prints on a new thread, so network delays do not block the caller. Mode 0 prints
     * synchronously on the calling thread, which is the main thread when it comes from
     * HANDLE_PRINT.
     */
    public void handlePrint(HandlePrintParams handlePrintParams){
        switch(handlePrintParams.printer.Mode){
            case 1://网络
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        PrintResult obj = new PrintResult();
                        obj.printMode = handlePrintParams.printer.Mode;
                        obj.printIp = handlePrintParams.printer.IP;
                        obj.printCallApi = handlePrintParams.callApi;
                        obj.printGroup = handlePrintParams.printGroup;
                        obj.transferGroup = handlePrintParams.transferGroup;
                        obj.jiuCanGroup = handlePrintParams.jiuCanGroup;
                        obj.settleGroup = handlePrintParams.settleGroup;
                        obj.rechargeGroup = handlePrintParams.rechargeGroup;
                        obj.taiPiaoGroup = handlePrintParams.taiPiaoGroup;
                        obj.makeupGroup = handlePrintParams.makeupGroup;
                        try {
                            PrintTools.netPrint(handlePrintParams.printer.IP, handlePrintParams.printer.Port, handlePrintParams.printContent);
                            obj.printState = 0;
                            mHandler.sendMessage(mHandler.obtainMessage(PRINT_RESULT,obj));
                        }catch (NullPointerException e){
                            obj.printState = 2;
                            mHandler.sendMessage(mHandler.obtainMessage(PRINT_RESULT,obj));
                        }catch (Exception e) {
                            obj.printState = 1;
                            mHandler.sendMessage(mHandler.obtainMessage(PRINT_RESULT,obj));
                        }
                    }
                }).start();
                break;

            case 0://USB
                PrintResult obj = new PrintResult();
                obj.printMode = handlePrintParams.printer.Mode;
                obj.printCallApi = handlePrintParams.callApi;
                obj.printGroup = handlePrintParams.printGroup;
                obj.transferGroup = handlePrintParams.transferGroup;
                obj.jiuCanGroup = handlePrintParams.jiuCanGroup;
                obj.settleGroup = handlePrintParams.settleGroup;
                obj.rechargeGroup = handlePrintParams.rechargeGroup;
                obj.taiPiaoGroup = handlePrintParams.taiPiaoGroup;
                obj.makeupGroup = handlePrintParams.makeupGroup;
                try {
                    PrintTools.usbPrint(handlePrintParams.printContent);
                    obj.printState = 0;
                    mHandler.sendMessage(mHandler.obtainMessage(PRINT_RESULT,obj));
                }catch (NullPointerException e){
                    obj.printState = 2;
                    mHandler.sendMessage(mHandler.obtainMessage(PRINT_RESULT,obj));
                    // Re-initialises the USB printer after a state-2 failure, so a reconnected
                    // printer can be found for the next job.
                    initUsbPrinter();
                }catch (Exception e) {
                    obj.printState = 1;
                    mHandler.sendMessage(mHandler.obtainMessage(PRINT_RESULT,obj));
                }
                break;

            default:
                // A mode other than 0 or 1 prints nothing and tells the page the printer state is
                // -1.
                mHandler.sendMessage(mHandler.obtainMessage(PrinterStateChange,-1));
                break;
        }
    }


    /**
     * Obtains the printer singleton and initialises it with this activity as context; startTask
     * calls it for mode 0, and handlePrint calls it after a USB failure.
     */
    public void initUsbPrinter(){
        USBPrinter.getInstance();
        USBPrinter.initPrinter(this);
    }

    // Builds JS that downloads a blob URL and hands it back as base64
    public static String getBase64StringFromBlobUrl(String blobUrl) {
        // For a blob URL, the returned JavaScript fetches the blob, reads it as a data URL and
        // passes it to window.android, the interface name set in loadUrl. Any other URL yields a
        // script that only logs a message.
        if(blobUrl.startsWith("blob")){
            return "javascript: var xhr = new XMLHttpRequest();" +
                    "xhr.open('GET', '"+ blobUrl +"', true);" +
                    "xhr.setRequestHeader('Content-type','application/msexcel');" +
                    "xhr.responseType = 'blob';" +
                    "xhr.onload = function(e) {" +
                    "    if (this.status == 200) {" +
                    "        var blobXlsx = this.response;" +
                    "        var reader = new FileReader();" +
                    "        reader.readAsDataURL(blobXlsx);" +
                    "        reader.onloadend = function() {" +
                    "            base64data = reader.result;" +
                    "            window.android.getBase64FromBlobData(base64data);" +
                    "        }" +
                    "    }" +
                    "};" +
                    "xhr.send();";
        }
        return "javascript: console.log('It is not a Blob URL');";
    }

    /**
     * Saves base64 data as an .xlsx file on USB storage named by the current time, such as
     * "<time>_.xlsx". It shows a toast when no USB path is found, after a successful write, or
     * with the exception message.
     */
    private void convertBase64StringToXlsxAndStoreIt(final String base64Xlsx) {
        permissionDownLoad();
        String  usbPath = Utils.getUsbStoragePath(this);
        if(usbPath.equals("")){
            Toast.makeText(MainActivity.this, "请先插入U盘!", Toast.LENGTH_LONG).show();
            return;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH时mm分ss秒");
        String currentDateTime = sdf.format(new Date());
        String usbFilename = currentDateTime + "_.xlsx";
        File saveDir = new File(usbPath+File.separator);
        final File saveFile = new File(saveDir.getPath(), usbFilename);

        // Only this exact data-URL prefix is removed; other prefixes stay in the string that is
        // passed to the Base64 decoder.
        final String xlsxData = base64Xlsx.replaceFirst("^data:application/octet-stream;base64,", "");

        final byte[] sumData = Base64.decode(xlsxData, Base64.DEFAULT);
        try (OutputStream output = new FileOutputStream(saveFile)) {
            BufferedOutputStream bufferedOutput = new BufferedOutputStream(output);
            bufferedOutput.write(sumData);
            bufferedOutput.close();
            Toast.makeText(MainActivity.this, "文件已下载到U盘:"+usbFilename, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void getBase64FromBlobData(String base64Data) {
        convertBase64StringToXlsxAndStoreIt(base64Data);
    }

    @JavascriptInterface
    public String androidSkin(){
        return "1";
    }

    @JavascriptInterface
    public String getMac(){
        return PubVariable.deviceMac;
    }

    @JavascriptInterface
    public void setLoginUserName(String loginUserName){
        PubVariable.loginUserName = loginUserName;
    }

    @JavascriptInterface
    public String getVer(){
        return PubVariable.softVer;
    }

    @JavascriptInterface
    public String skinMqtt(final String topic){
        if(topic != null && !topic.equals("")){
            loginTopic = topic;
            Message messageLogin = new Message();
            messageLogin.what = SubScript;
            messageLogin.obj = loginTopic;
            mHandler.sendMessage(messageLogin);
        }
        return "1";
    }

    @JavascriptInterface
    public String getCSID(){
        return PubVariable.deviceLoginResult.Current.ID;
    }

    @JavascriptInterface
    public String getCSName(){
        return PubVariable.deviceLoginResult.Current.Name;
    }

    @JavascriptInterface
    public String getPosJiTuiChuMiMa(){
        return PubVariable.sPosJiTuiChuMiMa;
    }

    @JavascriptInterface
    public String getDaTingDianDanGuanJiMiMa(){
        return PubVariable.sDaTingDianDanGuanJiMiMa;
    }

    @JavascriptInterface
    public String getRootColor(){
        return PubVariable.deviceLoginResult.Current.UI.UIS_SYCP_Set;
    }

    @JavascriptInterface
    public String getUIS_LogoURL(){
        return PubVariable.deviceLoginResult.Current.UI.UIS_LogoURL;
    }

    @JavascriptInterface
    public int getNetWorkState(){
        return NetUtil.isNetworkAvailable();
    }

    @JavascriptInterface
    public String getDianGeFuWuQiIP(){
        return PubVariable.sDianGeFuWuQiIP;
    }

    @JavascriptInterface
    public void exitApp(){
        mHandler.sendEmptyMessage(ExitApp);
    }

    @JavascriptInterface
    public String getIsMaster(){
        return PubVariable.deviceLoginResult.IsMaster;
    }

    @JavascriptInterface
    public void print(String sJsonArray){
        JSONArray content = (JSONArray) JSONArray.parse(sJsonArray);
        LoginPrint printer = PubVariable.deviceLoginResult.Print;
        HandlePrintParams handlePrintParams = new HandlePrintParams();
        handlePrintParams.printer = printer;
        handlePrintParams.printContent = content;
        mHandler.sendMessage(mHandler.obtainMessage(HANDLE_PRINT,handlePrintParams));
    }

    @JavascriptInterface
    public void printChuPinDan(String sPrintGroup){
        JSONObject obj = JSONObject.parseObject(sPrintGroup);
        PrintGroup printGroup = JSONObject.toJavaObject(obj, PrintGroup.class);
        if(printTask != null){
            printTask.getItemPrintMsg(printGroup);
        }
    }

    @JavascriptInterface
    public void printSettle(String sSettleGroup){
        JSONObject obj = JSONObject.parseObject(sSettleGroup);
        SettleGroup settleGroup = JSONObject.toJavaObject(obj, SettleGroup.class);
        if(settleTask != null){
            settleTask.getItemPrintMsg(settleGroup);
        }
    }

    @JavascriptInterface
    public void printShouYinZhuanFangDan(String sShouYinZhuanFangGroup){
        JSONObject obj = JSONObject.parseObject(sShouYinZhuanFangGroup);
        ShouYinZhuanFangGroup shouYinZhuanFangGroup = JSONObject.toJavaObject(obj, ShouYinZhuanFangGroup.class);
        if(settleTask != null){
            settleTask.getShouYinZhuanFangPrintMsg(shouYinZhuanFangGroup);
        }
    }

    @JavascriptInterface
    public void printVipRecharge(String sRechargeGroup){
        JSONObject obj = JSONObject.parseObject(sRechargeGroup);
        RechargeGroup rechargeGroup = JSONObject.toJavaObject(obj, RechargeGroup.class);
        if(settleTask != null){
            settleTask.getRechargeItemPrintMsg(rechargeGroup);
        }
    }

    @JavascriptInterface
    public void printTaiPiao(String sTaiPiaoGroup){
        JSONObject obj = JSONObject.parseObject(sTaiPiaoGroup);
        TaiPiaoGroup taiPiaoGroup = JSONObject.toJavaObject(obj, TaiPiaoGroup.class);
        if(settleTask != null){
            settleTask.getTaiPiaoItemPrintMsg(taiPiaoGroup);
        }
    }

    @JavascriptInterface
    public void printMakeup(String sMakeupGroup){
        JSONObject obj = JSONObject.parseObject(sMakeupGroup);
        MakeupGroup makeupGroup = JSONObject.toJavaObject(obj, MakeupGroup.class);
        if(settleTask != null){
            settleTask.getMakeupItemPrintMsg(makeupGroup);
        }
    }

    @JavascriptInterface
    public void printCredit(String sCreditGroup){
        JSONObject obj = JSONObject.parseObject(sCreditGroup);
        CreditGroup creditGroup = JSONObject.toJavaObject(obj, CreditGroup.class);
        if(settleTask != null){
            settleTask.getCreditMsg(creditGroup);
        }
    }

    @JavascriptInterface
    public void printShouYinTuiDan(String sShouYinTuiDanGroup){
        JSONObject obj = JSONObject.parseObject(sShouYinTuiDanGroup);
        ShouYinTuiDanGroup shouYinTuiDanGroup = JSONObject.toJavaObject(obj, ShouYinTuiDanGroup.class);
        if(settleTask != null){
            settleTask.getShouYinTuiDanMsg(shouYinTuiDanGroup);
        }
    }

    @JavascriptInterface
    public void sendRoomCaption(final String sRoomCaptionGroup) {
        String apiName = "/room/caption";
        if(PubVariable.bNewErp){
            apiName = "/erp/caption";
        }

        final String apiParam = String.format("appid=%s&stime=%d",PubVariable.appid,System.currentTimeMillis()/1000);
        Api.INSTANCE.requestBoYun(String.format("%s?%s&sign=%s",apiName,apiParam, Utils.StrtoMd5(apiParam+PubVariable.appkey)),sRoomCaptionGroup,new Api.BoYunCmdListener() {
            @Override
            public void onResult(BoYunCmdResult result) {

            }
        });
    }

    @JavascriptInterface
    public String getShuaKaPrint(){
        return PubVariable.shuaKaPrint?"1":"0";
    }

    @JavascriptInterface
    public void getNoPrintList(String diff){
        if(printTask != null){
            printTask.getNoPrintList(Integer.parseInt(diff)>0);
        }
    }

    @JavascriptInterface
    public void shuaKaPrint(String id,String detail){
        if(printTask != null){
            printTask.shuaKaPrint(id,detail);
        }
    }

    @JavascriptInterface
    public void huaDanPrint(String msg){
        if(printTask != null){
            PrintGroup printGroup = JSON.parseObject(msg,PrintGroup.class);
            printTask.inItem(printGroup);
        }
    }

    @JavascriptInterface
    public void httpRequest(String sHttpGroup){
        JSONObject obj = JSONObject.parseObject(sHttpGroup);
        HttpGroup httpGroup = JSONObject.toJavaObject(obj, HttpGroup.class);
        Api.INSTANCE.httpRequest(new Api.HttpRequestListener(){

            @Override
            public void onResult(String result) {
                System.out.println(result);
            }
        },httpGroup.url,httpGroup.body);
    }

    @JavascriptInterface
    public String hasCamera(){
        return bHasCamera ? "1" : "";
    }

    @JavascriptInterface
    public void scanQrCode(String type){
        scanType = type;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {//没有授权，编写申请权限代码
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    REQ_PERM_CAMERA_scanQrCode);
        } else {//用户授权，编写申请权限成功后的代码
            confirmScanQrCode();
        }
    }

    /**
     * Opens the QR capture screen; its result comes back in onActivityResult as REQ_QR_CODE.
     */
    private void confirmScanQrCode(){
        Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
        startActivityForResult(intent, REQ_QR_CODE);
    }
}
