package app.pelvivex.http.entity;

// member recharge slip job: key VCD_ID + VCKD_ID
public class RechargeGroup {
    public String VCD_ID = "";
    public String VCKD_ID = "";
    public String Reprint = "";
    public String Hand = "";
}
