package app.pelvivex.http.entity;

public class SettleTime {
    public String MTTP_Comment = "";
    public String MTTP_Note = "";
    public String MTTP_ShiChang = "";
    public String MTTP_JinE = "";
    public String F_Price = "";
}
