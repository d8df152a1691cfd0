/*
 * Describes one game server as read from a packet: four unsigned bytes joined into a dotted
 * address, a 10-length name, an unsigned port and a count-prefixed list of players. findPlayer
 * returns the first player with a matching id, or null.
 */
package tvgame.net;

import java.util.Vector;

public final class Server {
    public String address;
    public int port;
    public String name;
    public Vector players;
    
    public Server() {
        this.address = "";
        this.players = new Vector();
    }
    
    public Server(PacketBuffer packetBuffer) throws PacketUnderflowException {
        this.address = "";
        this.players = new Vector();
        for (int i = 0; i < 3; ++i) {
            this.address = new StringBuffer(String.valueOf(this.address)).append(packetBuffer.readUByte()).append(".").toString();
        }
        this.address = new StringBuffer(String.valueOf(this.address)).append(packetBuffer.readUByte()).toString();
        this.name = packetBuffer.readString(10);
        this.port = packetBuffer.readUShort();
        // The count is read as a signed short, so a negative count reads no players.
        short count = packetBuffer.readShort();
        for (int i = 0; i < count; ++i) {
            this.players.addElement(new Player(packetBuffer));
        }
    }
    
    public final Player findPlayer(int id) {
        for (int i = 0; i < this.players.size(); ++i) {
            Player player = (Player)this.players.elementAt(i);
            if (player.id != id) continue;
            return player;
        }
        return null;
    }
}
