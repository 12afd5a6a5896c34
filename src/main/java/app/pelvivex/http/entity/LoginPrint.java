package app.pelvivex.http.entity;

// a printer of the login (Print, PrintSet); Mode 0 USB, 1 network
public class LoginPrint {
    public String ID = "";
    public String Name = "";
    public String FirstName = "";
    public String SecondName = "";
    public String IP = "";
    public Integer Port = 9100;
    public int Number = 0;
    public int FirstMode = 0;
    public int SecondMode = 0;
    public int FontSize = 0;
    public int Mode = 0;
    public int XuShuaKa = 0;
}
