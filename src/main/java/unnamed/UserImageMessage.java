package unnamed;

// Picture from group member uid (group chat).
public class UserImageMessage extends MessageRow {
    private final String imageUri;
    private final String userName;
    private final String userPic;

    public UserImageMessage(int uid, String imageUri, String userName, String userPic) {
        super(TYPE_D, Type_Recieve, uid);
        this.imageUri = imageUri;
        this.userName = userName;
        this.userPic = userPic;
    }

    public int getUid() {
        return getthisUid();
    }

    public String getImageUri() {
        return imageUri;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPic() {
        return userPic;
    }
}
