/*
 * GameSession runs the lobby side of the protocol. The constructor stores keys in the shared
 * DataCodec, installs a RoomClient as its handler, then opens and starts a transport. On
 * connection the transport calls sendPendingRequest (SocketClient does so right after connecting),
 * which by loginState either sends player-count and key requests or starts run on a new thread.
 * run polls until onData has stored the server's random seed, then sends a login packet whose
 * password digest is salted with that seed. onData splits incoming bytes into length-prefixed
 * packets and updates the server list, DataCodec and the callback, often aborting the connection
 * once a reply is handled.
 */
package tvgame.net;

import java.util.Vector;

import tvgame.gamebase.BitmapUtil;
import tvgame.gamebase.GameHandler;

public final class GameSession
implements Runnable,
TransportListener {
    /**
     * The same buffer is reused for every onData call: wrap points it at the bytes to parse, and
     * position tracks the read offset.
     */
    private PacketBuffer buffer = new PacketBuffer();
    public Transport connection;
    public GameHandler callback;
    public Vector servers = new Vector();
    public int serverId;
    /**
     * These 16 bytes hold either the MD5 of the trimmed password or bytes parsed from hex by
     * parseKey. saltedDigest mixes them with randomSeed for the login packet.
     */
    public byte[] key = new byte[16];
    public byte[] iv = new byte[16];
    public boolean ready = false;
    public int lastRoomId = -1;
    public String nickname = "";
    public boolean randomReceived;
    /**
     * The eight bytes come from the packet handled in case 553 and form the last part of the block
     * that saltedDigest hashes.
     */
    public byte[] randomSeed = new byte[8];
    /**
     * stopConnection sets this flag, and so does a protocol version mismatch. Once it is set, run
     * stops waiting and sends nothing, and nothing in this class clears it.
     */
    private boolean cancelled = false;
    /**
     * This counts the seconds run has waited for the seed. sendPendingRequest resets it to 0 each
     * time it starts a new wait.
     */
    private short retryCount;
    /**
     * It is cleared before the two requests sent in loginState 1. The first reply handled in case
     * 8 or 24 sets it, and the second reply aborts the connection.
     */
    private boolean initialized = false;
    public int clientVersion = 65856;
    public Md5 md5 = new Md5();
    /**
     * At 0 the session runs the login wait. At 1 it sends the player-count request and command 23,
     * and at 2 it sends command 21. The handlers for 8, 22 and 24 return it to 0, and onDisconnect
     * reports to the callback only at 0.
     */
    public int loginState;
    public boolean inRoom;
    public boolean pendingExit;
    public boolean editingAddress;
    
    /**
     * Every packet starts with this 7-byte header: the total length as an int, counting the header
     * itself, then the command as a short, then the protocol version byte. onData reads the same
     * layout back, which is why case 22 subtracts 7.
     */
    public static void writeHeader(PacketBuffer packetBuffer, short command, int length) throws ProtocolException {
        packetBuffer.writeInt(length);
        packetBuffer.writeShort(command);
        packetBuffer.writeByte((byte)DataCodec.protocolVersion);
    }
    
    /**
     * Each byte is built from a pair of hex characters via DataCodec.hexPair, and every byte past
     * the string's pairs is set to -1. Example: "0a1b" yields two parsed bytes then fourteen -1
     * bytes. A null or empty string yields all -1, and an odd last character is ignored.
     */
    private static byte[] parseKey(String hex) {
        byte[] result = new byte[16];
        for (int i = 0; i < result.length; ++i) {
            if (hex != null && i < hex.length() / 2) {
                result[i] = DataCodec.hexPair(hex.charAt(i * 2), hex.charAt(i * 2 + 1));
                continue;
            }
            result[i] = -1;
        }
        return result;
    }
    
    /**
     * Null or non-numeric text gives port 0 instead of throwing.
     */
    private static int parsePort(String port) {
        if (port != null) {
            try {
                return Integer.parseInt(port);
            }
            catch (NumberFormatException numberFormatException) {
                return 0;
            }
        }
        return 0;
    }
    
    /**
     * After construction the transport has been started and DataCodec.ready is true.
     */
    public GameSession(GameHandler gameHandler, int serverId, String nextKey, String password, String lastKey, String host, String port, String rawPassword) {
        DataCodec.getInstance().nextKey = DataCodec.parseKeyString(nextKey, true);
        DataCodec.getInstance().lastKey = DataCodec.parseKeyString(lastKey, false);
        // By operator precedence this reads as: rawPassword is "1", or password is null, or
        // password is empty. In those cases password is treated as hex through parseKey, which
        // gives all -1 bytes when it is null or empty. Otherwise the key is the MD5 of the trimmed
        // password.
        if (rawPassword != null && rawPassword.equals("1") || password == null || password.equals("")) {
            this.key = GameSession.parseKey(password);
        } else {
            System.arraycopy(this.md5.digest(password.trim()), 0, this.key, 0, 16);
        }
        this.serverId = serverId;
        this.callback = gameHandler;
        // The RoomClient shares this session and the server id. enterRoom and sendPendingRequest
        // later work through it as DataCodec's handler.
        DataCodec.getInstance().handler = new RoomClient(this);
        DataCodec.getInstance().handler.roomServerId = this.serverId;
        this.randomReceived = false;
        this.retryCount = 0;
        this.loginState = 0;
        // Only network type 3 selects the socket transport with host and port. Every other value
        // uses HttpTransport.
        if (DataCodec.networkType == 3) {
            this.connection = new SocketClient(this, host, GameSession.parsePort(port));
        } else {
            this.connection = new HttpTransport(this, DataCodec.serverHost, DataCodec.serverPort);
        }
        this.connection.begin();
        DataCodec.ready = true;
    }
    
    /**
     * Parses as many whole packets as the bytes hold and returns how far it got. It returns -1 for
     * null data, 0 for empty input, the start of an incomplete packet so the caller can keep those
     * bytes, or length when everything was used.
     */
    @Override
    public final int onData(byte[] data, int length, int offset) {
        if (data == null) {
            return -1;
        }
        if (data.length == 0 || length - offset == 0) {
            return 0;
        }
        this.buffer.wrap(data, length, offset);
        // Each pass handles one packet beginning at start and leaves position at start + size.
        while (this.buffer.position < length) {
            int start = this.buffer.position;
            int size;
            try {
                // With fewer than four bytes left for the length, this returns start so the caller
                // keeps those bytes for the next call.
                size = this.buffer.readInt();
            }
            catch (PacketUnderflowException underflow) {
                return start;
            }
            // A zero length carries no packet, so only its 4 length bytes are skipped.
            if (size == 0) continue;
            // This catches a body that has not fully arrived. Example: start 0, size 50, length 30
            // returns 0 and waits for more data.
            if (start + size > length) {
                return start;
            }
            try {
                short command = this.buffer.readShort();
                short version = this.buffer.readUByte();
                // The version is checked only on command 553. A mismatch reports reason 35
                // (forwarded to the callback when loginState is 0), cancels the session and closes
                // the connection.
                if (command == 553 && version != DataCodec.protocolVersion) {
                    this.onDisconnect(35);
                    this.cancelled = true;
                    this.stopConnection();
                    return start + size;
                }
                switch (command) {
                    // This case reads the fixed fields and a length-prefixed name stored in both
                    // nickname and DataCodec.userName. It then reads optional blocks chosen by
                    // flag bits 4 and 8, and a server list that replaces servers. Finally it
                    // closes this connection and calls postLobbyLogin, so the callback sees the
                    // new list.
                    case 2: {
                        BitmapUtil.logLine("---------\u767b\u5f55\u6210\u529f--alen=" + length);
                        DataCodec.getInstance().header.flags = this.buffer.readByte();
                        DataCodec.getInstance().header.weight = (short)this.buffer.readUShort();
                        DataCodec.getInstance().readFull(this.buffer);
                        // This second flags byte, not header.flags, selects the optional blocks
                        // read below.
                        short flags = this.buffer.readByte();
                        this.buffer.readBytes(DataCodec.getInstance().header.keyC, 8);
                        byte[] skipped = new byte[8];
                        this.buffer.readBytes(skipped, 8);
                        this.buffer.readBytes(skipped, 8);
                        DataCodec.getInstance().errorCode = this.buffer.readUByte();
                        this.buffer.readUByte();
                        this.buffer.readInt();
                        // The length field is halved before it is passed to readString.
                        int nameLength = this.buffer.readUShort();
                        DataCodec.userName = this.nickname = this.buffer.readString(nameLength / 2);
                        this.buffer.readInt();
                        this.buffer.readInt();
                        if ((flags & 4) != 0) {
                            this.buffer.readInt();
                            this.buffer.readString(10);
                            this.buffer.readByte();
                            this.buffer.readByte();
                            this.buffer.readInt();
                            this.buffer.readString(9);
                        }
                        if ((flags & 8) != 0) {
                            this.buffer.readUByte();
                            short count = this.buffer.readUByte();
                            for (int i = 0; i < count; ++i) {
                                this.buffer.readUByte();
                            }
                        }
                        // The list is emptied first so servers holds only this reply's entries.
                        this.servers.removeAllElements();
                        int serverCount = this.buffer.readUShort();
                        for (int i = 0; i < serverCount; ++i) {
                            this.servers.addElement(new Server(this.buffer));
                        }
                        DataCodec.getInstance().header.userKey = DataCodec.getInstance().password;
                        this.connection.abort();
                        DataCodec.ready = false;
                        this.callback.postLobbyLogin();
                        break;
                    }
                    case 3: {
                        BitmapUtil.logLine("---------\u767b\u9646\u5931\u8d25");
                        // The failure reason byte goes to onDisconnect. That closes the connection
                        // and forwards the reason to the callback only while loginState is 0.
                        this.onDisconnect(this.buffer.readUByte());
                        break;
                    }
                    case 8: {
                        // Each entry holds a 4-byte address, a 2-byte port, a player id byte and a
                        // score. The score goes to the player with that id on every server
                        // matching both address and port.
                        int count = this.buffer.readInt();
                        for (int i = 0; i < count; ++i) {
                            String address = "";
                            for (int j = 0; j < 3; ++j) {
                                address = new StringBuffer(String.valueOf(address)).append(this.buffer.readUByte()).append(".").toString();
                            }
                            address = new StringBuffer(String.valueOf(address)).append(this.buffer.readUByte()).toString();
                            // The port is big-endian: bytes 31 and 144 give 31 * 256 + 144 = 8080.
                            int port = this.buffer.readUByte() * 256 + this.buffer.readUByte();
                            short playerId = this.buffer.readUByte();
                            int score = this.buffer.readInt();
                            // An entry with any negative field is passed over.
                            if (port < 0 || playerId < 0 || score < 0) continue;
                            for (int k = 0; k < this.servers.size(); ++k) {
                                Server server = (Server)this.servers.elementAt(k);
                                if (!server.address.equals(address) || server.port != port) continue;
                                Player player = server.findPlayer(playerId);
                                if (player == null) continue;
                                player.score = score;
                            }
                        }
                        this.callback.scoresUpdated();
                        this.loginState = 0;
                        // Only the second of the two replies aborts the connection. The first one
                        // only sets initialized.
                        if (this.initialized) {
                            this.connection.abort();
                        }
                        this.initialized = true;
                        break;
                    }
                    case 16: {
                        this.buffer.readUByte();
                        this.buffer.readInt();
                        int count = this.buffer.readUShort();
                        // The record list is replaced, not merged: it is emptied before count
                        // records are read in.
                        DataCodec.getInstance().fields.removeAllElements();
                        for (int i = 0; i < count; ++i) {
                            Record record = new Record();
                            record.id = this.buffer.readUShort();
                            record.fieldB = this.buffer.readUByte();
                            record.fieldC = this.buffer.readUShort();
                            record.name = this.buffer.readString(16);
                            record.fieldE = this.buffer.readInt();
                            record.fieldF = this.buffer.readUShort();
                            record.fieldG = this.buffer.readUByte();
                            record.fieldH = this.buffer.readUByte();
                            record.fieldI = this.buffer.readUByte();
                            record.fieldJ = this.buffer.readInt();
                            record.fieldK = this.buffer.readInt();
                            DataCodec.getInstance().fields.addElement(record);
                        }
                        // The connection closes once the list is stored.
                        this.connection.abort();
                        break;
                    }
                    case 18: {
                        this.buffer.readByte();
                        this.buffer.readUByte();
                        this.buffer.readInt();
                        this.buffer.readInt();
                        // keyC is overwritten from this reply as in case 2. The entries list is
                        // then replaced by count entries of the layout below.
                        this.buffer.readBytes(DataCodec.getInstance().header.keyC, 8);
                        byte[] skipped = new byte[8];
                        this.buffer.readBytes(skipped, 8);
                        this.buffer.readBytes(skipped, 8);
                        short count = this.buffer.readUByte();
                        this.buffer.readBytes(skipped, 8);
                        DataCodec.getInstance().entries.removeAllElements();
                        for (int i = 0; i < count; ++i) {
                            Entry entry = new Entry();
                            entry.fieldA = this.buffer.readUShort();
                            entry.fieldB = this.buffer.readInt();
                            entry.fieldC = this.buffer.readInt();
                            entry.fieldD = this.buffer.readUShort();
                            this.buffer.readBytes(entry.bytes, 8);
                            DataCodec.getInstance().entries.addElement(entry);
                        }
                        break;
                    }
                    case 22: {
                        int caseStart = this.buffer.position;
                        byte[] skipped = new byte[8];
                        this.buffer.readBytes(skipped, 8);
                        int result = this.buffer.readUByte();
                        this.buffer.readUByte();
                        this.buffer.readInt();
                        this.buffer.readBytes(skipped, 8);
                        this.buffer.readBytes(skipped, 8);
                        this.buffer.readBytes(skipped, 8);
                        this.buffer.readUByte();
                        this.buffer.readUByte();
                        // Entries are read only if bytes remain in the packet after the header and
                        // the fixed fields read since caseStart. Example: size 47 leaves 47 - 7 -
                        // 40 = 0, so none are read.
                        if (size - 7 - (this.buffer.position - caseStart) > 0) {
                            short count = this.buffer.readUByte();
                            for (int i = 0; i < count; ++i) {
                                Entry entry = new Entry();
                                entry.fieldA = this.buffer.readUShort();
                                entry.fieldB = this.buffer.readInt();
                                entry.fieldC = this.buffer.readInt();
                                entry.fieldD = this.buffer.readUShort();
                                this.buffer.readBytes(entry.bytes, 8);
                            }
                        }
                        // Any result other than 1 goes to applyState offset by 512. Example:
                        // result 3 arrives as 515.
                        if (result != 1) {
                            result += 512;
                            this.callback.applyState(true, result);
                        }
                        // loginState returns to 0 and the connection closes whatever the result.
                        this.loginState = 0;
                        this.connection.abort();
                        break;
                    }
                    case 24: {
                        byte[] skipped = new byte[8];
                        this.buffer.readBytes(skipped, 8);
                        this.buffer.readUByte();
                        this.buffer.readInt();
                        this.buffer.readInt();
                        // The completion rule matches case 8: the second of the two replies
                        // aborts.
                        this.loginState = 0;
                        if (this.initialized) {
                            this.connection.abort();
                        }
                        this.initialized = true;
                        break;
                    }
                    case 553: {
                        BitmapUtil.logLine("---------\u968f\u673a\u6570");
                        // Seed packets are ignored outside loginState 0. Any seed after the first
                        // is also ignored until run sends the login and clears randomReceived.
                        if (this.loginState != 0) {
                            this.buffer.position = start + size;
                            break;
                        }
                        if (!this.randomReceived) {
                            this.buffer.readUByte();
                            // Setting randomReceived is what lets run leave its wait loop.
                            this.buffer.readBytes(this.randomSeed, 8);
                            this.buffer.readUShort();
                            this.randomReceived = true;
                            break;
                        }
                        this.buffer.position = start + size;
                        break;
                    }
                    default:
                        break;
                }
                // Whatever a case left unread is skipped, so the next packet starts at its header.
                this.buffer.position = start + size;
            }
            catch (PacketUnderflowException underflow) {
                // A packet that runs out while being parsed is skipped whole, and parsing carries
                // on with the next one.
                this.buffer.position = start + size;
                underflow.printStackTrace();
            }
        }
        // Reaching here means every byte up to length was used.
        return length;
    }
    
    /**
     * This is called when the transport connects. With an exit pending it re-enters the handler's
     * current server. Otherwise loginState picks the request: 1 sends the player-count query for
     * the play server plus command 23, 2 sends command 21, and any other value starts run to wait
     * for the seed and log in.
     */
    @Override
    public final void sendPendingRequest() {
        PacketBuffer packetBuffer;
        if (!this.pendingExit) {
            if (this.loginState == 1) {
                // Clearing initialized lets cases 8 and 24 tell the first reply from the second.
                this.initialized = false;
                Server server = DataCodec.getInstance().handler.playServer;
                if (server != null) {
                    BitmapUtil.logLine("--------\u8bf7\u6c42\u4eba\u6570");
                    PacketBuffer packet = new PacketBuffer();
                    // The length is the 7-byte header, a 4-byte count, then 7 bytes per player (4
                    // address, 2 port, 1 id). Example: 3 players need 11 + 21 = 32 bytes.
                    int length = server.players.size() * 7 + 11;
                    packet.allocate(length);
                    String address = server.address;
                    byte[] addressBytes = new byte[4];
                    // The loop splits the dotted address into four bytes. The address must hold
                    // three dots with numeric parts, or parseInt throws.
                    for (int i = 0; i < 3; ++i) {
                        int dot = address.indexOf(46);
                        addressBytes[i] = (byte)Integer.parseInt(address.substring(0, dot));
                        address = address.substring(dot + 1);
                    }
                    addressBytes[3] = (byte)Integer.parseInt(address);
                    byte[] portBytes = new byte[2];
                    // The port is written big-endian: 8080 gives 31 then 144.
                    portBytes[1] = (byte)(server.port & 255);
                    portBytes[0] = (byte)((server.port & 65280) >> 8);
                    try {
                        GameSession.writeHeader(packet, (short)7, length);
                        packet.writeInt(server.players.size());
                        for (int i = 0; i < server.players.size(); ++i) {
                            packet.writeBytes(addressBytes);
                            packet.writeBytes(portBytes);
                            packet.writeByte((byte)((Player)server.players.elementAt(i)).id);
                        }
                        this.connection.send(packet.data);
                    }
                    catch (ProtocolException protocolException) {
                        // empty catch block
                    }
                }
                // This request is sent whether or not a play server exists.
                packetBuffer = new PacketBuffer();
                try {
                    packetBuffer.allocate(23);
                    GameSession.writeHeader(packetBuffer, (short)23, 23);
                    packetBuffer.writeBytes(DataCodec.getInstance().nextKey);
                    packetBuffer.writeBytes(DataCodec.getInstance().lastKey);
                    this.connection.send(packetBuffer.data);
                }
                catch (ProtocolException protocolException) {
                    // empty catch block
                }
            } else if (this.loginState == 2) {
                packetBuffer = new PacketBuffer();
                try {
                    packetBuffer.allocate(23);
                    GameSession.writeHeader(packetBuffer, (short)21, 23);
                    packetBuffer.writeBytes(DataCodec.getInstance().nextKey);
                    packetBuffer.writeBytes(DataCodec.getInstance().lastKey);
                    this.connection.send(packetBuffer.data);
                }
                catch (ProtocolException protocolException) {
                    // empty catch block
                }
            } else {
                // header.token takes the server id before the login thread starts.
                DataCodec.getInstance().header.token = this.serverId;
                this.retryCount = 0;
                new Thread(this).start();
            }
        } else {
            // loginState goes back to 0 first so a later connect runs the login path. Index -1
            // keeps the handler's current player id.
            this.loginState = 0;
            this.enterRoom(DataCodec.getInstance().handler.playServer, -1);
        }
    }
    
    @Override
    public final void onDisconnect(int reason) {
        // ready is cleared and the connection marked down before aborting, so send refuses data.
        // The callback hears of it only when loginState is 0, which keeps closes during the state
        // 1 and 2 requests silent.
        DataCodec.ready = false;
        if (this.connection != null) {
            this.connection.connected = false;
            this.connection.abort();
        }
        if (this.loginState == 0) {
            this.callback.handleDisconnect(true, reason);
        }
        // Clearing pendingExit lets exitRoom act again.
        this.pendingExit = false;
    }
    
    /**
     * Recomputes nextKey and key the same way as the constructor's digest path. password must be
     * non-null.
     */
    public final void setKeys(String nextKey, String password) {
        DataCodec.getInstance().nextKey = DataCodec.parseKeyString(nextKey, true);
        System.arraycopy(this.md5.digest(password.trim()), 0, this.key, 0, 16);
    }
    
    public final boolean enterRoom(Server server, int index) {
        // The waiting text is posted even when the call then returns false.
        this.callback.postWaitingText("\u6b63\u5728\u8fdb\u5165\u623f\u95f4...");
        // Nothing happens while already in a room or before a handler exists.
        if (!this.inRoom && DataCodec.getInstance().handler != null) {
            if (server == null) {
                return false;
            }
            // If the handler is already connected to this server, with no exit pending and the
            // same player (or no player chosen), there is no reconnect.
            if (DataCodec.getInstance().handler.playServer == server && !this.pendingExit && DataCodec.getInstance().handler.connection != null && DataCodec.getInstance().handler.connection.connected && (index < 0 || DataCodec.getInstance().handler.currentPlayerId == ((Player)server.players.elementAt(index)).id)) {
                return false;
            }
            // A live room connection with a current player is left and reset before switching.
            if (DataCodec.getInstance().handler.currentPlayerId >= 0 && DataCodec.getInstance().handler.connection != null && DataCodec.getInstance().handler.connection.connected) {
                DataCodec.getInstance().handler.roomReady = false;
                DataCodec.getInstance().handler.leaveRoomAndReset();
            }
            DataCodec.getInstance().handler.playServer = server;
            // A negative index keeps the previous player id.
            if (index >= 0) {
                DataCodec.getInstance().handler.currentPlayerId = ((Player)server.players.elementAt(index)).id;
            }
            // Resetting bufferedLength drops bytes buffered on the old connection before
            // connectPlayServer.
            if (DataCodec.getInstance().handler.connection != null) {
                DataCodec.getInstance().handler.connection.bufferedLength = 0;
            }
            DataCodec.getInstance().handler.connectPlayServer();
            // inRoom blocks further calls to enterRoom, and nothing in this class sets it back.
            this.inRoom = true;
            return true;
        }
        return false;
    }
    
    /**
     * Builds a 24-byte block with data from index 0 and the 8-byte seed at 16, then returns its
     * MD5. With the 16-byte key, bytes 0 to 15 are the key and 16 to 23 are the seed.
     */
    public final byte[] saltedDigest(byte[] data) {
        byte[] salted = new byte[24];
        System.arraycopy(data, 0, salted, 0, data.length);
        System.arraycopy(this.randomSeed, 0, salted, 16, 8);
        return this.md5.digest(salted);
    }
    
    /**
     * connection is null afterwards, so later calls that use it need a new session. The session is
     * cancelled, so a wait for the server's seed ends without leaving a later session's room.
     */
    public final void stopConnection() {
        this.cancelled = true;
        if (DataCodec.getInstance().handler != null) {
            DataCodec.getInstance().handler.leaveRoomAndReset();
        }
        if (this.connection != null) {
            this.connection.abort();
            this.connection = null;
        }
    }
    
    /**
     * Type 1 sends command 800 with the transport's address and port: 13 bytes, being the 7-byte
     * header plus 4 address bytes and 2 port bytes. Type 2 sends the bare 7-byte header as command
     * 801. Any other type sends nothing.
     */
    @Override
    public final void sendRequest(int type) {
        PacketBuffer packet = new PacketBuffer();
        if (type == 1) {
            packet.allocate(13);
            // Type 1 needs an HttpTransport connection, since address and portNo are read from it.
            String address = ((HttpTransport)this.connection).address;
            byte[] addressBytes = new byte[4];
            for (int i = 0; i < 3; ++i) {
                int dot = address.indexOf(46);
                addressBytes[i] = (byte)Integer.parseInt(address.substring(0, dot));
                address = address.substring(dot + 1);
            }
            addressBytes[3] = (byte)Integer.parseInt(address);
            try {
                // The transport's host and port switch to DataCodec's values before sending.
                this.connection.host = DataCodec.host;
                this.connection.port = DataCodec.port;
                GameSession.writeHeader(packet, (short)800, 13);
                packet.writeBytes(addressBytes);
                packet.writeShort((short)((HttpTransport)this.connection).portNo);
                this.connection.send(packet.data);
            }
            catch (ProtocolException protocolException) {
                // empty catch block
            }
        } else if (type == 2) {
            packet.allocate(7);
            try {
                GameSession.writeHeader(packet, (short)801, 7);
                this.connection.send(packet.data);
            }
            catch (ProtocolException protocolException) {
                // empty catch block
            }
        }
    }
    
    /**
     * Reason 0 is reported first, while connection still exists to be aborted, and only then does
     * stopConnection null it.
     */
    @Override
    public final void disconnect() {
        this.onDisconnect(0);
        this.stopConnection();
    }
    
    public final void exitRoom() {
        // Only the first call acts until onDisconnect clears pendingExit. DataCodec's handler must
        // exist.
        if (!this.pendingExit) {
            this.pendingExit = true;
            DataCodec.getInstance().handler.connection.stop();
        }
    }
    
    /**
     * Waits for the seed in one-second steps, then sends the login packet. The labels split the
     * exits: a timeout and an interrupted sleep both end the session with reason 0, cancellation
     * returns quietly, and a received seed leads to the send.
     */
    @Override
    public final void run() {
        done : {
            interrupted : {
                waited : {
                    while (true) {
                        if (this.randomReceived || this.cancelled) break waited;
                        // retryCount is checked before each sleep, so 21 sleeps of about one
                        // second pass (counts 0 to 20) before giving up.
                        if (this.retryCount > 20) break;
                        try {
                            Thread.sleep(1000);
                            ++this.retryCount;
                            continue;
                        }
                        catch (Exception exception) {
                            // empty catch block
                        }
                        // This is reached only when sleep throws.
                        break interrupted;
                    }
                    this.onDisconnect(0);
                    this.stopConnection();
                    break done;
                }
                // The seed and cancellation can both be set. Cancellation wins and nothing is
                // sent.
                if (this.cancelled) break done;
                PacketBuffer packetBuffer = new PacketBuffer();
                packetBuffer.allocate(79);
                try {
                    // The packet is command 1 with the session's server id, nextKey padded to 32
                    // bytes, the seed-salted key digest, the client version and both keys.
                    GameSession.writeHeader(packetBuffer, (short)1, 79);
                    packetBuffer.writeByte((byte)2);
                    packetBuffer.writeShort((short)this.serverId);
                    packetBuffer.writePaddedBytes(DataCodec.getInstance().nextKey, 32);
                    packetBuffer.writeBytes(this.saltedDigest(this.key));
                    packetBuffer.writeByte((byte)1);
                    packetBuffer.writeInt(this.clientVersion);
                    packetBuffer.writeBytes(DataCodec.getInstance().lastKey);
                    packetBuffer.writeBytes(DataCodec.getInstance().nextKey);
                }
                catch (ProtocolException protocolException) {
                    protocolException.printStackTrace();
                    break done;
                }
                // randomReceived is cleared after sending so a later login waits for a fresh seed
                // instead of reusing this one.
                this.connection.send(packetBuffer.data);
                this.randomReceived = false;
                break done;
            }
            this.onDisconnect(0);
            this.stopConnection();
        }
    }
}
