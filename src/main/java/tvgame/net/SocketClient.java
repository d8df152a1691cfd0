/*
 * begin starts a thread that connects with a 10-second timeout, opens the streams, wraps output in
 * an AsyncWriter, marks the transport connected and calls the listener's sendPendingRequest before
 * reading. The read loop appends bytes, strips a leading HTTP header and passes the buffer to the
 * listener, keeping whatever it does not consume for the next read. abort closes everything and
 * sets idle, which send checks and which stops the thread from reporting a disconnect that abort
 * itself caused.
 */
package tvgame.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * TCP transport that connects and reads on its own thread. Received bytes collect in buffer, with
 * bufferedLength as the count of filled bytes. They are handed to listener.onData, which returns how many
 * bytes it consumed.
 */
public final class SocketClient extends Transport implements Runnable {
    private Socket socket;
    private DataInputStream inputStream;
    private DataOutputStream outputStream;
    private AsyncWriter sender;
    
    public SocketClient(TransportListener listener) {
        this.listener = listener;
    }
    
    public SocketClient(TransportListener listener, String host, int port) {
        this.listener = listener;
        this.host = host;
        this.port = port;
    }
    
    @Override
    public final void stop() {
        // This restarts the connection: it closes the socket if one is open, then begins a new
        // thread even if none existed.
        if (this.socket != null) {
            this.abort();
        }
        this.begin();
    }
    
    @Override
    public final boolean connect(String host, int port) {
        // Returns false without reconnecting only when already pointed at the same host and port
        // and not idle. Otherwise it closes any socket and starts a new connect thread.
        if (this.host.equals(host) && this.port == port && !this.idle) {
            return false;
        }
        if (this.socket != null) {
            this.abort();
        }
        this.host = host;
        this.port = port;
        this.begin();
        return true;
    }
    
    @Override
    public final boolean send(byte[] data) {
        // Data is only queued while connected and not idle. The AsyncWriter does the writing, so
        // true means only that the data was queued.
        if (data == null || !this.connected || this.idle) {
            return false;
        }
        this.sender.enqueue(data);
        return true;
    }
    
    @Override
    public final void begin() {
        this.idle = false;
        new Thread(this).start();
    }
    
    @Override
    public final void abort() {
        DataCodec.ready = false;
        // idle is set before the streams close, so the reader thread, whose blocked read then
        // fails, sees idle and reports nothing.
        this.idle = true;
        if (this.sender != null) {
            this.sender.clearBuffer();
            this.sender = null;
        }
        if (this.inputStream != null) {
            try {
                this.inputStream.close();
            }
            catch (IOException iOException) {
                // empty catch block
            }
            this.inputStream = null;
        }
        if (this.outputStream != null) {
            try {
                this.outputStream.close();
            }
            catch (IOException iOException) {
                // empty catch block
            }
            this.outputStream = null;
        }
        if (this.socket != null) {
            try {
                this.socket.close();
            }
            catch (IOException iOException) {
                // empty catch block
            }
            this.socket = null;
        }
        // Drops any partial packet so a later connection starts with an empty buffer.
        this.bufferedLength = 0;
    }
    
