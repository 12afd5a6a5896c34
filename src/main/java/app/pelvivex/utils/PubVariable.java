package app.pelvivex.utils;

import android.graphics.Bitmap;

import app.pelvivex.http.result.DeviceLoginResult;
import app.pelvivex.http.result.RedirectResult;

// app-wide state: device, login, redirect, sys params
public class PubVariable {
    public static String deviceMac = "";
    public static String deviceIp = "";
    public static String softVer = "";
    public static String loginUserName = "";
    public static long deviceLoginTime = 0;
    public static DeviceLoginResult deviceLoginResult = new DeviceLoginResult();
    public static RedirectResult redirectResult = new RedirectResult();
    public static Bitmap bitmapScreenshot = null;
    //泊昀点歌服务端
    public static String appid = "";
    public static String appkey = "";
    public static boolean bNewErp = false;
    //续刷卡打印
    public static boolean shuaKaPrint = false;
    //系统参数
    public static int nVipRechargePrintCount = 1;
    public static int nImmePayPrintCount = 1;
    public static int nLiangFanZhuanFangDanDaYinCiShu = 1;
    public static int nTaiPiaoDaYinCiShu = 1;
    public static int nTaiPiaoDaYinCiShuLinShi = 1;
    public static int nHuaZhuangMeiFaXiaoPiaoDaYinCiShu = 1;
    public static int nYuanGongCanDaYinCiShu = 1;
    public static String sTaiPiaoDaYinJiIP = "";
    public static boolean bXiaMenShiSHouMoShi = false;
    public static boolean bZhangDanShangDaYinChangSuoMing = false;
    public static String sDianGeFuWuQiIP = "";
    public static boolean bDianGeShouKaiGuanFangKongZhi = false;
    public static String sPosJiTuiChuMiMa = "";
    public static String sDaTingDianDanGuanJiMiMa = "";
}
