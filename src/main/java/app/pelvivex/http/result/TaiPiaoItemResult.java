package app.pelvivex.http.result;

// check-in ticket detail
public class TaiPiaoItemResult {
    public String err = "";
    public String msg = "";
    public String Flag = "";
    public String M_ID = "";
    public String PL_TradeNo = "";
    public String TPD_EndFlag = "";
    public String TPD_ShiChang = "";
    public String TPD_BillOrderNo = "";
    public String BM_Name = "";
    public String C_YiMing = "";
    public String C_XingMing = "";
    public String R_Name = "";
    public String MT_No = "";
    public float Amount = 0;
    public float TPD_HuaDanJinE = 0;
    public String TPD_ST_BeginTime = "";
    public String TPD_EndTime = "";
    public String InputClerk = "";
    public String TPD_DateTime = "";
}
