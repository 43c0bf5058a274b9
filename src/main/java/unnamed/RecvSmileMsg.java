package unnamed;

// Smiley text received from the contact (1:1 chat).
public class RecvSmileMsg extends MessageRow {
    private final String content;

    public RecvSmileMsg(String content) {
        super(Type_Smiles_rec, Type_Recieve, -1);
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
