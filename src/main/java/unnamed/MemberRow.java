package unnamed;

// Common part of a group member's row: the member's uid (index in the chat's member list), name and picture.
public abstract class MemberRow extends MessageRow {
    private final String userName;
    private final String userPic;

    MemberRow(int listItemType, int uid, String userName, String userPic) {
        super(listItemType, Type_Recieve, uid);
        this.userName = userName;
        this.userPic = userPic;
    }

    public int getUid() {
        return getthisUid();
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPic() {
        return userPic;
    }
}
