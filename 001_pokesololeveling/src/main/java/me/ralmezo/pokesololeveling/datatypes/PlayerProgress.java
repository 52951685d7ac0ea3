/*
 * Mutable progress record for one player: a new player starts at rank E with 0 xp and an empty set
 * of completed HQ ids, and addXp and markCompleted change it in place.
 */
package me.ralmezo.pokesololeveling.datatypes;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/** Per-player progression — rank, xp and completed HQs. */
public class PlayerProgress {

    private final UUID uuid;
    private DungeonRank rank;
    private long xp;
    private final Set<String> completedHQs;

    public PlayerProgress(UUID uuid) {
        this(uuid, DungeonRank.E, 0L, new HashSet<>());
    }

    public PlayerProgress(UUID uuid, DungeonRank rank, long xp, Set<String> completedHQs) {
        this.uuid = uuid;
        this.rank = rank;
        this.xp = xp;
        // The set is stored as passed, not copied, and completedHQs() returns that same set, so
        // changes made on either side are shared.
        this.completedHQs = completedHQs;
    }

    public UUID uuid() { return uuid; }
    public DungeonRank rank() { return rank; }
    public long xp() { return xp; }
    public Set<String> completedHQs() { return completedHQs; }

    public void setRank(DungeonRank rank) { this.rank = rank; }
    public void addXp(long amount) { this.xp += amount; }
    public void markCompleted(String hqId) { this.completedHQs.add(hqId); }
}
