package app.pelvivex.http.entity;

// staff meal ticket job: key YGJC_ID
public class JiuCanGroup {
    public String YGJC_ID = "";
    public String M_ID = "";
    public String Reprint = "";
    public String Hand = "";
}
