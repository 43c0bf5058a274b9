/*
 * Adds an emoji URI to the member's uid, name and picture kept by MemberRow; it shares view type
 * TYPE_G and receiving direction with ReceivedEmojiMessage.
 */
package unnamed;

// Emoji from group member uid (group chat).
public class UserEmojiMessage extends MemberRow {
    private final String emojiUri;

    public UserEmojiMessage(int uid, String emojiUri, String userName, String userPic) {
        super(TYPE_G, uid, userName, userPic);
        this.emojiUri = emojiUri;
    }

    public String getEmojiUri() {
        return emojiUri;
    }
}
