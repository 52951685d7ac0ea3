// Stand-in for Minecraft's MinecraftClient (intermediary class_310): plain working replacement for this mod's host.
package net.minecraft;

public class class_310 {
    private static final class_310 INSTANCE = new class_310();

    /** The world the client shows; null until the stand-in client opens one. */
    public class_638 field_1687;

    public static class_310 method_1551() { return INSTANCE; }
}
