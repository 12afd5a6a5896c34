package app.pelvivex.http.entity;

import java.util.ArrayList;
import java.util.List;

public class SettleFood {
    public String FoodName = "";
    public String FD_GuiGe = "";
    public String ShuLiang = "";
    public String FD_DanWei = "";
    public String F_Price = "";
    public String JinE = "";
    public String F_InputClerk = "";
    public String F_HuaDanClerk = "";
    public List<SettleFoodChild> child = new ArrayList<>();
}
