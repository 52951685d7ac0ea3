// Stand-in for Minecraft's Properties (intermediary class_2741): plain working replacement for this mod's host.
package net.minecraft;

public final class class_2741 {
    public static final class_2753 field_12481 = class_2753.of("facing",
            class_2350.field_11043, class_2350.field_11035, class_2350.field_11039, class_2350.field_11034);

    private class_2741() {}
}
