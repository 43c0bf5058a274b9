package unnamed;

// Text from group member uid (group chat).
public class UserTextMessage extends MessageRow {
    private final String text;
    private final String userName;
    private final String userPic;

    public UserTextMessage(int uid, String text, String userName, String userPic) {
        super(TYPE_B, Type_Recieve, uid);
        this.text = text;
        this.userName = userName;
        this.userPic = userPic;
    }

    public int getUid() {
        return getthisUid();
    }

    public String getText() {
        return text;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPic() {
        return userPic;
    }
}
