package app.pelvivex.http.entity;

import java.util.List;

// one item group of a bill: name (In, Out, Free, Pay, Flower...), heading label, items
public class SumBillType {
    public String name;
    public String label;
    public List<SettleFood> list;

    public SumBillType(String name, String label, List<SettleFood> list) {
        this.name = name;
        this.label = label;
        this.list = list;
    }
}
