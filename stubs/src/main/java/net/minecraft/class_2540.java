// Stand-in for Minecraft's PacketByteBuf (intermediary class_2540): a growable byte buffer with Minecraft's encodings.
package net.minecraft;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class class_2540 {
    private byte[] data = new byte[64];
    private int writerIndex;
    private int readerIndex;

    public class_2540 writeByte(int b) {
        if (writerIndex == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writerIndex++] = (byte) b;
        return this;
    }

    public byte readByte() {
        if (readerIndex >= writerIndex) throw new IndexOutOfBoundsException("No bytes left to read");
        return data[readerIndex++];
    }

    public int readableBytes() { return writerIndex - readerIndex; }

    public class_2540 method_10804(int value) { return method_10791(value & 0xFFFFFFFFL); }

    /**
     * Read as a VarLong cut to int, so up to ten bytes pass where Minecraft's VarInt reader throws
     * after five.
     */
    public int method_10816() { return (int) method_10792(); }

    /** Seven bits a byte, high bit set while more follow. */
    public class_2540 method_10791(long value) {
        while ((value & ~0x7FL) != 0) {
            writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return writeByte((int) value);
    }

    public long method_10792() {
        long value = 0;
        for (int shift = 0; shift < 70; shift += 7) {
            byte b = readByte();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarLong too big");
    }

    /**
     * Neither this nor the reader below checks Minecraft's 32767-character string limit.
     */
    public class_2540 method_10814(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        method_10804(bytes.length);
        for (byte b : bytes) writeByte(b);
        return this;
    }

    public String method_19772() {
        int length = method_10816();
        if (length < 0 || length > readableBytes()) throw new IllegalStateException("Bad string length " + length);
        String s = new String(data, readerIndex, length, StandardCharsets.UTF_8);
        readerIndex += length;
        return s;
    }

    public class_2540 method_52964(boolean value) { return writeByte(value ? 1 : 0); }

    public boolean readBoolean() { return readByte() != 0; }
}
