package app.pelvivex.http.entity;

// song server room open (Flag 1) / close job: key R_IP + Flag
public class OpenGroup {
    public String R_IP = "";
    public String Flag = "";
}
