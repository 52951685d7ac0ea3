// Stand-in for Minecraft's ItemEntity (intermediary class_1542): plain working replacement for this mod's host.
package net.minecraft;

public class class_1542 extends class_1297 {
    private final class_1799 stack;

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        super(world);
        this.stack = stack;
        method_5808(x, y, z, 0f, 0f);
    }

    public class_1799 method_6983() { return stack; }
}
