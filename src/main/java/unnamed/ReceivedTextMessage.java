/*
 * Holds received text; its row passes view type TYPE_B, direction Type_Recieve and uid -1 to
 * MessageRow.
 */
package unnamed;

// Text received from the contact (1:1 chat).
public class ReceivedTextMessage extends MessageRow {
    private final String content;

    public ReceivedTextMessage(String content) {
        super(TYPE_B, Type_Recieve, -1);
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
