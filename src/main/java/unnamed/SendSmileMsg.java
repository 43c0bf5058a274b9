package unnamed;

// Smiley text sent by the owner (1:1 chat).
public class SendSmileMsg extends MessageRow {
    private final String content;

    public SendSmileMsg(String content) {
        super(Type_Smiles_send, Type_Send, -1);
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
