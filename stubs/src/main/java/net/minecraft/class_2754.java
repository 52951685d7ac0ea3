// Stand-in for Minecraft's EnumProperty (intermediary class_2754): plain working replacement for this mod's host.
package net.minecraft;

import java.util.List;

public class class_2754<T extends Enum<T>> extends class_2769<T> {

    protected class_2754(String name, Class<T> type, List<T> values) {
        super(name, type, values);
    }
}
