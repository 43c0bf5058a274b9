/*
 * Immutable value: the constructor fixes a display name, a numeric table id, a picture URI string
 * and an int group flag, and the getters return them unchanged; nothing checks for null or ranges.
 */
package unnamed;

// One row of the main chat list (a ChatTables entry).
public class ChatListItem {
    private final String name;
    private final int tableId;
    private final String picUri;
    private final int isGroup;

    public ChatListItem(String name, int tableId, String picUri, int isGroup) {
        this.name = name;
        this.tableId = tableId;
        this.picUri = picUri;
        this.isGroup = isGroup;
    }

    public String getName() {
        return name;
    }

    public int getTableId() {
        return tableId;
    }

    public String getPicUri() {
        return picUri;
    }

    public int getIsGroup() {
        return isGroup;
    }
}
