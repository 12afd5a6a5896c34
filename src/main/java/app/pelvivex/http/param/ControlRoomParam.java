package app.pelvivex.http.param;

public class ControlRoomParam {
    public String room_ip = "";
}
