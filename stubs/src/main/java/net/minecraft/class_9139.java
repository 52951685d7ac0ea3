// Stand-in for Minecraft's PacketCodec (intermediary class_9139): plain working replacement for this mod's host.
package net.minecraft;

public interface class_9139<B, V> {
    V decode(B buf);

    void encode(B buf, V value);
}
