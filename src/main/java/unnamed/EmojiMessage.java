package unnamed;

// Emoji sent by the owner (group chat).
public class EmojiMessage extends MessageRow {
    private final String emojiUri;

    public EmojiMessage(String emojiUri) {
        super(TYPE_F, Type_Send, -1);
        this.emojiUri = emojiUri;
    }

    public String getEmojiUri() {
        return emojiUri;
    }
}
