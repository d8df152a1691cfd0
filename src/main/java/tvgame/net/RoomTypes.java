package tvgame.net;

/**
 * The game (rule) type a game packet belongs to. RoomClient.send stamps its index into the
 * packet's gameId, which the receiving table checks against its own game id.
 */
public final class RoomTypes {
    public final int index;

    private RoomTypes(int index) {
        this.index = index;
    }

    public static RoomTypes fromIndex(int index) {
        return new RoomTypes(index);
    }
}
