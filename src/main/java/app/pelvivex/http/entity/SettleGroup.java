package app.pelvivex.http.entity;

// cashier bill job (/settle msg, page printSettle): key MT_ID + SettleID
public class SettleGroup {
    public String Bill = "";
    public String MT_ID = "";
    public String SettleID = "";
    public String YuJieDanPrintMode = "";
    public String Reprint = "";
    public String Hand = "";
}
