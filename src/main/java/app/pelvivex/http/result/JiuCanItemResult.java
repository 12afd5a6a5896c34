package app.pelvivex.http.result;

// staff meal ticket detail
public class JiuCanItemResult {
    public String err = "";
    public String msg = "";
    public String Flag = "";
    public String TypeName = "";
    public String BillOrderNo = "";
    public String BM_Name = "";
    public String C_YiMing = "";
    public String C_XingMing = "";
    public String Amount = "";
    public String YGJC_JiaJinE = "";
    public String YGJC_Time = "";
}
