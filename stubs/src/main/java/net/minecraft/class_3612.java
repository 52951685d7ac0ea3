// Stand-in for Minecraft's Fluids (intermediary class_3612): plain working replacement for this mod's host.
package net.minecraft;

public final class class_3612 {
    public static final class_3611 field_15906 = new class_3611("empty");
    public static final class_3611 field_15910 = new class_3611("water");

    private class_3612() {}
}
