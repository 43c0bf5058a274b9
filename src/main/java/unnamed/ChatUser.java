package unnamed;

import fakechat.messenger.btsmessenger.btschat.MsgType;

// A group member; kept in the chats' List<MsgType> but never shown as a message row.
public class ChatUser implements MsgType {
    private final String name;
    private final String picUri;

    public ChatUser(String name, String picUri) {
        this.name = name;
        this.picUri = picUri;
    }

    public String getName() {
        return name;
    }

    public String getPicUri() {
        return picUri;
    }

    @Override
    public int getMsgType() {
        return 0;
    }

    @Override
    public int getListItemType() {
        return 0;
    }

    @Override
    public int getthisUid() {
        return -1;
    }
}
