// Stand-in for Minecraft's PlayerEntity (intermediary class_1657): plain working replacement for this mod's host.
package net.minecraft;

public abstract class class_1657 extends class_1309 {
    private final class_1661 inventory = new class_1661();
    private final class_1656 abilities = new class_1656();
    private final class_1796 cooldowns = new class_1796();

    protected class_1657(class_1937 world) {
        super(world);
    }

    public boolean method_7337() { return abilities.field_7477; }
    public class_1661 method_31548() { return inventory; }
    public class_1656 method_31549() { return abilities; }
    public class_1796 method_7357() { return cooldowns; }

    /** The main hand is the inventory's selected slot. */
    @Override public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? inventory.method_7391() : super.method_5998(hand);
    }

    @Override public void method_6122(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5808) inventory.field_7547.set(inventory.field_7545, stack);
        else super.method_6122(hand, stack);
    }

    /** Drops the stack at the player's feet as an item entity. */
    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        if (stack.method_7960()) return null;
        class_1542 item = new class_1542(method_37908(), method_23317(), method_23318(), method_23321(), stack.method_7972());
        stack.method_7939(0);
        method_37908().method_8649(item);
        return item;
    }
}
