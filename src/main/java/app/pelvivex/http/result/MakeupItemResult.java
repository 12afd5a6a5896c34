package app.pelvivex.http.result;

// make-up ticket detail
public class MakeupItemResult {
    public String err = "";
    public String msg = "";
    public String Flag = "";
    public String TypeName = "";
    public String MRXY_BillOrderNo = "";
    public String BM_Name = "";
    public String C_YiMing = "";
    public String C_XingMing = "";
    public float Amount = 0;
    public String MRXY_Time = "";
}
