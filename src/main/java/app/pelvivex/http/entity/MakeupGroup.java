package app.pelvivex.http.entity;

// make-up ticket job: key MRXY_ID
public class MakeupGroup {
    public String MRXY_ID = "";
    public String M_ID = "";
    public String Reprint = "";
    public String Hand = "";
}
