package unnamed;

// Text sent by the owner (1:1 chat).
public class SendTextMsg extends MessageRow {
    private final String content;

    public SendTextMsg(String content) {
        super(TYPE_A, Type_Send, -1);
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
