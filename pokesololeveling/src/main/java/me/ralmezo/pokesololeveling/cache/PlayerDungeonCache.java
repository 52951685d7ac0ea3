/*
 * Keeps a static concurrent map from player id to the dungeon instance that player is in; lookups
 * by player object use the same key as lookups by id.
 */
package me.ralmezo.pokesololeveling.cache;

import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.ralmezo.pokesololeveling.managers.DungeonInstance;

import net.minecraft.class_3222;

/** Player → dungeon instance map. Thread-safe. */
public final class PlayerDungeonCache {

    private static final ConcurrentHashMap<UUID, DungeonInstance> MAP = new ConcurrentHashMap<>();

    private PlayerDungeonCache() {}

    public static DungeonInstance get(UUID uuid) { return MAP.get(uuid); }
    public static DungeonInstance get(class_3222 player) { return MAP.get(player.method_5667()); }
    public static boolean isInDungeon(class_3222 player) { return MAP.containsKey(player.method_5667()); }
    public static void put(UUID uuid, DungeonInstance inst) { MAP.put(uuid, inst); }
    public static void remove(UUID uuid) { MAP.remove(uuid); }
    /**
     * Returns a HashSet copy, so an instance stored under several ids appears once and callers can
     * iterate while the map changes.
     */
    public static Collection<DungeonInstance> all() { return new HashSet<>(MAP.values()); }
}
