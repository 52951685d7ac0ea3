// Stand-in for Minecraft's ServerPlayNetworkHandler (intermediary class_3244): the player's connection, which keeps
// every payload sent to it as the encoded bytes.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class class_3244 {
    private final class_3222 player;
    public final List<class_9129> sentPayloads = new ArrayList<>();
    /** The payload ids the player's client receives; a client without mods names none. */
    public final Set<class_2960> channels = new HashSet<>();

    public class_3244(class_3222 player) {
        this.player = player;
    }

    public class_3222 method_32311() { return player; }
}
