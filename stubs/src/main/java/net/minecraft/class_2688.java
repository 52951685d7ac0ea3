// Stand-in for Minecraft's State (intermediary class_2688): plain working replacement for this mod's host.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/**
 * toString prints the properties as a Java map in braces, using enum constant names, such as
 * {facing=field_11043}; Minecraft's prints them in square brackets with each value's lowercase
 * name.
 */
public abstract class class_2688<O, S> {
    protected final O owner;
    private final Map<class_2769<?>, Comparable<?>> entries;
    Map<Map<class_2769<?>, Comparable<?>>, S> table;

    protected class_2688(O owner, Map<class_2769<?>, Comparable<?>> entries) {
        this.owner = owner;
        this.entries = entries;
    }

    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        Comparable<?> value = entries.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        return property.getType().cast(value);
    }

    public <T extends Comparable<T>, V extends T> S method_11657(class_2769<T> property, V value) {
        if (!entries.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        }
        Map<class_2769<?>, Comparable<?>> wanted = new HashMap<>(entries);
        wanted.put(property, value);
        S state = table.get(wanted);
        if (state == null) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
        return state;
    }

    @Override public String toString() { return owner + (entries.isEmpty() ? "" : entries.toString()); }
}
