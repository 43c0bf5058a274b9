package unnamed;

// Emoji from group member uid (group chat).
public class UserEmojiMessage extends MessageRow {
    private final String emojiUri;
    private final String userName;
    private final String userPic;

    public UserEmojiMessage(int uid, String emojiUri, String userName, String userPic) {
        super(TYPE_G, Type_Recieve, uid);
        this.emojiUri = emojiUri;
        this.userName = userName;
        this.userPic = userPic;
    }

    public int getUid() {
        return getthisUid();
    }

    public String getEmojiUri() {
        return emojiUri;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPic() {
        return userPic;
    }
}
