// Stand-in for Minecraft's BlockEntity (intermediary class_2586): plain working replacement for this mod's host.
package net.minecraft;

/**
 * method_5431 does nothing here, while Minecraft's marks the block entity's chunk as needing
 * saving and updates nearby comparators.
 */
public abstract class class_2586 {
    protected class_1937 field_11863;
    private final class_2591<?> type;
    private final class_2338 pos;
    private final class_2680 cachedState;

    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        this.type = type;
        this.pos = pos;
        this.cachedState = state;
    }

    public class_1937 method_10997() { return field_11863; }
    public void method_31662(class_1937 world) { field_11863 = world; }
    public class_2338 method_11016() { return pos; }
    public class_2680 method_11010() { return cachedState; }
    public class_2591<?> method_11017() { return type; }

    /** Chunk saving is not modelled: the block entity lives as long as the stand-in world. */
    public void method_5431() {}

    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {}

    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {}

    public final void method_58690(class_2487 nbt, class_7225.class_7874 registries) {
        method_11014(nbt, registries);
    }

    public final class_2487 method_38244(class_7225.class_7874 registries) {
        class_2487 nbt = new class_2487();
        method_11007(nbt, registries);
        return nbt;
    }

    public class_2487 method_16887(class_7225.class_7874 registries) { return new class_2487(); }

    public class_2596<class_2602> method_38235() { return null; }
}
