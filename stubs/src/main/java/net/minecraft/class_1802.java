// Stand-in for Minecraft's Items (intermediary class_1802): the vanilla items the stand-in host uses.
package net.minecraft;

public final class class_1802 {
    public static final class_1792 field_8162 = register("air", new class_1792(new class_1792.class_1793()));
    public static final class_1792 field_20391 = register("stone", new class_1747(class_2246.field_10340, new class_1792.class_1793()));

    private class_1802() {}

    private static class_1792 register(String name, class_1792 item) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60654(name), item);
    }

    public static void bootstrap() {}
}
