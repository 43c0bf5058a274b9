package unnamed;

// A removed message the contact had sent (1:1 chat).
public class RemovedMsg extends MessageRow {
    public RemovedMsg() {
        super(Type_Del_rec, Type_Recieve, -1);
    }
}
