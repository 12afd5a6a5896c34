package app.pelvivex.http.result;

public class RoomConfirmOpenResult {
    public String err = "";
    public String msg = "";
}
