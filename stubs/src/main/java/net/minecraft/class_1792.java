// Stand-in for Minecraft's Item (intermediary class_1792): plain working replacement for this mod's host.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1792 implements class_1935 {
    /** Registered block items by block. */
    public static final Map<class_2248, class_1792> field_8003 = new HashMap<>();

    private final int maxCount;

    public class_1792(class_1793 settings) {
        // An item takes its registry entry when made, which a frozen registry no longer hands out.
        if (((class_2370<class_1792>) class_7923.field_41178).isFrozen()) throw new IllegalStateException("This registry can't create intrusive holders");
        this.maxCount = settings.maxCount;
    }

    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_1271.method_22430(user.method_5998(hand));
    }

    public class_1269 method_7884(class_1838 context) { return class_1269.field_5811; }

    public int method_7882() { return maxCount; }

    @Override public class_1792 method_8389() { return this; }

    @Override public String toString() { return String.valueOf(class_7923.field_41178.method_10221(this)); }

    public static class class_1793 {
        private int maxCount = 64;

        public class_1793 method_7889(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }
    }
}
