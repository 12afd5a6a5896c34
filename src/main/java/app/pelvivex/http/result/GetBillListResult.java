package app.pelvivex.http.result;

import java.util.ArrayList;
import java.util.List;

// refund slip detail
public class GetBillListResult {
    public String err = "";
    public String msg = "";
    public String MT_No = "";
    public String RoomName = "";
    public String DingFangRen = "";
    public String InputClerk = "";
    public List<BillItem> child = new ArrayList<>();
}
