package me.ralmezo.pokesololeveling.datatypes;

/**
 * Identifiants des portails dungeon.
 */
public enum TeamHQ {
    /**
     * Each id becomes part of the registry name "portal_<id>" for the block and its item.
     */
    MAGMA("magma"),
    AQUA("aqua"),
    GALACTIC("galactic"),
    FLARE("flare"),
    ROCKET("rocket"),
    YELL("yell");

    private final String id;

    TeamHQ(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    /**
     * Matching ignores case, so "MAGMA" gives MAGMA. Null or unknown ids give null.
     */
    public static TeamHQ fromId(String id) {
        if (id == null) return null;
        for (TeamHQ hq : TeamHQ.values()) {
            if (hq.id.equalsIgnoreCase(id)) return hq;
        }
        return null;
    }
}
