package app.pelvivex.http.entity;

public class CreditVip {
    public String CardNo = "";
    public String GuestName = "";
    public String F_VIPPayBenJinE = "";
    public String F_VIPPayKaZengE = "";
    public String F_VIPYuE_BenJin = "";
    public String F_VIPYuE_KaZeng = "";
}
