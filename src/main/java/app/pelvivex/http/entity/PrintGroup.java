package app.pelvivex.http.entity;

// kitchen ticket / summary job: key GroupID + PFS_ID
public class PrintGroup {
    public String GroupID = "";
    public String PFS_ID = "";
    public String Reprint = "";
    public String Hand = "";
}
