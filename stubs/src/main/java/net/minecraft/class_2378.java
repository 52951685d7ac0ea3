// Stand-in for Minecraft's Registry (intermediary class_2378): plain working replacement for this mod's host.
package net.minecraft;

import java.util.Set;

public interface class_2378<T> extends Iterable<T> {

    /** Adds the entry under id (a taken id is an error) and returns it. */
    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T entry) {
        ((class_2370<V>) registry).add(id, entry);
        // Fabric lets a registered block item stand for its block, as Item.BLOCK_ITEMS does.
        if (entry instanceof class_1747 blockItem) class_1792.field_8003.put(blockItem.method_7711(), blockItem);
        return entry;
    }

    /** The id of an entry, or null when it is not registered. */
    class_2960 method_10221(T entry);

    /** The entry under id, or null. */
    T method_10223(class_2960 id);

    Set<class_2960> method_10235();
}
