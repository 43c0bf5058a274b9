package unnamed;

// Text from group member uid (group chat).
public class UserTextMessage extends MemberRow {
    private final String text;

    public UserTextMessage(int uid, String text, String userName, String userPic) {
        super(TYPE_B, uid, userName, userPic);
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
