// Stand-in for Minecraft's Property (intermediary class_2769): plain working replacement for this mod's host.
package net.minecraft;

import java.util.Collection;
import java.util.List;

public abstract class class_2769<T extends Comparable<T>> {
    private final String name;
    private final Class<T> type;
    private final List<T> values;

    protected class_2769(String name, Class<T> type, List<T> values) {
        this.name = name;
        this.type = type;
        this.values = values;
    }

    public String method_11899() { return name; }
    public Class<T> getType() { return type; }
    public Collection<T> method_11898() { return values; }

    @Override public String toString() { return name; }
}
