package app.pelvivex.http.result;

// room-transfer ticket detail
public class TransferItemResult {
    public String err = "";
    public String msg = "";
    public String Flag = "";
    public String MT_No = "";
    public String ReserverClerk = "";
    public String OldRoomName = "";
    public String NewRoomName = "";
    public String OperateClerk = "";
    public String OperateTime = "";
}
