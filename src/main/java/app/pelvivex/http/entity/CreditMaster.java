package app.pelvivex.http.entity;

public class CreditMaster {
    public String MT_Date = "";
    public String R_Name = "";
    public String MT_No = "";
    public String Amount = "";
    public String F_GuaZhangHuiShouDate = "";
    public String ClerkName = "";
}
