package tvgame.net;

/**
 * One 20-byte entry of login replies 18 and 22: u16, int, int, u16, 8 bytes.
 */
public final class Entry {
    public int fieldA;
    public int fieldB;
    public int fieldC;
    public int fieldD;
    public byte[] bytes = new byte[8];
}
