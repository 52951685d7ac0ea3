/*
 * Ranks E through S, lowest first: atLeast compares by order, fromString maps null or unknown text
 * to E, and next steps up one rank.
 */
package me.ralmezo.pokesololeveling.datatypes;

public enum DungeonRank {
    /**
     * Each order value must equal its declaration position, because next() indexes values() with
     * it.
     */
    E(0), D(1), C(2), B(3), A(4), S(5);

    private final int order;

    DungeonRank(int order) {
        this.order = order;
    }

    public int order() {
        return order;
    }

    public boolean atLeast(DungeonRank other) {
        return this.order >= other.order;
    }

    public static DungeonRank fromString(String s) {
        if (s == null) return E;
        try {
            return DungeonRank.valueOf(s.trim().toUpperCase());
        } catch (IllegalArgumentException ex) {
            return E;
        }
    }

    public DungeonRank next() {
        DungeonRank[] values = DungeonRank.values();
        // The index is clamped, so S.next() returns S.
        int idx = Math.min(order + 1, values.length - 1);
        return values[idx];
    }
}
