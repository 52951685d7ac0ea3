// Stand-in for Minecraft's PlayerManager (intermediary class_3324): plain working replacement for this mod's host.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class class_3324 {
    private final List<class_3222> players = new ArrayList<>();

    /**
     * Returns a copy, while Minecraft returns its live player list.
     */
    public List<class_3222> method_14571() { return List.copyOf(players); }

    public class_3222 method_14602(UUID uuid) {
        for (class_3222 p : players) if (p.method_5667().equals(uuid)) return p;
        return null;
    }

    public class_3222 method_14566(String name) {
        for (class_3222 p : players) if (p.method_5820().equalsIgnoreCase(name)) return p;
        return null;
    }

    public void add(class_3222 player) { players.add(player); }
    public void remove(class_3222 player) { players.remove(player); }

    public void method_43514(class_2561 message, boolean overlay) {
        for (class_3222 p : method_14571()) p.method_43502(message, overlay);
    }
}
