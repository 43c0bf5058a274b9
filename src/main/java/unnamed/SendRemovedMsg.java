package unnamed;

// A removed message the owner had sent (1:1 chat).
public class SendRemovedMsg extends MessageRow {
    public SendRemovedMsg() {
        super(Type_Del_send, Type_Send, -1);
    }
}
