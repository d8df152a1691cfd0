package tvgame.net;

/**
 * Listener of a Transport: receives the bytes, the connect and close events and the gateway
 * requests of an HttpTransport.
 */
public interface TransportListener {
    /**
     * Parses length bytes of data from offset on and returns how far it consumed them.
     */
    int onData(byte[] data, int length, int offset);

    /**
     * The link is up; the first request may go out.
     */
    void sendPendingRequest();

    /**
     * The link failed or the peer refused; reason tells why.
     */
    void onDisconnect(int reason);

    /**
     * Gateway request of an HttpTransport: 1 connect, 2 close.
     */
    void sendRequest(int type);

    /**
     * The link dropped or could not be made.
     */
    void disconnect();
}
