// Stand-in for Minecraft's Blocks (intermediary class_2246): the vanilla blocks the stand-in worlds use.
package net.minecraft;

public final class class_2246 {
    public static final class_2248 field_10124 = register("air", new class_2248(class_4970.class_2251.method_9637().air()));
    public static final class_2248 field_10340 = register("stone", new class_2248(class_4970.class_2251.method_9637().method_9629(1.5f, 6f)));
    /**
     * Water is a plain block holding a fluid here, not Minecraft's fluid block class.
     */
    public static final class_2248 field_10382 = register("water",
            new class_2248(class_4970.class_2251.method_9637().method_9629(100f, 100f).fluid(class_3612.field_15910)));

    private class_2246() {}

    private static class_2248 register(String name, class_2248 block) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60654(name), block);
    }

    public static void bootstrap() {}
}
