// Stand-in for Minecraft's ItemStack (intermediary class_1799): plain working replacement for this mod's host.
package net.minecraft;

public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799((class_1935) null, 0);

    private final class_1792 item;
    private int count;

    public class_1799(class_1935 item) {
        this(item, 1);
    }

    public class_1799(class_1935 item, int count) {
        this.item = item == null ? null : item.method_8389();
        this.count = count;
    }

    public boolean method_7960() { return item == null || item == class_1802.field_8162 || count <= 0; }
    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }
    public int method_7947() { return method_7960() ? 0 : count; }
    public void method_7939(int count) { if (this != field_8037) this.count = count; }
    public void method_7934(int amount) { method_7939(count - amount); }
    public void method_7933(int amount) { method_7939(count + amount); }
    public int method_7914() { return method_7909().method_7882(); }
    /**
     * Only the item and count are copied, while Minecraft's ItemStack copy also carries its
     * components.
     */
    public class_1799 method_7972() { return method_7960() ? field_8037 : new class_1799(item, count); }

    @Override public String toString() { return method_7947() + " " + method_7909(); }
}
