package unnamed;

import fakechat.messenger.btsmessenger.btschat.MsgType;

// Common part of every chat row: adapter view type, direction (Type_Send/Type_Recieve/Type_Date) and member uid.
abstract class MessageRow implements MsgType {
    private final int listItemType;
    private final int msgType;
    private final int uid;

    MessageRow(int listItemType, int msgType, int uid) {
        this.listItemType = listItemType;
        this.msgType = msgType;
        this.uid = uid;
    }

    @Override
    public int getMsgType() {
        return msgType;
    }

    @Override
    public int getListItemType() {
        return listItemType;
    }

    @Override
    public int getthisUid() {
        return uid;
    }
}
