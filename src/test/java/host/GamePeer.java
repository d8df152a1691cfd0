package host;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.Accounts;

/** Another player: a raw connection to the game stand-in in RoomClient's wire format, logged in (1 → 2). */
public final class GamePeer implements AutoCloseable {
    public final int id;
    private final Socket socket;
    private final OutputStream out;
    private final LinkedBlockingQueue<byte[]> in = new LinkedBlockingQueue<>();
    private final byte[] token;

    /** Registers name (password "pw") with the account stand-in and logs it in to the game stand-in. */
    public GamePeer(String name) throws Exception {
        id = Accounts.register(name, "pw", name, "");
        socket = new Socket("127.0.0.1", StandIns.GAME_PORT);
        out = socket.getOutputStream();
        Thread reader = new Thread(() -> {
            try {
                DataInputStream d = new DataInputStream(socket.getInputStream());
                while (true) {
                    in.add(read(d));
                }
            } catch (IOException e) {
                // closed
            }
        });
        reader.setDaemon(true);
        reader.start();
        byte[] salted = Arrays.copyOf(md5("pw"), 24);
        System.arraycopy(next(553), 8, salted, 16, 8);
        send(1, body(72).put((byte) 2).putShort((short) 27).put(key()).put(new byte[24])
                .put(MessageDigest.getInstance("MD5").digest(salted)).put((byte) 1).putInt(65856)
                .put(new byte[8]).put(key()));
        token = Arrays.copyOfRange(next(2), 26, 58);
    }

    private byte[] key() {
        return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(id).array();
    }

    /** Joins the room (101 → 201). */
    public void join(int room) throws Exception {
        send(101, body(68).put((byte) room).putShort((short) 0).put(key()).put(new byte[8]).put(token)
                .put((byte) 0).put(new byte[16]));
        next(201);
    }

    /** Sits at table, seat (a table password locks it): 0 when seated, else the refusal code. */
    public int sit(int table, int seat, String password, String lock) throws Exception {
        send(103, body(36).put((byte) table).put((byte) seat).put((byte) 0)
                .put(password == null ? new byte[16] : md5(password)).put((byte) (lock == null ? 0 : 1))
                .put(lock == null ? new byte[16] : md5(lock)));
        while (true) {
            byte[] p = next(-1);
            int command = p[4] & 255 | (p[5] & 255) << 8;
            if (command == 204) {
                return 0;
            } else if (command == 206) {
                return p[7] & 255 | (p[8] & 255) << 8;
            }
        }
    }

    public static ByteBuffer body(int n) {
        return ByteBuffer.allocate(n).order(ByteOrder.LITTLE_ENDIAN);
    }

    public static byte[] md5(String text) throws Exception {
        return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
    }

    /** A whole packet: length, command, version 8, body. */
    public static byte[] packet(int command, byte[] body) {
        return body(7 + body.length).putInt(7 + body.length).putShort((short) command).put((byte) 8).put(body).array();
    }

    /** The next whole packet on the stream. */
    public static byte[] read(DataInputStream d) throws IOException {
        byte[] p = new byte[4];
        d.readFully(p);
        p = Arrays.copyOf(p, ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN).getInt());
        d.readFully(p, 4, p.length - 4);
        return p;
    }

    public void send(int command, ByteBuffer body) throws IOException {
        send(command, body.array());
    }

    public void send(int command, byte[] body) throws IOException {
        out.write(packet(command, body));
        out.flush();
    }

    /** The next packet of this command (any command for -1); others are dropped. */
    public byte[] next(int command) throws Exception {
        while (true) {
            byte[] p = in.poll(5, TimeUnit.SECONDS);
            if (p == null) {
                throw new AssertionError("no packet " + command);
            }
            if (command == -1 || (p[4] & 255 | (p[5] & 255) << 8) == command) {
                return p;
            }
        }
    }

    @Override
    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // closed
        }
    }
}
