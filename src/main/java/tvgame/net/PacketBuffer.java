package tvgame.net;

/**
 * Little-endian packet buffer. Writes fill data from position and throw ProtocolException when
 * the allocated space runs out; reads take from position up to the length given to wrap() and
 * throw PacketUnderflowException on underrun. Strings are fixed-width runs of 2-byte (UTF-16LE) units,
 * zero-padded, read back up to the first zero unit.
 */
public final class PacketBuffer {
    public byte[] data;
    public int position;
    private int limit;

    public PacketBuffer() {
        this.data = new byte[0];
    }

    public final void allocate(int size) {
        this.data = new byte[size];
        this.position = 0;
        this.limit = size;
    }

    public final void wrap(byte[] d, int length, int offset) {
        this.data = d;
        this.limit = length;
        this.position = offset;
    }

    private void need(int n) throws ProtocolException {
        if (this.position + n > this.data.length) {
            throw new ProtocolException();
        }
    }

    private void have(int n) throws PacketUnderflowException {
        if (this.position + n > this.limit || this.position + n > this.data.length) {
            throw new PacketUnderflowException();
        }
    }

    public final void writeInt(int value) throws ProtocolException {
        this.need(4);
        for (int i = 0; i < 4; ++i) {
            this.data[this.position++] = (byte)(value >> i * 8);
        }
    }

    public final void writeShort(short value) throws ProtocolException {
        this.need(2);
        this.data[this.position++] = (byte)value;
        this.data[this.position++] = (byte)(value >> 8);
    }

    public final void writeByte(byte value) throws ProtocolException {
        this.need(1);
        this.data[this.position++] = value;
    }

    public final void writeBytes(byte[] bytes) throws ProtocolException {
        this.need(bytes.length);
        System.arraycopy(bytes, 0, this.data, this.position, bytes.length);
        this.position += bytes.length;
    }

    /**
     * Writes bytes cut or zero-padded to exactly width bytes.
     */
    public final void writePaddedBytes(byte[] bytes, int width) throws ProtocolException {
        this.need(width);
        for (int i = 0; i < width; ++i) {
            this.data[this.position++] = i < bytes.length ? bytes[i] : 0;
        }
    }

    /**
     * Writes chars characters as 2-byte units; a shorter string is zero-padded, a longer one cut.
     */
    public final void writeString(String s, int chars) throws ProtocolException {
        this.need(chars * 2);
        for (int i = 0; i < chars; ++i) {
            char c = s != null && i < s.length() ? s.charAt(i) : 0;
            this.data[this.position++] = (byte)c;
            this.data[this.position++] = (byte)(c >> 8);
        }
    }

    public final int readInt() throws PacketUnderflowException {
        this.have(4);
        int value = 0;
        for (int i = 0; i < 4; ++i) {
            value |= (this.data[this.position++] & 255) << i * 8;
        }
        return value;
    }

    public final short readShort() throws PacketUnderflowException {
        this.have(2);
        int value = this.data[this.position++] & 255;
        value |= (this.data[this.position++] & 255) << 8;
        return (short)value;
    }

    public final int readUShort() throws PacketUnderflowException {
        return this.readShort() & 65535;
    }

    public final short readUByte() throws PacketUnderflowException {
        this.have(1);
        return (short)(this.data[this.position++] & 255);
    }

    public final byte readByte() throws PacketUnderflowException {
        this.have(1);
        return this.data[this.position++];
    }

    public final void readBytes(byte[] dst, int n) throws PacketUnderflowException {
        this.have(n);
        System.arraycopy(this.data, this.position, dst, 0, n);
        this.position += n;
    }

    /**
     * Reads chars 2-byte units; the text ends at the first zero unit.
     */
    public final String readString(int chars) throws PacketUnderflowException {
        this.have(chars * 2);
        StringBuffer sb = new StringBuffer();
        boolean ended = false;
        for (int i = 0; i < chars; ++i) {
            char c = (char)((this.data[this.position] & 255) | (this.data[this.position + 1] & 255) << 8);
            this.position += 2;
            if (c == 0) {
                ended = true;
            }
            if (!ended) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
