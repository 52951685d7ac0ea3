/*
 * Tracks one player's dungeon rank, accumulated xp and the set of HQ ids they have cleared. A new
 * player starts at rank D with zero xp and an empty set.
 */
package me.ralmezo.pokesololeveling.datatypes;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/** Progression state for one player. */
public class PlayerProgress {

    private final UUID uuid;
    private DungeonRank rank;
    private long xp;
    /** Set of TeamHQ ids that have been completed at least once. */
    private final Set<String> completedHQs;

    public PlayerProgress(UUID uuid) {
        this(uuid, DungeonRank.D, 0L, new HashSet<>());
    }

    public PlayerProgress(UUID uuid, DungeonRank rank, long xp, Set<String> completedHQs) {
        this.uuid = uuid;
        this.rank = rank;
        this.xp = xp;
        // The set is stored as passed, not copied, so the caller's set and the one returned by
        // completedHQs() are the same instance.
        this.completedHQs = completedHQs;
    }

    public UUID uuid() { return uuid; }
    public DungeonRank rank() { return rank; }
    public long xp() { return xp; }
    public Set<String> completedHQs() { return completedHQs; }

    public void setRank(DungeonRank rank) { this.rank = rank; }
    public void addXp(long amount) { this.xp += amount; }
    /**
     * Adding an id that is already present leaves the set unchanged, so repeat clears are counted
     * once.
     */
    public void markCompleted(String hqId) { this.completedHQs.add(hqId); }
}
