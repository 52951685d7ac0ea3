// Stand-in for Minecraft's ItemPlacementContext (intermediary class_1750): plain working replacement for this mod's host.
package net.minecraft;

public class class_1750 extends class_1838 {
    private final class_2338 placePos;

    public class_1750(class_1838 context) {
        super(context.method_8045(), context.method_8036(), context.method_20287(), context.method_8041(), context.hit());
        class_2338 clicked = context.method_8037();
        placePos = context.method_8045().method_8320(clicked).method_45474() ? clicked : clicked.method_10093(context.method_8038());
    }

    /** Where the block goes: the clicked block when it is replaceable, else the face's neighbour. */
    @Override public class_2338 method_8037() { return placePos; }

    public boolean method_7716() { return method_8045().method_8320(placePos).method_45474(); }
}
