package me.ralmezo.pokesololeveling.api;

/** Static hook for raid summoning. */
public final class RaidSummon {
    private RaidSummon() {}
    /**
     * Null until a handler is installed; volatile, so every thread reads the latest assignment.
     */
    public static volatile RaidSummonHandler HANDLER = null;
}
