/*
 * Six factions, each with a lowercase id used as its config key and three asset names for its
 * portal. Some factions share assets: AQUA and GALACTIC use the same gate_zero_blue geometry and
 * animation and differ only in texture.
 */
package me.ralmezo.pokesololeveling.datatypes;

/**
 * The enterable Team HQs, each with the model, texture and animation names of its portal.
 */
public enum TeamHQ {

    MAGMA("magma", "redgate", "redgate", "redgate"),
    AQUA("aqua", "gate_zero_blue", "gate_zero_blue", "gate_zero_blue"),
    GALACTIC("galactic", "gate_zero_blue", "gate_zero_purple", "gate_zero_blue"),
    FLARE("flare", "portalgate", "portalgatered", "portalgate"),
    ROCKET("rocket", "dungeonportal", "dungeonportal1text", "dungeonportal"),
    YELL("yell", "gate1", "gate1", "gate1");

    private final String id;
    private final String geoName;
    private final String textureName;
    private final String animationName;

    TeamHQ(String id, String geoName, String textureName, String animationName) {
        this.id = id;
        this.geoName = geoName;
        this.textureName = textureName;
        this.animationName = animationName;
    }

    public String getId() { return id; }
    public String getGeoName() { return geoName; }
    public String getTextureName() { return textureName; }
    public String getAnimationName() { return animationName; }

    /**
     * Linear, case-insensitive match on id. Null or unknown ids return null, which Config uses to
     * skip HQ and weight entries.
     */
    public static TeamHQ fromId(String id) {
        if (id == null) return null;
        for (TeamHQ hq : values()) {
            if (hq.id.equalsIgnoreCase(id)) return hq;
        }
        return null;
    }
}
