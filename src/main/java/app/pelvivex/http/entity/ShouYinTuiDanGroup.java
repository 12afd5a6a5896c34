package app.pelvivex.http.entity;

// cashier refund slip (page or msg Flag 14)
public class ShouYinTuiDanGroup {
    public String MT_ID = "";
    public String Flag = "";
    public String GroupIDList = "";
    public String Reprint = "";
}
