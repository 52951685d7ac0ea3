// Stand-in for Minecraft's SimpleRegistry (intermediary class_2370): plain working replacement for this mod's host.
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class class_2370<T> implements class_7922<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();
    private boolean frozen;

    public class_2370(class_5321<? extends class_2378<T>> key) {
        this.key = key;
    }

    void add(class_2960 id, T entry) {
        if (frozen) throw new IllegalStateException("Registry is already frozen (trying to add key " + id + ")");
        if (byId.containsKey(id)) throw new IllegalStateException("Adding duplicate key '" + id + "' to registry " + key);
        byId.put(id, entry);
        ids.put(entry, id);
    }

    /** Once the mods have loaded, as Minecraft does: nothing more is added, and no new item is made. */
    public void freeze() { frozen = true; }

    public boolean isFrozen() { return frozen; }

    @Override public class_2960 method_10221(T entry) { return ids.get(entry); }
    @Override public T method_10223(class_2960 id) { return byId.get(id); }
    @Override public Set<class_2960> method_10235() { return byId.keySet(); }
    @Override public Iterator<T> iterator() { return byId.values().iterator(); }
}
