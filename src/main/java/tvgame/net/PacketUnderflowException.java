/*
 * Checked exception raised when a packet read runs out of data.
 */
package tvgame.net;

public final class PacketUnderflowException extends Exception {
}
