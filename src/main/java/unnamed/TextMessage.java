package unnamed;

// Text sent by the owner (group chat).
public class TextMessage extends MessageRow {
    private final String text;

    public TextMessage(String text) {
        super(TYPE_A, Type_Send, -1);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
