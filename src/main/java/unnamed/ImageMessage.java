package unnamed;

// Picture sent by the owner (group chat).
public class ImageMessage extends MessageRow {
    private final String imageUri;

    public ImageMessage(String imageUri) {
        super(TYPE_C, Type_Send, -1);
        this.imageUri = imageUri;
    }

    public String getImageUri() {
        return imageUri;
    }
}
