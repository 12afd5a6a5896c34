package app.pelvivex.http.entity;

public class RechargeFood {
    public String Quantity = "";
    public String FD_DanWei = "";
    public String FD_Name = "";
}
