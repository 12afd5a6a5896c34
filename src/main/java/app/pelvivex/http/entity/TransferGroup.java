package app.pelvivex.http.entity;

// room-transfer ticket job: key TRL_ID + PFS_ID
public class TransferGroup {
    public String TRL_ID = "";
    public String PFS_ID = "";
    public String Reprint = "";
    public String Hand = "";
}
