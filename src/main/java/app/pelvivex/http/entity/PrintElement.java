package app.pelvivex.http.entity;

// one printer command of a print content array: flag (PrintTools constants), value, size (qrCode)
public class PrintElement {
    public String flag = "";
    public String value = "";
    public Integer size = 0;

    public PrintElement() {
    }

    public PrintElement(String flag) {
        this.flag = flag;
    }

    public PrintElement(String flag, int value) {
        this.flag = flag;
        this.value = Integer.toString(value);
    }

    public PrintElement(String flag, String value) {
        this.flag = flag;
        this.value = value;
    }

    public PrintElement(String flag, String value, int size) {
        this.flag = flag;
        this.value = value;
        this.size = size;
    }
}
