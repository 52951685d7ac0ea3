// Stand-in for Minecraft's PlayerInventory (intermediary class_1661): plain working replacement for this mod's host.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1661 {
    public final List<class_1799> field_7547 = new ArrayList<>();
    public int field_7545;

    public class_1661() {
        for (int i = 0; i < 36; i++) field_7547.add(class_1799.field_8037);
    }

    public class_1799 method_7391() { return field_7547.get(field_7545); }

    /** Fills matching stacks, then empty slots; false when some of the stack is left over. */
    public boolean method_7394(class_1799 stack) {
        for (class_1799 slot : field_7547) {
            if (stack.method_7960()) break;
            // Stacks merge whenever the item matches, where Minecraft also requires equal
            // components.
            if (!slot.method_7960() && slot.method_7909() == stack.method_7909()) {
                int moved = Math.min(stack.method_7947(), slot.method_7914() - slot.method_7947());
                slot.method_7933(moved);
                stack.method_7934(moved);
            }
        }
        for (int i = 0; i < field_7547.size() && !stack.method_7960(); i++) {
            if (!field_7547.get(i).method_7960()) continue;
            int moved = Math.min(stack.method_7947(), stack.method_7914());
            class_1799 put = stack.method_7972();
            put.method_7939(moved);
            field_7547.set(i, put);
            stack.method_7934(moved);
        }
        return stack.method_7960();
    }

    public int count(class_1792 item) {
        int n = 0;
        for (class_1799 s : field_7547) if (!s.method_7960() && s.method_7909() == item) n += s.method_7947();
        return n;
    }
}
