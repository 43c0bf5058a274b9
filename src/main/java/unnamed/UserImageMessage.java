/*
 * Adds an image URI to the member's uid, name and picture kept by MemberRow; it shares view type
 * TYPE_D and receiving direction with ReceivedPictureMessage.
 */
package unnamed;

// Picture from group member uid (group chat).
public class UserImageMessage extends MemberRow {
    private final String imageUri;

    public UserImageMessage(int uid, String imageUri, String userName, String userPic) {
        super(TYPE_D, uid, userName, userPic);
        this.imageUri = imageUri;
    }

    public String getImageUri() {
        return imageUri;
    }
}
