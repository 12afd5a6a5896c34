package app.pelvivex.http.result;

import app.pelvivex.http.entity.PrintFood;

import java.util.ArrayList;
import java.util.List;

// kitchen ticket / summary detail
public class PrintItemResult {
    public String err = "";
    public String msg = "";
    public String Flag = "";
    public String RoomName = "";
    public String MT_No = "";
    public String PrintNo = "";
    public String DingFangRen = "";
    public String FanFangRen = "";
    public String F_TransClerk = "";
    public String TotalQuantity = "";
    public String Total = "";
    public String Date = "";
    public String QR = "";
    public String PrinterName = "";
    public String PrinterNumber = "";
    public String PrinterFirstName = "";
    public String PrinterFirstMode = "";
    public String PrinterSecondName = "";
    public String PrinterSecondMode = "";
    public List<PrintFood> child = new ArrayList<>();
}
