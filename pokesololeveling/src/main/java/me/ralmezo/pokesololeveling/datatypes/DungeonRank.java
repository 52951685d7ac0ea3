/*
 * Ordered difficulty levels from D up to S, each holding an explicit order value that drives
 * comparison, lenient parsing from text and stepping up one level, which stops at the top.
 */
package me.ralmezo.pokesololeveling.datatypes;

/**
 * Niveau de difficulté d'un donjon-raid. D est le plus facile, S le plus dur.
 */
public enum DungeonRank {
    D(0), C(1), B(2), A(3), S(4);

    private final int order;

    DungeonRank(int order) {
        this.order = order;
    }

    public int order() {
        return this.order;
    }

    public boolean atLeast(DungeonRank other) {
        return this.order >= other.order;
    }

    /**
     * Null or unrecognised text falls back to D instead of throwing; input is trimmed and
     * upper-cased first, so " a " parses to A.
     */
    public static DungeonRank fromString(String s) {
        if (s == null) return D;
        try {
            return DungeonRank.valueOf(s.trim().toUpperCase());
        } catch (IllegalArgumentException ex) {
            return D;
        }
    }

    public DungeonRank next() {
        DungeonRank[] values = DungeonRank.values();
        // The index is order plus one, capped at the last index, so S.next() returns S; this
        // relies on each order value equalling its declaration position.
        int idx = Math.min(this.order + 1, values.length - 1);
        return values[idx];
    }
}
