package unnamed;

// Date separator row (1:1 and group chats).
public class DateMessage extends MessageRow {
    private final String content;

    public DateMessage(String content) {
        super(TYPE_E, Type_Date, -1);
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
