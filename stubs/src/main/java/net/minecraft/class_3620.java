// Stand-in for Minecraft's MapColor (intermediary class_3620): plain working replacement for this mod's host.
package net.minecraft;

public final class class_3620 {
    public static final class_3620 field_16008 = new class_3620(0);
    public static final class_3620 field_16014 = new class_3620(0x7F3FB2);

    public final int field_16011;

    private class_3620(int color) {
        this.field_16011 = color;
    }
}
