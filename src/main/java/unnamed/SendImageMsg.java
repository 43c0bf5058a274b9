package unnamed;

// Picture sent by the owner (1:1 chat); content is the image URI.
public class SendImageMsg extends MessageRow {
    private final String content;

    public SendImageMsg(String content) {
        super(TYPE_C, Type_Send, -1);
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
