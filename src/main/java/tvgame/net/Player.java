/*
 * Holds one player's id, name, score and level, read from a packet in that order as unsigned byte,
 * 10-length string, int and unsigned byte.
 */
package tvgame.net;

public final class Player {
    public short id;
    public String name;
    public int score;
    public short level;
    
    public Player() {
    }
    
    public Player(PacketBuffer packetBuffer) throws PacketUnderflowException {
        this.id = packetBuffer.readUByte();
        this.name = packetBuffer.readString(10);
        this.score = packetBuffer.readInt();
        this.level = packetBuffer.readUByte();
    }
}
