package app.pelvivex.http.param;

public class SetKTVParam {
    public String KTVID = "";
    public String DogID = "";
}
