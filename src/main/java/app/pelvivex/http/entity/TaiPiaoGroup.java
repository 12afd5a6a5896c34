package app.pelvivex.http.entity;

// check-in ticket job: key OrderNo + M_ID
public class TaiPiaoGroup {
    public String OrderNo = "";
    public String M_ID = "";
    public String Reprint = "";
    public String Hand = "";
}
