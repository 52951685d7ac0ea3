// Stand-in for Minecraft's WorldChunk (intermediary class_2818): plain working replacement for this mod's host.
package net.minecraft;

public class class_2818 {
    private final class_1937 world;
    private final int x;
    private final int z;

    public class_2818(class_1937 world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    @Override public String toString() { return "Chunk[" + x + ", " + z + "] of " + world.method_27983().method_29177(); }
}
