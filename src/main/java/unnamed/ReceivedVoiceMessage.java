package unnamed;

// Voice message received from the contact (1:1 chat); content is its duration text.
public class ReceivedVoiceMessage extends MessageRow {
    private final String content;

    public ReceivedVoiceMessage(String content) {
        super(Type_Voice_rec, Type_Recieve, -1);
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
