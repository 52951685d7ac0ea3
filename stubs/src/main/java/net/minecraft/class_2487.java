// Stand-in for Minecraft's NbtCompound (intermediary class_2487): plain working replacement for this mod's host.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class class_2487 {
    /**
     * Only string values are stored, where a real compound holds any tag type.
     */
    private final Map<String, String> strings = new LinkedHashMap<>();

    public void method_10582(String key, String value) { strings.put(key, value); }
    public boolean method_10545(String key) { return strings.containsKey(key); }
    public String method_10558(String key) { return strings.getOrDefault(key, ""); }
    public Set<String> method_10541() { return strings.keySet(); }

    @Override public String toString() {
        StringBuilder b = new StringBuilder("{");
        strings.forEach((k, v) -> b.append(b.length() > 1 ? "," : "").append(k).append(":\"").append(v).append('"'));
        return b.append('}').toString();
    }
}
