package app.pelvivex.http.entity;

// a boolean passed by reference
public class BoolObj {
    private boolean flag;

    public BoolObj(boolean flag) {
        this.flag = flag;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
