// Stand-in for Cobblemon's EVs: plain working replacement (own code) for this mod's host.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;

import java.util.HashMap;
import java.util.Map;

/** Effort values per stat (0 when unset), each 0..252. */
public class EVs {
    public static final int MAX_STAT_VALUE = 252;

    private final Map<Stat, Integer> values = new HashMap<>();

    public int get(Stat stat) {
        return values.getOrDefault(stat, 0);
    }

    public void set(Stat stat, int value) {
        values.put(stat, Math.max(0, Math.min(MAX_STAT_VALUE, value)));
    }
}
