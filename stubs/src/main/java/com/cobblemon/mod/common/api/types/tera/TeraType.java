// Stand-in for Cobblemon's TeraType: plain working replacement (own code) for this mod's host.
package com.cobblemon.mod.common.api.types.tera;

/** A tera type; one shared instance per name (see TeraTypes). */
public final class TeraType {
    private final String name;

    TeraType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
