package unnamed;

// Emoji sent by the owner (1:1 chat); content is the emoji image URI.
public class SendEmojiMsg extends MessageRow {
    private final String content;

    public SendEmojiMsg(String content) {
        super(TYPE_F, Type_Send, -1);
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
