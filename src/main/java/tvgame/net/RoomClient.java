package tvgame.net;

import java.util.Vector;

import tvgame.gamebase.BitmapUtil;
import tvgame.gamebase.GameHandler;

/**
 * The room connection: joins a room of a play server, keeps its tables (containers, one
 * RecordList per table, tableCount of them, RecordList.maxSize seats each), sits, watches and
 * stands, and carries the game packets, chat, seat states and results of the table. What it
 * receives goes to the static GameHandler.dispatch* methods.
 *
 * Wire format. Packets use GameSession's framing: int32 LE total length (header included), int16
 * LE command, u8 version 8, body; all numbers little-endian; String(n) = n UTF-16LE units,
 * zero-padded. The server sends seed 553 on connect; it is skipped here.
 *
 * Client to server:
 *   101 JOIN    u8 room id; int16 roomServerId; nextKey 8; lastKey 8; String(16) session password
 *               (DataCodec.writeFull); u8 1 if a room password follows; 16 bytes room password
 *               (MD5 of the typed text, GameSession.iv)
 *   103 SIT     u8 table; u8 seat; u8 watch (0 sit, 1 watch); 16 bytes seatPassword (MD5, for a
 *               locked table); u8 lock (passwordSet); 16 bytes tablePassword (MD5, locks the table)
 *   104 STAND   -                          (leave the table, back to the hall)
 *   105 QUICK   -                          (quick join: the server picks a seat)
 *   106 GOTO    u8 table; u8 type          (go to table number table+1: type 0 sit, 1 watch)
 *   107 READY   -                          (ready for the next round)
 *   108 END     -                          (this client has ended its round)
 *   109 STATUS  u8 type; u8 reason         (hosting: 0,5 on; 1,4 off)
 *   110 GAME    SaveState: int command, param, extra, seat, count, gameId, mode; u16 n; n x int
 *   111 CHAT    8 bytes target (zero = whole table); u16 n; String(n)
 *   112 SCORE   u8 n; n x {int score; int lose; int draw}   (absolute seat order)
 *   Closing the connection leaves the room; a seat in a running round is kept as disconnected
 *   until the round ends, and a JOIN of the same user takes it back.
 *   The game's operations for the server go out as GAME too: 19/87-98, and in a room of level
 *   above 0 (a room of coins) the scores at a round's end (32/6), answered with RESULT.
 *
 * Server to client:
 *   201 JOINED  u8 mode; u8 gameType; u8 n; n x TABLE
 *   202 REFUSED u8 reason (1 = room password needed or wrong)
 *   203 TABLE   TABLE                      (one table changed)
 *   204 SEATED  u8 table; u8 seat; u8 watch
 *   205 STOOD   -
 *   206 DENIED  u16 code                   (sit/watch/goto refused; shown through applyState)
 *   207 START   -                          (all four ready: the round starts)
 *   208 GAME    SaveState as above, seat = the sender's absolute seat; in a room of level above 0
 *               also this client's own, with what the server fills in (a draw's tile, the hands
 *               at a round's end)
 *   209 CHAT    u8 from seat; u8 to seat (255 = none); u16 n; String(n)
 *   210 SEAT    u8 seat; u8 type; u8 reason  (a seat's hosting state)
 *   211 RESULT  u8 n (6); n x {8 bytes user id; int score; int win; int lose; int draw;
 *               8 bytes coins (in a room of level above 0: the coins won or lost)}
 *   212 LEFT    u8 seat                    (a player left a running round)
 *   TABLE = u8 index; u8 locked; u8 revision (0 = round running); u8 n; n x SEAT
 *   SEAT  = u8 seat; 8 bytes user id (keyB); String(10) nickname (title); String(6) rank (name);
 *           int score; int bonus; int hits; int misses; int power (draws); int energy
 *           (disconnect rate); u8 level (0 seated, 1 ready); u8 state (2 = gone); u8 locked; u8
 *           timer (1 = disconnected); u8 ready (1 = ready or playing); 8 bytes wealth (keyC)
 *
 * phase: 0 no room, 1 joining, 2 in the hall, 3 watching, 4 seated, 5 playing. Each change of
 * place calls session.callback.flushView(), so the midlet shows the view for phase.
 */
