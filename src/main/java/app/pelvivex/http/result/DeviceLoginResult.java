package app.pelvivex.http.result;

import app.pelvivex.http.entity.LoginPrint;

import java.util.ArrayList;
import java.util.List;

// /oauth/device: err "1" error, "2" unknown device; Type "1", "2", "4", "9"; IsMaster "1"
public class DeviceLoginResult {
    public String err = "";
    public String msg = "";
    public String Token = "";
    public String Type = "";
    public String IsMaster = "";
    public Current Current = new Current();
    public LoginPrint Print = new LoginPrint();
    public List<LoginPrint> PrintSet = new ArrayList<>();
    public long ServerTime = 0;

    // the venue
    public static class Current {
        public String ID = "";
        public String Name = "";
        public UI UI = new UI();
    }

    public static class UI {
        public String UIS_SYCP_Set = "";
        public String UIS_LogoURL = "";
    }
}
