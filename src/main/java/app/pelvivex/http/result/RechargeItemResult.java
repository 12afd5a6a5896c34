package app.pelvivex.http.result;

import app.pelvivex.http.entity.RechargeFood;
import app.pelvivex.http.entity.RechargePay;

import java.util.ArrayList;
import java.util.List;

// member recharge slip detail: time (count card, BillOrderNo non-empty) or detail (value card)
public class RechargeItemResult {
    public String err = "";
    public String msg = "";
    public String Flag = "";
    public String VCM_CardNo = "";
    public String VCT_Name = "";
    public String VCM_GuestName = "";
    public String VCM_MobileNo = "";
    public String VCM_CK_PayMoney = "";
    public String VCM_CK_HeXiaoMoney = "";
    public String VCM_CK_PayCiShu = "";
    public String VCM_CK_HeXiaoCiShu = "";
    public String VCM_YueE_BenJin = "";
    public String VCM_YueE_KaZeng = "";
    public String VCM_YueE_JiFen = "";
    public String VCM_SaleClerkName = "";
    public String InputClerk = "";
    public String FreeTo = "";
    public String SWM_No = "";
    public Time time = new Time();
    public Detail detail = new Detail();
    public FreeCard free;
    public List<RechargeFood> freeFood = new ArrayList<>();
    public List<RechargePay> pay = new ArrayList<>();

    public static class Time {
        public String BillOrderNo = "";
        public String Recharge = "";
        public String Count = "";
        public String RoomName = "";
    }

    public static class Detail {
        public String BillOrderNo = "";
        public String Recharge = "";
        public String Free = "";
        public String RoomName = "";
    }

    // gift to the secondary card
    public static class FreeCard {
        public String No = "";
        public String Free = "";
    }
}
