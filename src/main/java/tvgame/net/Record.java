package tvgame.net;

/**
 * One record of login reply 16 (DataCodec.fields): u16 id, u8, u16, String(16) name, int, u16,
 * u8, u8, u8, int, int. DataCodec.getFieldValue looks names up by id.
 */
public final class Record {
    public int id;
    public int fieldB;
    public int fieldC;
    public String name = "";
    public int fieldE;
    public int fieldF;
    public int fieldG;
    public int fieldH;
    public int fieldI;
    public int fieldJ;
    public int fieldK;
}
