/*
 * Stand-in (not the real service): the game server the client's tvgame.net layer talks to
 * (settings game_host / game_port, 127.0.0.1:18081). Plain JDK sockets, no Android.
 *
 * On one port it speaks
 *  - the lobby protocol of GameSession over TCP: seed 553 on connect; login 1 checked against
 *    Accounts (digest MD5(MD5(password) || seed)) and answered with 2 (user block and a server
 *    list naming this server with its rooms) or 3 (reason 1 unknown user, 2 wrong password);
 *    room counts 7 -> 8, 23 -> 24, 21 -> 22;
 *  - the HTTP gateway framing of HttpTransport (POST bodies '{' u16 len, int32 session, u16
 *    counter, packets '}'; commands 800 connect, 801 close, 803 poll, reply 804 = nothing), relayed
 *    to the same logic as a socket connection;
 *  - the room protocol of RoomClient (its wire format is described at the top of
 *    tvgame/net/RoomClient.java): rooms of TABLES tables with 4 seats, table passwords, watchers,
 *    seat state, rounds started when four players are ready, game packets relayed to the other
 *    clients at the table with the sender's absolute seat stamped in (in a room of coins, level
 *    above 0, to its sender too), chat and results.
 * Every packet: int32 LE length (header included), int16 LE command, u8 version 8, body.
 *
 * API: new GameServer(port) (0 = any free port), start(), stop(), getPort(), addRoom(...);
 * main(args): port from args[0], default 18081.
 * Game packets go through onGamePacket(...), the hook for the mahjong relay and bots.
 */
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class GameServer {

    /** Tables per room: the same number as tvgame.net.RoomClient.tableCount. */
    public static final int TABLES = 20;
    /** Seats per table (tvgame.net.RecordList.maxSize). */
    public static final int SEATS = 4;
    static final int VERSION = 8;
    /** Refusal codes of DENIED (206), passed to the client's GameHandler.applyState. */
    public static final int DENY_TAKEN = 791, DENY_PLAYING = 793, DENY_PASSWORD = 794, DENY_NOT_ALLOWED = 795, DENY_NO_SEAT = 796;

    private final int requestedPort;
    private ServerSocket serverSocket;
    private Thread acceptThread;
    private volatile boolean running;
    private final List<Socket> sockets = new Vector<Socket>();
    private final List<Room> rooms = new ArrayList<Room>();
    /** Session password (String(16) of login reply 2) per user id; JOIN must present it. */
    private final Map<Integer, String> tokens = new HashMap<Integer, String>();
    private final Map<Integer, Gateway> gateways = new HashMap<Integer, Gateway>();
    private int nextGatewayId = 1;
    private final SecureRandom random = new SecureRandom();
    /** The mahjong round: relay, the flower round's 28, and bots on the seats no player takes. */
    public final MahjongTableBots bots = new MahjongTableBots(this);

    public GameServer(int port) {
        this.requestedPort = port;
        addRoom(1, "新手场", 0, 0, 0, null);
        addRoom(2, "普通场", 0, 0, 0, null);
        addRoom(3, "高手场", 0, 0, 0, null);
    }

    /**
     * Adds a room. level is the room's level byte in the server list (RoomClient.roomLevelOf),
     * mode its type (RoomClient.getMode: 1 wealth, 5 quick match), gameType 9 forbids watching,
     * password (may be null) is asked for on JOIN. A room of level above 0 is a room of coins, where
     * the server deals and settles (MahjongTableBots, result).
     */
    public synchronized Room addRoom(int id, String name, int level, int mode, int gameType, String password) {
        Room r = new Room(id, name, level, mode, gameType, password);
        rooms.add(r);
        return r;
    }

    public synchronized void start() throws IOException {
        if (running) {
            return;
        }
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(requestedPort));
        running = true;
        acceptThread = new Thread(new Runnable() {
            public void run() {
                acceptLoop();
            }
        }, "game-stand-in");
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    public synchronized void stop() {
        running = false;
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            // closing anyway
        }
        synchronized (sockets) {
            for (Socket s : sockets) {
                try {
                    s.close();
                } catch (IOException e) {
                    // closing anyway
                }
            }
            sockets.clear();
        }
        for (Gateway g : new ArrayList<Gateway>(gateways.values())) {
            g.closeSession();
        }
        gateways.clear();
    }

    public synchronized int getPort() {
        return serverSocket != null ? serverSocket.getLocalPort() : requestedPort;
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        GameServer s = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 18081);
        s.start();
        System.out.println("game stand-in on port " + s.getPort());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------------------------------
    // state

    /** A room of the server list (a Player on the client). */
    public final class Room {
        public final int id;
        public final String name;
        public final int level;
        public final int mode;
        public final int gameType;
        final byte[] passwordDigest;
        public final Table[] tables = new Table[TABLES];
        final List<Session> members = new ArrayList<Session>();

        Room(int id, String name, int level, int mode, int gameType, String password) {
            this.id = id;
            this.name = name;
            this.level = level;
            this.mode = mode;
            this.gameType = gameType;
            this.passwordDigest = password == null ? null : md5(password.trim().getBytes(StandardCharsets.UTF_8));
            for (int i = 0; i < TABLES; i++) {
                tables[i] = new Table(this, i);
            }
        }

        public synchronized int occupancy() {
            return members.size();
        }
    }

    /** One table: four seats and its watchers. */
    public final class Table {
        public final Room room;
        public final int index;
        public final Seat[] seats = new Seat[SEATS];
        final List<Session> watchers = new ArrayList<Session>();
        byte[] passwordDigest;
        public boolean playing;
        boolean resultSent;
        final Set<Integer> ended = new HashSet<Integer>();

        Table(Room room, int index) {
            this.room = room;
            this.index = index;
        }

        boolean empty() {
            for (Seat s : seats) {
                if (s != null) {
                    return false;
                }
            }
            return true;
        }

        int freeSeat() {
            for (int i = 0; i < SEATS; i++) {
                if (seats[i] == null) {
                    return i;
                }
            }
            return -1;
        }
    }

    /** A player on a seat; session is null while the player is disconnected from a running round. */
    public static final class Seat {
        public final Accounts.Account user;
        Session session;
        boolean ready;
        boolean disconnected;

        Seat(Accounts.Account user, Session session) {
            this.user = user;
            this.session = session;
        }
    }

    /** Where a session's packets go: a socket, or the reply queue of a gateway session. */
    interface Peer {
        void send(byte[] packet);

        void close();
    }

    /** One connection (socket, or virtual through the gateway). */
    public final class Session {
        final Peer peer;
        final String hostAddress;
        final int hostPort;
        final byte[] seed = new byte[8];
        Accounts.Account user;
        Room room;
        Table table;
        int seat = -1;
        boolean watching;
        boolean closed;

        Session(Peer peer, String hostAddress, int hostPort) {
            this.peer = peer;
            this.hostAddress = hostAddress;
            this.hostPort = hostPort;
            random.nextBytes(seed);
        }

        void send(byte[] packet) {
            if (!closed) {
                peer.send(packet);
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    // packets

    /** Little-endian packet writer; packet() puts the 7-byte header in front. */
    static final class W {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        W u8(int v) {
            out.write(v);
            return this;
        }

        W u16(int v) {
            out.write(v);
            out.write(v >> 8);
            return this;
        }

        W i32(int v) {
            for (int i = 0; i < 4; i++) {
                out.write(v >> (i * 8));
            }
            return this;
        }

        W bytes(byte[] b) {
            out.write(b, 0, b.length);
            return this;
        }

        /** n UTF-16LE units, zero-padded or cut. */
        W str(String s, int n) {
            for (int i = 0; i < n; i++) {
                u16(s != null && i < s.length() ? s.charAt(i) : 0);
            }
            return this;
        }

        byte[] packet(int command) {
            byte[] body = out.toByteArray();
            W w = new W();
            w.i32(body.length + 7).u16(command).u8(VERSION).bytes(body);
            return w.out.toByteArray();
        }
    }

    /** Little-endian reader over a packet body. */
    static final class R {
        final byte[] b;
        int p;

        R(byte[] b) {
            this.b = b;
        }

        int u8() throws EOFException {
            need(1);
            return b[p++] & 255;
        }

        int u16() throws EOFException {
            need(2);
            int v = (b[p] & 255) | (b[p + 1] & 255) << 8;
            p += 2;
            return v;
        }

        int i32() throws EOFException {
            need(4);
            int v = 0;
            for (int i = 0; i < 4; i++) {
                v |= (b[p++] & 255) << (i * 8);
            }
            return v;
        }

        byte[] bytes(int n) throws EOFException {
            need(n);
            byte[] r = Arrays.copyOfRange(b, p, p + n);
            p += n;
            return r;
        }

        String str(int n) throws EOFException {
            need(n * 2);
            StringBuilder sb = new StringBuilder();
            boolean end = false;
            for (int i = 0; i < n; i++) {
                char c = (char) u16();
                if (c == 0) {
                    end = true;
                }
                if (!end) {
                    sb.append(c);
                }
            }
            return sb.toString();
        }

        void need(int n) throws EOFException {
            if (p + n > b.length) {
                throw new EOFException("packet too short");
            }
        }
    }

    /** A game packet (the client's SaveState.progress). */
    public static final class GamePacket {
        public int command, param, extra, seat, count, gameId, mode;
        public final List<Integer> data = new ArrayList<Integer>();

        static GamePacket read(R r) throws EOFException {
            GamePacket g = new GamePacket();
            g.command = r.i32();
            g.param = r.i32();
            g.extra = r.i32();
            g.seat = r.i32();
            g.count = r.i32();
            g.gameId = r.i32();
            g.mode = r.i32();
            int n = r.u16();
            for (int i = 0; i < n; i++) {
                g.data.add(r.i32());
            }
            return g;
        }

        public byte[] packet() {
            W w = new W();
            w.i32(command).i32(param).i32(extra).i32(seat).i32(count).i32(gameId).i32(mode).u16(data.size());
            for (int v : data) {
                w.i32(v);
            }
            return w.packet(208);
        }
    }

    static byte[] md5(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] le8(long v) {
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++) {
            b[i] = (byte) (v >> (i * 8));
        }
        return b;
    }

    static int userIdOf(byte[] key8) {
        return (key8[0] & 255) | (key8[1] & 255) << 8 | (key8[2] & 255) << 16 | (key8[3] & 255) << 24;
    }

    /** 16 bytes from hex pairs, 0xFF past the text (GameSession.parseKey). */
    static byte[] hexKey(String hex) {
        byte[] r = new byte[16];
        for (int i = 0; i < 16; i++) {
            if (hex != null && i < hex.length() / 2) {
                r[i] = (byte) ((Character.digit(hex.charAt(i * 2), 16) & 15) << 4 | (Character.digit(hex.charAt(i * 2 + 1), 16) & 15));
            } else {
                r[i] = -1;
            }
        }
        return r;
    }

    static byte[] ipv4(String address) {
        byte[] b = new byte[4];
        String[] parts = address.split("\\.");
        for (int i = 0; i < 4 && i < parts.length; i++) {
            b[i] = (byte) Integer.parseInt(parts[i]);
        }
        return b;
    }

    // ------------------------------------------------------------------------------------------
    // connections

    private void acceptLoop() {
        while (running) {
            final Socket s;
            try {
                s = serverSocket.accept();
            } catch (IOException e) {
                if (running) {
                    e.printStackTrace();
                }
                return;
            }
            sockets.add(s);
            Thread t = new Thread(new Runnable() {
                public void run() {
                    try {
                        serve(s);
                    } catch (IOException e) {
                        // connection ended
                    } finally {
                        sockets.remove(s);
                        try {
                            s.close();
                        } catch (IOException e) {
                            // closing anyway
                        }
                    }
                }
            }, "game-stand-in-conn");
            t.setDaemon(true);
            t.start();
        }
    }

    /** A socket client never speaks first, so a connection that starts with "POST" or "GET " is HTTP. */
    private void serve(Socket s) throws IOException {
        s.setTcpNoDelay(true);
        BufferedInputStream in = new BufferedInputStream(s.getInputStream());
        in.mark(16);
        s.setSoTimeout(300);
        byte[] head = new byte[4];
        int n = 0;
        try {
            while (n < 4) {
                int r = in.read(head, n, 4 - n);
                if (r < 0) {
                    return;
                }
                n += r;
            }
        } catch (SocketTimeoutException e) {
            // nothing sent: a game socket
        }
        in.reset();
        s.setSoTimeout(0);
        String first = new String(head, 0, n, StandardCharsets.ISO_8859_1);
        if (first.equals("POST") || first.equals("GET ")) {
            serveHttp(s, in);
        } else {
            serveSocket(s, in);
        }
    }

    private String localIpv4(Socket s) {
        InetAddress a = s.getLocalAddress();
        if (a instanceof Inet4Address && !a.isAnyLocalAddress()) {
            return a.getHostAddress();
        }
        return InetAddress.getLoopbackAddress() instanceof Inet4Address
                ? InetAddress.getLoopbackAddress().getHostAddress() : "127.0.0.1";
    }

    private void serveSocket(final Socket s, InputStream in) throws IOException {
        final OutputStream out = s.getOutputStream();
        Session ses = new Session(new Peer() {
            public void send(byte[] packet) {
                synchronized (out) {
                    try {
                        out.write(packet);
                        out.flush();
                    } catch (IOException e) {
                        close();
                    }
                }
            }

            public void close() {
                try {
                    s.close();
                } catch (IOException e) {
                    // closing anyway
                }
            }
        }, localIpv4(s), getPort());
        opened(ses);
        DataInputStream din = new DataInputStream(in);
        try {
            while (true) {
                byte[] h = new byte[4];
                din.readFully(h);
                int len = (h[0] & 255) | (h[1] & 255) << 8 | (h[2] & 255) << 16 | (h[3] & 255) << 24;
                if (len == 0) {
                    continue;
                }
                if (len < 7 || len > 1 << 20) {
                    break;
                }
                byte[] rest = new byte[len - 4];
                din.readFully(rest);
                int cmd = (rest[0] & 255) | (rest[1] & 255) << 8;
                handle(ses, cmd, Arrays.copyOfRange(rest, 3, rest.length));
            }
        } catch (IOException e) {
            // connection ended
        } finally {
            closed(ses);
        }
    }

    /** A session behind the HTTP gateway: its packets wait in out until the next poll. */
    final class Gateway implements Peer {
        final int id;
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        Session session;
        long lastSeen = System.currentTimeMillis();

        Gateway(int id) {
            this.id = id;
        }

        public synchronized void send(byte[] packet) {
            out.write(packet, 0, packet.length);
            notifyAll();
        }

        public void close() {
            closeSession();
        }

        synchronized byte[] take(long waitMillis) {
            long until = System.currentTimeMillis() + waitMillis;
            while (out.size() == 0 && session != null) {
                long left = until - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                try {
                    wait(left);
                } catch (InterruptedException e) {
                    break;
                }
            }
            byte[] b = out.toByteArray();
            out.reset();
            return b;
        }

        void open(String host, int port) {
            closeSession();
            Session ses = new Session(this, host, port);
            synchronized (this) {
                session = ses;
            }
            opened(ses);
        }

        void closeSession() {
            Session ses;
            synchronized (this) {
                ses = session;
                session = null;
                notifyAll();
            }
            if (ses != null) {
                closed(ses);
            }
        }
    }

    private void serveHttp(Socket s, InputStream in) throws IOException {
        OutputStream out = s.getOutputStream();
        while (true) {
            String requestLine = readLine(in);
            if (requestLine == null) {
                return;
            }
            if (requestLine.length() == 0) {
                continue;
            }
            int length = 0;
            boolean close = false;
            String line;
            while ((line = readLine(in)) != null && line.length() > 0) {
                String l = line.toLowerCase(Locale.ROOT);
                if (l.startsWith("content-length:")) {
                    length = Integer.parseInt(l.substring(15).trim());
                } else if (l.startsWith("connection:") && l.contains("close")) {
                    close = true;
                }
            }
            byte[] body = new byte[length];
            new DataInputStream(in).readFully(body);
            byte[] reply = requestLine.startsWith("POST") ? gateway(body) : null;
            String status = reply == null ? "400 Bad Request" : "200 OK";
            if (reply == null) {
                reply = new byte[0];
            }
            out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/octet-stream\r\nContent-Length: "
                    + reply.length + "\r\n" + (close ? "Connection: close\r\n" : "") + "\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            out.write(reply);
            out.flush();
            if (close) {
                return;
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                int n = sb.length();
                if (n > 0 && sb.charAt(n - 1) == '\r') {
                    sb.setLength(n - 1);
                }
                return sb.toString();
            }
            sb.append((char) c);
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    /**
     * One gateway exchange. Request body: '{' u16 L, int32 session (0 = new), u16 counter, packets,
     * '}'. Reply: int32 session, u16 counter, packets (804 when there is nothing).
     */
    byte[] gateway(byte[] body) {
        if (body.length < 10 || body[0] != '{') {
            return null;
        }
        R r = new R(body);
        int sid, counter, len;
        try {
            r.u8();
            len = r.u16();
            sid = r.i32();
            counter = r.u16();
        } catch (EOFException e) {
            return null;
        }
        int end = Math.min(body.length - 1, 3 + len);
        List<byte[]> packets = new ArrayList<byte[]>();
        for (int p = 9; p + 7 <= end; ) {
            int plen = (body[p] & 255) | (body[p + 1] & 255) << 8 | (body[p + 2] & 255) << 16 | (body[p + 3] & 255) << 24;
            if (plen < 7 || p + plen > end) {
                break;
            }
            packets.add(Arrays.copyOfRange(body, p, p + plen));
            p += plen;
        }
        Gateway g;
        synchronized (this) {
            reapGateways();
            if (sid == 0) {
                g = new Gateway(nextGatewayId++);
                gateways.put(g.id, g);
            } else {
                g = gateways.get(sid);
            }
        }
        W head = new W();
        if (g == null) {
            head.i32(sid).u16(counter).bytes(new W().packet(805));
            return head.out.toByteArray();
        }
        g.lastSeen = System.currentTimeMillis();
        boolean polled = true;
        for (byte[] p : packets) {
            int cmd = (p[4] & 255) | (p[5] & 255) << 8;
            byte[] b = Arrays.copyOfRange(p, 7, p.length);
            if (cmd == 800) {
                String host = (b.length >= 6) ? (b[0] & 255) + "." + (b[1] & 255) + "." + (b[2] & 255) + "." + (b[3] & 255) : "127.0.0.1";
                int port = b.length >= 6 ? (b[4] & 255) | (b[5] & 255) << 8 : getPort();
                g.open(host, port);
            } else if (cmd == 801) {
                g.closeSession();
            } else if (cmd != 803) {
                polled = false;
                Session ses = g.session;
                if (ses != null) {
                    handle(ses, cmd, b);
                }
            }
        }
        head.i32(g.id).u16(counter);
        if (sid == 0) {
            return head.out.toByteArray();
        }
        byte[] data = g.take(polled ? 1000 : 0);
        head.bytes(data.length > 0 ? data : new W().packet(804));
        return head.out.toByteArray();
    }

    /** Gateway sessions not polled for a minute are closed (their client is gone). */
    private void reapGateways() {
        long now = System.currentTimeMillis();
        for (Iterator<Gateway> it = gateways.values().iterator(); it.hasNext(); ) {
            Gateway g = it.next();
            if (now - g.lastSeen > 60000) {
                it.remove();
                g.closeSession();
            }
        }
    }

    // ------------------------------------------------------------------------------------------
    // logic

    synchronized void opened(Session s) {
        s.send(new W().u8(0).bytes(s.seed).u16(0).packet(553));
    }

    synchronized void closed(Session s) {
        if (s.closed) {
            return;
        }
        leaveRoom(s);
        s.closed = true;
        s.peer.close();
    }

    synchronized void handle(Session s, int cmd, byte[] body) {
        R r = new R(body);
        try {
            switch (cmd) {
                case 1: login(s, r); break;
                case 7: roomCounts(s, r); break;
                case 23: userInfo(s, r); break;
                case 21: action2(s, r); break;
                case 101: join(s, r); break;
                case 103: sit(s, r.u8(), r.u8(), r.u8() == 1, r.bytes(16), r.u8() == 1, r.bytes(16)); break;
                case 104: stand(s, true); break;
                case 105: quickJoin(s); break;
                case 106: goTo(s, r.u8(), r.u8()); break;
                case 107: ready(s); break;
                case 108: endRound(s); break;
                case 109: status(s, r.u8(), r.u8()); break;
                case 110: gamePacket(s, GamePacket.read(r)); break;
                case 111: chat(s, r.bytes(8), r.str(r.u16())); break;
                case 112: score(s, r); break;
                default: break;
            }
        } catch (EOFException e) {
            // a short packet is dropped
        }
    }

    private void login(Session s, R r) throws EOFException {
        r.u8();
        r.u16();
        byte[] padded = r.bytes(32);
        byte[] digest = r.bytes(16);
        r.u8();
        r.i32();
        byte[] lastKey = r.bytes(8);
        byte[] nextKey = r.bytes(8);
        Accounts.Account a = Accounts.find(userIdOf(padded));
        if (a == null) {
            s.send(new W().u8(1).packet(3));
            return;
        }
        boolean ok = false;
        for (byte[] key : new byte[][] {md5(a.getPassword().trim().getBytes(StandardCharsets.UTF_8)), hexKey(a.getPassword())}) {
            byte[] salted = new byte[24];
            System.arraycopy(key, 0, salted, 0, 16);
            System.arraycopy(s.seed, 0, salted, 16, 8);
            ok |= Arrays.equals(md5(salted), digest);
        }
        if (!ok) {
            s.send(new W().u8(2).packet(3));
            return;
        }
        s.user = a;
        StringBuilder token = new StringBuilder();
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        for (int i = 0; i < 16; i++) {
            token.append(chars.charAt(random.nextInt(chars.length())));
        }
        tokens.put(a.getId(), token.toString());
        byte[] userSeed = new byte[8];
        random.nextBytes(userSeed);
        String nick = a.getDisplayName();
        W w = new W();
        w.u8(0).u16(1).bytes(lastKey).bytes(nextKey).str(token.toString(), 16).u8(0).bytes(userSeed)
                .bytes(new byte[8]).bytes(new byte[8]).u8(0).u8(0).i32(0).u16(nick.length() * 2).str(nick, nick.length())
                .i32(0).i32(0);
        w.u16(1).bytes(ipv4(s.hostAddress)).str("麻将", 10).u16(s.hostPort).u16(rooms.size());
        for (Room room : rooms) {
            w.u8(room.id).str(room.name, 10).i32(room.occupancy()).u8(room.level);
        }
        s.send(w.packet(2));
    }

    private Room room(int id) {
        for (Room r : rooms) {
            if (r.id == id) {
                return r;
            }
        }
        return null;
    }

    private void roomCounts(Session s, R r) throws EOFException {
        int n = r.i32();
        W w = new W().i32(n);
        for (int i = 0; i < n; i++) {
            byte[] ip = r.bytes(4);
            byte[] port = r.bytes(2);
            int id = r.u8();
            Room room = room(id);
            w.bytes(ip).bytes(port).u8(id).i32(room == null ? -1 : room.occupancy());
        }
        s.send(w.packet(8));
    }

    private void userInfo(Session s, R r) throws EOFException {
        byte[] nextKey = r.bytes(8);
        Accounts.Account a = Accounts.find(userIdOf(nextKey));
        int total = 0;
        for (Room room : rooms) {
            total += room.occupancy();
        }
        s.send(new W().bytes(nextKey).u8(a == null ? 1 : 0).i32(a == null ? 0 : (int) a.getCoins()).i32(total).packet(24));
    }

    private void action2(Session s, R r) throws EOFException {
        byte[] nextKey = r.bytes(8);
        byte[] lastKey = r.bytes(8);
        Accounts.Account a = Accounts.find(userIdOf(nextKey));
        s.send(new W().bytes(nextKey).u8(a != null ? 1 : 3).u8(0).i32(a == null ? 0 : (int) a.getCoins())
                .bytes(nextKey).bytes(lastKey).bytes(new byte[8]).u8(0).u8(0).u8(0).packet(22));
    }

    // room side

    private void join(Session s, R r) throws EOFException {
        int roomId = r.u8();
        r.u16();
        byte[] nextKey = r.bytes(8);
        r.bytes(8);
        String token = r.str(16);
        boolean hasPassword = r.u8() == 1;
        byte[] password = r.bytes(16);
        Accounts.Account a = Accounts.find(userIdOf(nextKey));
        Room room = room(roomId);
        if (a == null || !token.equals(tokens.get(a.getId())) || room == null) {
            s.send(new W().u8(2).packet(202));
            return;
        }
        if (room.passwordDigest != null && !(hasPassword && Arrays.equals(password, room.passwordDigest))) {
            s.send(new W().u8(1).packet(202));
            return;
        }
        leaveRoom(s);
        s.user = a;
        s.room = room;
        room.members.add(s);
        W w = new W().u8(room.mode).u8(room.gameType).u8(TABLES);
        for (Table t : room.tables) {
            writeTable(w, t);
        }
        s.send(w.packet(201));
        // A seat kept for this user from a running round is taken back.
        for (Table t : room.tables) {
            for (int i = 0; i < SEATS; i++) {
                Seat seat = t.seats[i];
                if (seat != null && seat.disconnected && seat.user.getId() == a.getId()) {
                    seat.session = s;
                    seat.disconnected = false;
                    s.table = t;
                    s.seat = i;
                    s.watching = false;
                    s.send(new W().u8(t.index).u8(i).u8(0).packet(204));
                    broadcastTable(t);
                    onRejoin(t, i);
                    return;
                }
            }
        }
    }

    private void leaveRoom(Session s) {
        if (s.room == null) {
            return;
        }
        if (s.table != null) {
            Table t = s.table;
            if (s.watching) {
                t.watchers.remove(s);
                s.table = null;
                s.seat = -1;
            } else if (t.playing) {
                // The seat waits for the player to come back until the round ends.
                Seat seat = t.seats[s.seat];
                seat.session = null;
                seat.disconnected = true;
                s.table = null;
                s.seat = -1;
                boolean player = false;
                for (Seat other : t.seats) {
                    player |= other != null && other.session != null;
                }
                if (!player) {
                    // The last player gone: the round ends, the bots leave.
                    finishRound(t);
                }
                broadcastTable(t);
            } else {
                stand(s, false);
            }
        }
        s.room.members.remove(s);
        s.room = null;
    }

    private void writeTable(W w, Table t) {
        int n = 0;
        for (Seat seat : t.seats) {
            if (seat != null) {
                n++;
            }
        }
        w.u8(t.index).u8(t.passwordDigest != null ? 1 : 0).u8(t.playing ? 0 : 1).u8(n);
        for (int i = 0; i < SEATS; i++) {
            Seat seat = t.seats[i];
            if (seat == null) {
                continue;
            }
            Accounts.Account a = seat.user;
            String nick = a.getDisplayName();
            int wins = a.getWins(), losses = a.getLosses(), draws = a.getDraws();
            w.u8(i).bytes(le8(a.getId())).str(nick, 10).str(rank(wins), 6)
                    .i32(wins * 2 - losses).i32((int) Math.min(Integer.MAX_VALUE, a.getCoins())).i32(wins).i32(losses)
                    .i32(draws).i32(0).u8(seat.ready ? 1 : 0).u8(0).u8(0).u8(seat.disconnected ? 1 : 0)
                    .u8(seat.ready || t.playing ? 1 : 0).bytes(le8(a.getCoins()));
        }
    }

    private static String rank(int wins) {
        return wins < 10 ? "新手" : wins < 50 ? "熟手" : "高手";
    }

    void broadcastTable(Table t) {
        W w = new W();
        writeTable(w, t);
        byte[] p = w.packet(203);
        for (Session m : new ArrayList<Session>(t.room.members)) {
            m.send(p);
        }
    }

    /** Everyone at the table: connected players and watchers. */
    List<Session> atTable(Table t) {
        List<Session> l = new ArrayList<Session>();
        for (Seat seat : t.seats) {
            if (seat != null && seat.session != null) {
                l.add(seat.session);
            }
        }
        l.addAll(t.watchers);
        return l;
    }

    private void deny(Session s, int code) {
        s.send(new W().u16(code).packet(206));
    }

    private void sit(Session s, int table, int seatNo, boolean watch, byte[] seatPassword, boolean lock, byte[] tablePassword) {
        Room room = s.room;
        if (room == null) {
            return;
        }
        if (table < 0 || table >= TABLES || seatNo < 0 || seatNo >= SEATS) {
            deny(s, DENY_NOT_ALLOWED);
            return;
        }
        Table t = room.tables[table];
        if (s.table == t && s.seat == seatNo && s.watching == watch) {
            s.send(new W().u8(table).u8(seatNo).u8(watch ? 1 : 0).packet(204));
            return;
        }
        if (s.table != null && !s.watching && s.table.playing) {
            deny(s, DENY_PLAYING);
            return;
        }
        if (watch) {
            if (room.gameType == 9) {
                deny(s, DENY_NOT_ALLOWED);
                return;
            }
            if (t.passwordDigest != null && !Arrays.equals(seatPassword, t.passwordDigest)) {
                deny(s, DENY_PASSWORD);
                return;
            }
            stand(s, false);
            t.watchers.add(s);
            s.table = t;
            s.seat = seatNo;
            s.watching = true;
            s.send(new W().u8(table).u8(seatNo).u8(1).packet(204));
            if (t.playing) {
                bots.requestState(t, s);
            }
            return;
        }
        if (t.seats[seatNo] != null || t.playing) {
            deny(s, DENY_TAKEN);
            return;
        }
        if (t.passwordDigest != null && !Arrays.equals(seatPassword, t.passwordDigest)) {
            deny(s, DENY_PASSWORD);
            return;
        }
        stand(s, false);
        if (t.empty()) {
            t.passwordDigest = lock ? tablePassword : null;
        }
        t.seats[seatNo] = new Seat(s.user, s);
        s.table = t;
        s.seat = seatNo;
        s.watching = false;
        s.send(new W().u8(table).u8(seatNo).u8(0).packet(204));
        broadcastTable(t);
    }

    /** Leaves seat or watch. A player leaving a running round ends it for the others (LEFT). */
    private void stand(Session s, boolean reply) {
        Table t = s.table;
        if (t != null) {
            if (s.watching) {
                t.watchers.remove(s);
            } else {
                int seatNo = s.seat;
                t.seats[seatNo] = null;
                if (t.playing) {
                    // The others see the round over (ready flags cleared) before the notice.
                    finishRound(t);
                    broadcastTable(t);
                    byte[] left = new W().u8(seatNo).packet(212);
                    for (Session m : atTable(t)) {
                        m.send(left);
                    }
                } else {
                    bots.freeSeats(t, false);
                    if (t.empty()) {
                        t.passwordDigest = null;
                    }
                    broadcastTable(t);
                }
            }
            s.table = null;
            s.seat = -1;
            s.watching = false;
        }
        if (reply) {
            s.send(new W().packet(205));
        }
    }

    private void quickJoin(Session s) {
        Room room = s.room;
        if (room == null) {
            return;
        }
        Table best = null;
        for (Table t : room.tables) {
            if (!t.playing && t.passwordDigest == null && t.freeSeat() >= 0 && (best == null || (best.empty() && !t.empty()))) {
                best = t;
            }
        }
        if (best == null) {
            deny(s, DENY_NO_SEAT);
            return;
        }
        sit(s, best.index, best.freeSeat(), false, new byte[16], false, new byte[16]);
    }

    private void goTo(Session s, int table, int type) {
        Room room = s.room;
        if (room == null) {
            return;
        }
        if (table >= TABLES) {
            deny(s, DENY_NOT_ALLOWED);
            return;
        }
        if (type == 1) {
            sit(s, table, 0, true, new byte[16], false, new byte[16]);
            return;
        }
        int free = room.tables[table].freeSeat();
        if (free < 0) {
            deny(s, DENY_NO_SEAT);
            return;
        }
        sit(s, table, free, false, new byte[16], false, new byte[16]);
    }

    private void ready(Session s) {
        Table t = s.table;
        if (t == null || s.watching || t.playing) {
            return;
        }
        t.seats[s.seat].ready = true;
        bots.seatBots(t);
        broadcastTable(t);
        for (Seat seat : t.seats) {
            if (seat == null || !seat.ready) {
                return;
            }
        }
        t.playing = true;
        t.resultSent = false;
        t.ended.clear();
        byte[] start = new W().packet(207);
        for (Session m : atTable(t)) {
            m.send(start);
        }
        broadcastTable(t);
        onRoundStart(t);
    }

    private void endRound(Session s) {
        Table t = s.table;
        if (t == null || s.watching || !t.playing) {
            return;
        }
        t.ended.add(s.seat);
        for (int i = 0; i < SEATS; i++) {
            Seat seat = t.seats[i];
            if (seat != null && seat.session != null && !t.ended.contains(i)) {
                return;
            }
        }
        finishRound(t);
        broadcastTable(t);
    }

    /**
     * The round is over: ready flags clear, seats of players who did not come back are freed, and
     * the bots leave if no player is left.
     */
    void finishRound(Table t) {
        t.playing = false;
        t.ended.clear();
        for (int i = 0; i < SEATS; i++) {
            Seat seat = t.seats[i];
            if (seat == null) {
                continue;
            }
            seat.ready = false;
            if (seat.disconnected) {
                t.seats[i] = null;
            }
        }
        bots.freeSeats(t, false);
        if (t.empty()) {
            t.passwordDigest = null;
        }
    }

    private void status(Session s, int type, int reason) {
        Table t = s.table;
        if (t == null || s.watching) {
            return;
        }
        byte[] p = new W().u8(s.seat).u8(type).u8(reason).packet(210);
        for (Session m : atTable(t)) {
            if (m != s) {
                m.send(p);
            }
        }
    }

    private void gamePacket(Session s, GamePacket g) {
        Table t = s.table;
        if (t == null || s.watching) {
            return;
        }
        g.seat = s.seat;
        onGamePacket(t, s.seat, g);
    }

    /**
     * Hook for every game packet a player sends (seat already stamped with the sender's absolute
     * seat). The mahjong relay and bots (server packets 28, 10824, 10826, coin-room tiles) take it;
     * in a room of coins the scores at a round's end (32/6, last seat first) end the round and make
     * its result.
     */
    protected void onGamePacket(Table t, int seat, GamePacket g) {
        if (g.command == 10825) {
            bots.sendState(t, g);
            return;
        }
        if (g.command == 32 && g.param == 6) {
            int[] score = new int[6], lose = new int[6], draw = new int[6];
            for (int i = 0; i < SEATS; i++) {
                score[i] = g.data.get(SEATS - 1 - i);
                lose[i] = score[i] < 0 ? 1 : 0;
                draw[i] = score[i] == 0 ? 1 : 0;
            }
            if (t.playing) {
                finishRound(t);
                broadcastTable(t);
            }
            result(t, score, lose, draw);
            return;
        }
        bots.onGamePacket(t, seat, g);
    }

    /** Hook: a round has started at t (all four players ready). */
    protected void onRoundStart(Table t) {
        bots.onRoundStart(t);
    }

    /** Hook: the player of seat came back to the running round at t. */
    protected void onRejoin(Table t, int seat) {
        bots.requestState(t, t.seats[seat].session);
    }

    /** Sends g to everyone at t except the player on exceptSeat (-1: to all). */
    public synchronized void relay(Table t, int exceptSeat, GamePacket g) {
        byte[] p = g.packet();
        for (int i = 0; i < SEATS; i++) {
            Seat seat = t.seats[i];
            if (seat != null && seat.session != null && i != exceptSeat) {
                seat.session.send(p);
            }
        }
        for (Session w : t.watchers) {
            w.send(p);
        }
    }

    private void chat(Session s, byte[] target, String text) {
        Table t = s.table;
        if (t == null) {
            return;
        }
        int from = s.watching ? 255 : s.seat;
        int to = 255;
        List<Session> receivers = atTable(t);
        if (userIdOf(target) != 0) {
            for (int i = 0; i < SEATS; i++) {
                Seat seat = t.seats[i];
                if (seat != null && seat.session != null && seat.user.getId() == userIdOf(target)) {
                    to = i;
                    receivers = new ArrayList<Session>();
                    receivers.add(seat.session);
                    if (seat.session != s) {
                        receivers.add(s);
                    }
                }
            }
        }
        byte[] p = new W().u8(from).u8(to).u16(text.length()).str(text, text.length()).packet(209);
        for (Session m : receivers) {
            m.send(p);
        }
    }

    /** A score report (absolute seat order). */
    private void score(Session s, R r) throws EOFException {
        Table t = s.table;
        if (t == null || s.watching) {
            return;
        }
        int n = r.u8();
        int[] score = new int[6], lose = new int[6], draw = new int[6];
        for (int i = 0; i < n; i++) {
            int sc = r.i32(), lo = r.i32(), dr = r.i32();
            if (i < 6) {
                score[i] = sc;
                lose[i] = lo;
                draw[i] = dr;
            }
        }
        result(t, score, lose, draw);
    }

    /**
     * The first result of a round goes to the table (RESULT, six entries). Its coins are a seat's
     * wealth, or in a room of coins the coins the seat won or lost: its score.
     */
    private void result(Table t, int[] score, int[] lose, int[] draw) {
        if (t.resultSent) {
            return;
        }
        t.resultSent = true;
        W w = new W().u8(6);
        for (int i = 0; i < 6; i++) {
            Seat seat = i < SEATS ? t.seats[i] : null;
            w.bytes(seat == null ? new byte[8] : le8(seat.user.getId())).i32(score[i]).i32(score[i] > 0 ? 1 : 0)
                    .i32(lose[i]).i32(draw[i]).bytes(seat == null ? new byte[8] : le8(t.room.level > 0 ? score[i] : seat.user.getCoins()));
        }
        byte[] p = w.packet(211);
        for (Session m : atTable(t)) {
            m.send(p);
        }
    }
}
