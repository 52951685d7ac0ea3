package me.ralmezo.pokesololeveling.datatypes;

import java.util.List;
import java.util.Map;

/**
 * Free-roam HQ spawn tunables. Lives under the "spawn" key in config.json.
 *
 * @param enabled           master switch
 * @param intervalSeconds   cooldown between spawn attempts
 * @param ttlSeconds        how long an un-entered portal lingers before despawn
 * @param minDistance       inner radius from the online player
 * @param maxDistance       outer radius from the online player
 * @param minSpacing        minimum distance between alive portals
 * @param maxActive         cap on simultaneous alive portals
 * @param minY              vertical band lower bound
 * @param maxY              vertical band upper bound
 * @param broadcast         NONE / PLAYER / GLOBAL — where spawns are announced
 * @param weights           relative per-faction weight
 * @param biomeAllowlist    if non-empty, portals only spawn in these biomes
 * @param biomeDenylist     portals never spawn in these biomes
 */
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
        List<String> biomeAllowlist,
        List<String> biomeDenylist
) {

    /**
     * Constant names are matched against the config's "broadcast" string.
     */
    public enum BroadcastMode { NONE, PLAYER, GLOBAL }

    /**
     * Trims and ignores case. Null, blank or unknown text falls back to PLAYER, matching the
     * default in Config.
     */
    public static BroadcastMode parseBroadcast(String s) {
        if (s == null) return BroadcastMode.PLAYER;
        try { return BroadcastMode.valueOf(s.trim().toUpperCase()); }
        catch (Exception e) { return BroadcastMode.PLAYER; }
    }
}
