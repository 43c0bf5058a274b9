package unnamed;

// Voice message sent by the owner (1:1 chat); content is its duration text.
public class SendVoiceMsg extends MessageRow {
    private final String content;

    public SendVoiceMsg(String content) {
        super(Type_Voice_send, Type_Send, -1);
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
