package app.pelvivex.http.entity;

// message on /msg/<venue>
public class MsgGroup {
    public String Flag = "";
    public String Mac = "";
    public String MsgID = "";
    public String YGJC_ID = "";
    public String M_ID = "";
    public String MRXY_ID = "";
    public String MT_ID = "";
    public String GroupID = "";
}
