package unnamed;

// Emoji received from the contact (1:1 chat); content is the emoji image URI.
public class ReceivedEmojiMessage extends MessageRow {
    private final String content;

    public ReceivedEmojiMessage(String content) {
        super(TYPE_G, Type_Recieve, -1);
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
