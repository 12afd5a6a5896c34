package app.pelvivex.http.result;

import app.pelvivex.http.entity.RechargeGroup;

import java.util.ArrayList;
import java.util.List;

public class RechargeNeedPrintResult {
    public String err = "";
    public String msg = "";
    public List<RechargeGroup> data = new ArrayList<>();
}
