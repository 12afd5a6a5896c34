package app.pelvivex.http.entity;

public class PrintFood {
    public String FoodName = "";
    public String Quantity = "";
    public String Unit = "";
    public String Amount = "";
    public String Note = "";
    public String Input = "";
    public String F_TransClerk = "";
    public String F_Flag = "";
    public String TuiDanRen = "";
    public String F_TaoCanFlag = "";
    public String F_TaoCanChild = "";
    public String F_TaoCanName = "";
}
