// Stand-in for Minecraft's ItemGroup (intermediary class_1761): plain working replacement for this mod's host.
package net.minecraft;

public final class class_1761 {

    private class_1761() {}

    public interface class_7704 {
        void method_45417(class_1799 stack);

        default void method_45421(class_1935 item) {
            method_45417(new class_1799(item));
        }
    }
}