public final class RoomClient extends Registry implements TransportListener {
    /**
     * Tables per room: the count of the last JOINED (201).
     */
    public static int tableCount = 20;
    public int roomServerId;
    public Server playServer;
    public int currentPlayerId = -1;
    public boolean roomReady;
    public Transport connection;
    public int gameType;
    public byte[] seatPassword = new byte[16];
    public byte[] tablePassword = new byte[16];
    public boolean passwordSet;
    public boolean waiting;
    public boolean blocked;
    public boolean needsRedraw;
    public GameSession session;
    public int currentSeat = -1;
    public int phase;
    private int mode;
    private PacketBuffer buffer = new PacketBuffer();
    private final java.util.concurrent.ExecutorService gameLoop = java.util.concurrent.Executors.newSingleThreadExecutor(new java.util.concurrent.ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "game-packets");
            t.setDaemon(true);
            return t;
        }
    });

    public RoomClient(GameSession session) {
        this.session = session;
        this.activeId = -1;
    }

    private void sendPacket(short command, byte[] body) {
        PacketBuffer packetBuffer = new PacketBuffer();
        packetBuffer.allocate(7 + body.length);
        try {
            GameSession.writeHeader(packetBuffer, command, 7 + body.length);
            packetBuffer.writeBytes(body);
        }
        catch (ProtocolException protocolException) {
            return;
        }
        if (this.connection != null) {
            this.connection.send(packetBuffer.data);
        }
    }

    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; ++i) {
            b[i] = (byte)values[i];
        }
        return b;
    }

    /**
     * Connects to playServer and joins room currentPlayerId.
     */
    public final void connectPlayServer() {
        if (this.playServer == null || this.currentPlayerId < 0) {
            return;
        }
        if (this.connection != null) {
            this.connection.abort();
        }
        this.clearAll();
        this.phase = 1;
        this.currentSeat = -1;
        this.activeId = -1;
        this.roomReady = false;
        this.blocked = true;
        this.waiting = true;
        if (DataCodec.networkType == 3) {
            this.connection = new SocketClient(this, this.playServer.address, this.playServer.port);
        } else {
            this.connection = new HttpTransport(this, this.playServer.address, this.playServer.port);
        }
        this.connection.begin();
    }

    /**
     * Drops the room connection and every table; afterwards no room is entered.
     */
    public final void leaveRoomAndReset() {
        Transport old = this.connection;
        this.connection = null;
        if (old != null) {
            old.abort();
        }
        this.clearAll();
        this.phase = 0;
        this.currentSeat = -1;
        this.activeId = -1;
        this.roomReady = false;
        this.waiting = false;
        this.blocked = false;
        this.needsRedraw = true;
        this.session.inRoom = false;
    }

    public final void leaveRoom() {
        this.leaveRoomAndReset();
        this.session.callback.flushView();
    }

    public final void notifyHidden() {
        this.leaveRoom();
    }

    public final int roomLevelOf(Player player) {
        return player == null ? 0 : player.level;
    }

    public final int getRoomLevel() {
        return this.playServer == null ? 0 : this.roomLevelOf(this.playServer.findPlayer(this.currentPlayerId));
    }

    public final int getMode() {
        return this.mode;
    }

    public final int getState() {
        return this.phase;
    }

    public final RoomClient getSession() {
        return this;
    }

    public final boolean isPlaying() {
        return this.phase == 5;
    }

    /**
     * clear stands up from the current table, if any; otherwise sits at table, seat.
     */
    public final void selectSeat(boolean clear, int table, int seat) {
        if (clear) {
            if (this.phase >= 3) {
                this.sendPacket((short)104, new byte[0]);
            }
            return;
        }
        this.requestSeat(table, seat, 0);
    }

    /**
     * Watches the game at table from seat.
     */
    public final void sitDown(int table, int seat) {
        this.requestSeat(table, seat, 1);
    }

    private void requestSeat(int table, int seat, int watch) {
        byte[] body = new byte[36];
        body[0] = (byte)table;
        body[1] = (byte)seat;
        body[2] = (byte)watch;
        System.arraycopy(this.seatPassword, 0, body, 3, 16);
        body[19] = (byte)(this.passwordSet ? 1 : 0);
        System.arraycopy(this.tablePassword, 0, body, 20, 16);
        this.waiting = true;
        this.sendPacket((short)103, body);
    }

    public final void requestTable(int board, int type) {
        this.waiting = true;
        this.sendPacket((short)106, RoomClient.bytes(board - 1, type));
    }

    public final void quickJoin() {
        this.waiting = true;
        this.sendPacket((short)105, new byte[0]);
    }

    /**
     * Stands up from the table and goes back to the hall.
     */
    public final void reset() {
        if (this.phase >= 3) {
            this.sendPacket((short)104, new byte[0]);
            this.phase = this.roomReady ? 2 : 0;
            this.currentSeat = -1;
            this.activeId = -1;
            this.session.callback.flushView();
        }
    }

    public final void onIdleTimeout() {
        this.reset();
    }

    public final void start() {
        this.sendPacket((short)107, new byte[0]);
    }

    public final void end() {
        if (this.phase == 5) {
            this.phase = 4;
        }
        this.sendPacket((short)108, new byte[0]);
    }

    public final void sendStatus(int type, int reason) {
        this.sendPacket((short)109, RoomClient.bytes(type, reason));
    }

    public final void showLevelNotice() {
        this.session.callback.postText("\u4f60\u7684\u7ea7\u522b\u4e0d\u591f\uff0c\u4e0d\u80fd\u5728\u672c\u623f\u95f4\u5f00\u59cb\u6e38\u620f");
    }

    /**
     * Sends a game packet to the other clients at the table. gameId is set from type, and an
     * unset seat becomes this client's seat, so the local dispatch that follows sees the same.
     */
    public final void send(SaveState d, RoomTypes type) {
        d.progress.gameId = type.index;
        if (d.progress.seat == -1) {
            d.progress.seat = this.currentSeat;
        }
        int n = d.progress.data.size();
        PacketBuffer packetBuffer = new PacketBuffer();
        packetBuffer.allocate(37 + n * 4);
        try {
            GameSession.writeHeader(packetBuffer, (short)110, 37 + n * 4);
            packetBuffer.writeInt(d.progress.command);
            packetBuffer.writeInt(d.progress.param);
            packetBuffer.writeInt(d.progress.extra);
            packetBuffer.writeInt(d.progress.seat);
            packetBuffer.writeInt(d.progress.count);
            packetBuffer.writeInt(d.progress.gameId);
            packetBuffer.writeInt(d.progress.mode);
            packetBuffer.writeShort((short)n);
            for (int i = 0; i < n; ++i) {
                packetBuffer.writeInt(((Integer)d.progress.data.elementAt(i)).intValue());
            }
        }
        catch (ProtocolException protocolException) {
            return;
        }
        if (this.connection != null) {
            this.connection.send(packetBuffer.data);
        }
    }

    /**
     * Hands a game packet this client sent to its own game view, as one received. In a room of
     * level above 0 the server sends it back instead, with what the server fills in.
     */
    public final void dispatch(final SaveState d) {
        if (this.getRoomLevel() == 0) {
            this.receive(d);
        }
    }

    /**
     * Hands a game packet to the game view on this client. Packets of the table, its own and
     * received ones, are handled one after another in the order they come.
     */
    private void receive(final SaveState d) {
        this.gameLoop.execute(new Runnable() {
            public void run() {
                GameHandler.dispatchEvent(d);
            }
        });
    }

    public final void transmit(byte[] target, String text) {
        PacketBuffer packetBuffer = new PacketBuffer();
        packetBuffer.allocate(17 + text.length() * 2);
        try {
            GameSession.writeHeader(packetBuffer, (short)111, 17 + text.length() * 2);
            packetBuffer.writePaddedBytes(target, 8);
            packetBuffer.writeShort((short)text.length());
            packetBuffer.writeString(text, text.length());
        }
        catch (ProtocolException protocolException) {
            return;
        }
        if (this.connection != null) {
            this.connection.send(packetBuffer.data);
        }
    }

    public final void sendScoreUpdate(int[] scores, int[] lose, int[] draw) {
        PacketBuffer packetBuffer = new PacketBuffer();
        packetBuffer.allocate(8 + scores.length * 12);
        try {
            GameSession.writeHeader(packetBuffer, (short)112, 8 + scores.length * 12);
            packetBuffer.writeByte((byte)scores.length);
            for (int i = 0; i < scores.length; ++i) {
                packetBuffer.writeInt(scores[i]);
                packetBuffer.writeInt(lose[i]);
                packetBuffer.writeInt(draw[i]);
            }
        }
        catch (ProtocolException protocolException) {
            return;
        }
        if (this.connection != null) {
            this.connection.send(packetBuffer.data);
        }
    }

    /**
     * Connected: joins the room.
     */
    @Override
    public final void sendPendingRequest() {
        PacketBuffer packetBuffer = new PacketBuffer();
        packetBuffer.allocate(75);
        try {
            GameSession.writeHeader(packetBuffer, (short)101, 75);
            packetBuffer.writeByte((byte)this.currentPlayerId);
            packetBuffer.writeShort((short)this.roomServerId);
            DataCodec.getInstance().writeFull(packetBuffer);
            packetBuffer.writeByte((byte)(this.session.ready ? 1 : 0));
            packetBuffer.writeBytes(this.session.iv);
        }
        catch (ProtocolException protocolException) {
            return;
        }
        this.connection.send(packetBuffer.data);
    }

    /**
     * Gateway requests of the HTTP transport, as in GameSession.sendRequest: 1 connects the
     * gateway to the play server, 2 closes that link.
     */
    @Override
    public final void sendRequest(int type) {
        Transport transport = this.connection;
        if (!(transport instanceof HttpTransport)) {
            return;
        }
        PacketBuffer packetBuffer = new PacketBuffer();
        try {
            if (type == 1) {
                packetBuffer.allocate(13);
                String address = ((HttpTransport)transport).address;
                byte[] addressBytes = new byte[4];
                for (int i = 0; i < 3; ++i) {
                    int dot = address.indexOf(46);
                    addressBytes[i] = (byte)Integer.parseInt(address.substring(0, dot));
                    address = address.substring(dot + 1);
                }
                addressBytes[3] = (byte)Integer.parseInt(address);
                transport.host = DataCodec.host;
                transport.port = DataCodec.port;
                GameSession.writeHeader(packetBuffer, (short)800, 13);
                packetBuffer.writeBytes(addressBytes);
                packetBuffer.writeShort((short)((HttpTransport)transport).portNo);
            } else if (type == 2) {
                packetBuffer.allocate(7);
                GameSession.writeHeader(packetBuffer, (short)801, 7);
            } else {
                return;
            }
        }
        catch (ProtocolException protocolException) {
            return;
        }
        transport.send(packetBuffer.data);
    }

    @Override
    public final void onDisconnect(int reason) {
        if (this.connection == null) {
            return;
        }
        this.connection.connected = false;
        this.connection.abort();
        this.roomReady = false;
        this.waiting = false;
        this.session.callback.handleDisconnect(false, reason);
    }

    @Override
    public final void disconnect() {
        this.onDisconnect(0);
    }

    private static Slot readSlot(PacketBuffer in) throws PacketUnderflowException {
        Slot slot = new Slot();
        slot.subId = in.readUByte();
        in.readBytes(slot.keyB, 8);
        slot.title = in.readString(10);
        slot.name = in.readString(6);
        slot.score = in.readInt();
        slot.bonus = in.readInt();
        slot.hits = in.readInt();
        slot.misses = in.readInt();
        slot.power = in.readInt();
        slot.energy = in.readInt();
        slot.level = in.readUByte();
        slot.state = in.readUByte();
        slot.locked = in.readUByte() != 0;
        slot.timer = in.readUByte();
        slot.ready = in.readUByte() != 0;
        in.readBytes(slot.keyC, 8);
        return slot;
    }

    private RecordList readTable(PacketBuffer in) throws PacketUnderflowException {
        RecordList table = new RecordList(this.zoneId);
        table.index = in.readUByte();
        table.locked = in.readUByte() != 0;
        table.revision = in.readUByte();
        short n = in.readUByte();
        for (int i = 0; i < n; ++i) {
            table.records.addElement(RoomClient.readSlot(in));
        }
        return table;
    }

    private Slot seatSlot(int seat) {
        RecordList table = this.currentContainer();
        return table == null ? null : table.findById(seat);
    }

    @Override
    public final int onData(byte[] data, int length, int offset) {
        if (data == null) {
            return -1;
        }
        this.buffer.wrap(data, length, offset);
        while (this.buffer.position < length) {
            int start = this.buffer.position;
            int size;
            try {
                size = this.buffer.readInt();
            }
            catch (PacketUnderflowException underflow) {
                return start;
            }
            if (size == 0) continue;
            if (start + size > length) {
                return start;
            }
            try {
                short command = this.buffer.readShort();
                this.buffer.readUByte();
                switch (command) {
                    case 201: {
                        this.mode = this.buffer.readUByte();
                        this.gameType = this.buffer.readUByte();
                        short n = this.buffer.readUByte();
                        tableCount = n;
                        this.zoneId = this.currentPlayerId;
                        Vector tables = new Vector();
                        for (int i = 0; i < n; ++i) {
                            tables.addElement(this.readTable(this.buffer));
                        }
                        this.containers = tables;
                        DataCodec.roomId = this.currentPlayerId;
                        this.phase = 2;
                        this.roomReady = true;
                        this.blocked = false;
                        this.waiting = false;
                        this.needsRedraw = true;
                        this.session.callback.flushView();
                        break;
                    }
                    case 202: {
                        short reason = this.buffer.readUByte();
                        this.leaveRoomAndReset();
                        if (reason == 1) {
                            GameHandler.dispatchPasswordRequest();
                        } else {
                            this.session.callback.applyState(true, reason);
                        }
                        break;
                    }
                    case 203: {
                        RecordList table = this.readTable(this.buffer);
                        for (int i = 0; i < this.containers.size(); ++i) {
                            if (((RecordList)this.containers.elementAt(i)).index != table.index) continue;
                            this.containers.setElementAt(table, i);
                        }
                        this.needsRedraw = true;
                        break;
                    }
                    case 204: {
                        this.activeId = this.buffer.readUByte();
                        this.currentSeat = this.buffer.readUByte();
                        this.phase = this.buffer.readUByte() == 1 ? 3 : 4;
                        this.waiting = false;
                        GameHandler.dispatchRestart();
                        this.session.callback.flushView();
                        break;
                    }
                    case 205: {
                        if (this.phase >= 3) {
                            this.phase = 2;
                            this.currentSeat = -1;
                            this.activeId = -1;
                            this.session.callback.flushView();
                        }
                        break;
                    }
                    case 206: {
                        this.waiting = false;
                        this.session.callback.applyState(false, this.buffer.readUShort());
                        break;
                    }
                    case 207: {
                        if (this.phase == 4) {
                            this.phase = 5;
                        }
                        GameHandler.dispatchExitCheck();
                        break;
                    }
                    case 208: {
                        SaveState d = new SaveState();
                        d.progress.command = this.buffer.readInt();
                        d.progress.param = this.buffer.readInt();
                        d.progress.extra = this.buffer.readInt();
                        d.progress.seat = this.buffer.readInt();
                        d.progress.count = this.buffer.readInt();
                        d.progress.gameId = this.buffer.readInt();
                        d.progress.mode = this.buffer.readInt();
                        int n = this.buffer.readUShort();
                        for (int i = 0; i < n; ++i) {
                            d.progress.data.addElement(new Integer(this.buffer.readInt()));
                        }
                        d.progress.rank = n;
                        this.receive(d);
                        break;
                    }
                    case 209: {
                        Slot from = this.seatSlot(this.buffer.readUByte());
                        Slot to = this.seatSlot(this.buffer.readUByte());
                        String text = this.buffer.readString(this.buffer.readUShort());
                        if (from != null) {
                            GameHandler.dispatchChat(from, to, text);
                        }
                        break;
                    }
                    case 210: {
                        short seat = this.buffer.readUByte();
                        short type = this.buffer.readUByte();
                        GameHandler.dispatchSeatState(seat, type, this.buffer.readUByte());
                        break;
                    }
                    case 211: {
                        short n = this.buffer.readUByte();
                        byte[][] ids = new byte[n][8];
                        int[] score = new int[n];
                        int[] win = new int[n];
                        int[] lose = new int[n];
                        int[] draw = new int[n];
                        byte[][] coins = new byte[n][8];
                        for (int i = 0; i < n; ++i) {
                            this.buffer.readBytes(ids[i], 8);
                            score[i] = this.buffer.readInt();
                            win[i] = this.buffer.readInt();
                            lose[i] = this.buffer.readInt();
                            draw[i] = this.buffer.readInt();
                            this.buffer.readBytes(coins[i], 8);
                        }
                        if (this.phase == 5) {
                            this.phase = 4;
                        }
                        if (this.getRoomLevel() > 0) {
                            GameHandler.dispatchScoreResult(this.currentSeat, ids, score, coins);
                        }
                        GameHandler.dispatchRoundResult(ids, score, win, lose, draw, coins);
                        break;
                    }
                    case 212: {
                        if (this.phase == 5) {
                            this.phase = 4;
                        }
                        final int seat = this.buffer.readUByte();
                        // After the table's packets that came before it: one still being handled
                        // would otherwise set its state over the left round's.
                        this.gameLoop.execute(new Runnable() {
                            public void run() {
                                GameHandler.dispatchPlayerLeft(seat);
                            }
                        });
                        break;
                    }
                    default:
                        break;
                }
            }
            catch (PacketUnderflowException underflow) {
                underflow.printStackTrace();
            }
            catch (RuntimeException runtimeException) {
                // A failure in the view does not end the connection.
                BitmapUtil.logLine("RoomClient: " + runtimeException);
                runtimeException.printStackTrace();
            }
            this.buffer.position = start + size;
        }
        return length;
    }
}