    @Override
    public final void run() {
        try {
            this.socket = new Socket();
            InetSocketAddress inetSocketAddress = new InetSocketAddress(this.host, this.port);
            this.socket.connect(inetSocketAddress, 10000);
            this.inputStream = new DataInputStream(this.socket.getInputStream());
            this.outputStream = new DataOutputStream(this.socket.getOutputStream());
            this.sender = new AsyncWriter(this.outputStream, this.listener);
            this.connected = true;
            // sendPendingRequest runs on this thread after connected is set and before the first
            // read, so its sends are accepted.
            this.listener.sendPendingRequest();
            while (this.inputStream != null) {
                // The loop blocks for one byte, then takes whatever available() reports as already
                // buffered. A negative result means the peer closed the stream.
                int first = this.inputStream.read();
                if (first < 0) break;
                int available = this.inputStream.available();
                if (available >= 0) {
                    // The buffer grows to exactly the needed size, keeping the old contents.
                    // Example: 900 bytes held and 200 available gives a 1101-byte array.
                    if (this.bufferedLength + available + 1 > this.buffer.length) {
                        byte[] previous = this.buffer;
                        this.buffer = null;
                        this.buffer = new byte[this.bufferedLength + available + 1];
                        System.arraycopy(previous, 0, this.buffer, 0, previous.length);
                    }
                    this.buffer[this.bufferedLength] = (byte)first;
                    ++this.bufferedLength;
                    if (available > 0) {
                        // read may return fewer bytes than available, so its return value advances
                        // bufferedLength.
                        this.bufferedLength = this.inputStream.read(this.buffer, this.bufferedLength, available) + this.bufferedLength;
                    }
                    int consumed = 0;
                    // Up to four bytes are held back until more arrive, so the header check and
                    // onData always see at least five.
                    if (this.bufferedLength > 4) {
                        // strip a leading HTTP response header
                        if (this.buffer[0] == 72 && this.buffer[1] == 84 && this.buffer[2] == 84 && this.buffer[3] == 80) {
                            // With 40 or fewer bytes the header is treated as incomplete, and the
                            // loop reads more while keeping what it has.
                            if (this.bufferedLength <= 40) continue;
                            // The header is taken as 37 bytes, and up to four CR or LF bytes at
                            // positions 37 to 40 are skipped too. Example: CR LF CR LF there gives
                            // skip 41.
                            int skip = 37;
                            while (skip < 41) {
                                if (this.buffer[skip] != 13 && this.buffer[skip] != 10) break;
                                ++skip;
                            }
                            // The remainder is copied into a new array of the same size so the
                            // data starts at index 0 for onData.
                            byte[] stripped = new byte[this.buffer.length];
                            System.arraycopy(this.buffer, skip, stripped, 0, this.bufferedLength - skip);
                            this.buffer = stripped;
                            this.bufferedLength -= skip;
                        }
                        consumed = this.listener.onData(this.buffer, this.bufferedLength, 0);
                    }
                    // When everything is consumed, an array that grew past 1000 bytes is replaced
                    // by a 1000-byte one and the count resets.
                    if (consumed >= this.bufferedLength) {
                        if (this.buffer.length > 1000) {
                            this.buffer = null;
                            this.buffer = new byte[1000];
                        }
                        this.bufferedLength = 0;
                        continue;
                    }
                    // Otherwise the unconsumed tail moves to the front. Example: 120 held and 100
                    // consumed leaves 20 bytes at index 0.
                    System.arraycopy(this.buffer, consumed, this.buffer, 0, this.bufferedLength - consumed);
                    this.bufferedLength -= consumed;
                }
            }
            // At end of stream, disconnect is reported only if abort was not the cause.
            this.connected = false;
            if (this.inputStream != null && !this.idle) {
                this.abort();
                this.listener.disconnect();
            }
            return;
        }
        catch (UnknownHostException unknownHostException) {
            // An unknown host reports code 3 and an unexpected exception reports code 2. Timeouts
            // and socket or I/O errors go through listener.disconnect, and each of these is
            // skipped when idle.
            if (!this.idle) {
                this.listener.onDisconnect(3);
            }
            return;
        }
        catch (SocketTimeoutException socketTimeoutException) {
            if (!this.idle) {
                this.listener.disconnect();
            }
            return;
        }
        catch (SocketException socketException) {
            if (!this.idle) {
                this.listener.disconnect();
            }
            return;
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
            if (!this.idle) {
                this.listener.disconnect();
            }
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            if (!this.idle) {
                this.listener.onDisconnect(2);
            }
            return;
        }
        finally {
            // connected is cleared on every exit path, so send refuses data once the thread ends.
            this.connected = false;
        }
    }
}
