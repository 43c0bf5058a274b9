/*
 * Defines shared integer codes and accessors for chat list entries. The type constants are
 * numbered 1 to 9 and 11 to 19, and no constant uses 10. Implementers report their message type,
 * list item type and a uid through the three methods.
 */
package fakechat.messenger.btsmessenger.btschat;

public interface MsgType {

    public static final int TYPE_A = 1;
    public static final int TYPE_B = 2;
    public static final int TYPE_C = 3;
    public static final int TYPE_D = 4;
    public static final int TYPE_E = 5;
    public static final int TYPE_F = 6;
    public static final int TYPE_G = 7;

    public static final int Type_Gpics = 8;
    public static final int Type_Galbums = 9;

    public static final int Type_Send = 11;
    public static final int Type_Recieve = 12;
    public static final int Type_Date = 13;

    public static final int Type_Voice_send = 14;
    public static final int Type_Voice_rec = 15;

    public static final int Type_Del_send = 16;
    public static final int Type_Del_rec = 17;

    public static final int Type_Smiles_send = 18;
    public static final int Type_Smiles_rec = 19;



    int getMsgType();
    int getListItemType();
    int getthisUid();
}
