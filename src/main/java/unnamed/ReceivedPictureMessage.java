package unnamed;

// Picture received from the contact (1:1 chat); content is the image URI.
public class ReceivedPictureMessage extends MessageRow {
    private final String content;

    public ReceivedPictureMessage(String content) {
        super(TYPE_D, Type_Recieve, -1);
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
