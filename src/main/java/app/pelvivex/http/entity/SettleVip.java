package app.pelvivex.http.entity;

public class SettleVip {
    public String TypeName = "";
    public String No = "";
    public String Name = "";
    public String BenJin = "";
    public String KaZeng = "";
    public String Balance = "";
    public String Deduct = "";
}
