// Stand-in for Minecraft's BlockItem (intermediary class_1747): plain working replacement for this mod's host.
package net.minecraft;

public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block, class_1792.class_1793 settings) {
        super(settings);
        this.block = block;
    }

    public class_2248 method_7711() { return block; }

    /** Places the block where the placement context points, with the state the block chooses. */
    @Override public class_1269 method_7884(class_1838 context) {
        class_1750 placement = new class_1750(context);
        if (!placement.method_7716()) return class_1269.field_5814;
        class_2680 state = block.method_9605(placement);
        if (state == null || !context.method_8045().method_8652(placement.method_8037(), state, 11)) return class_1269.field_5814;
        class_1657 player = context.method_8036();
        if (player == null || !player.method_7337()) context.method_8041().method_7934(1);
        return class_1269.field_5812;
    }
}
