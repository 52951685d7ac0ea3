/*
 * Groups the settings of the random spawn system, including the HQ and rank weight maps and the
 * biome lists, and adds a lenient parser for the broadcast mode.
 */
package me.ralmezo.pokesololeveling.datatypes;

import java.util.List;
import java.util.Map;

/** Configuration of the random-spawn system. */
public record SpawnConfig(
        boolean enabled,
        int intervalSeconds,
        int ttlSeconds,
        int minDistance,
        int maxDistance,
        int minSpacing,
        int maxActive,
        int minY,
        int maxY,
        BroadcastMode broadcast,
        Map<TeamHQ, Double> weights,
        Map<DungeonRank, Double> rankWeights,
        List<String> biomeAllowlist,
        List<String> biomeDenylist
) {

    public enum BroadcastMode { NONE, PLAYER, GLOBAL }

    public static BroadcastMode parseBroadcast(String raw) {
        if (raw == null) return BroadcastMode.PLAYER;
        // Null, blank or unknown text falls back to PLAYER. Matching ignores case and surrounding
        // spaces, so " global " gives GLOBAL.
        try { return BroadcastMode.valueOf(raw.trim().toUpperCase()); }
        catch (Exception e) { return BroadcastMode.PLAYER; }
    }
}
