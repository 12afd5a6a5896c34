package app.pelvivex.http.result;

import app.pelvivex.http.entity.CreditMaster;
import app.pelvivex.http.entity.CreditPay;
import app.pelvivex.http.entity.CreditVip;

import java.util.ArrayList;
import java.util.List;

// credit repayment slip detail
public class CreditItemResult {
    public String err = "";
    public String msg = "";
    public List<CreditMaster> master = new ArrayList<>();
    public List<CreditPay> payway = new ArrayList<>();
    public List<CreditVip> Vip = new ArrayList<>();
}
