package app.pelvivex.http.entity;

public class SettleFoodChild {
    public String FD_Name = "";
    public String FD_GuiGe = "";
    public String ShuLiang = "";
    public String FD_DanWei = "";
}
