// Stand-in for Cobblemon's Nature: plain working replacement (own code) for this mod's host.
package com.cobblemon.mod.common.pokemon;

/** A nature, known by display name only. */
public class Nature {
    private final String displayName;

    public Nature(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
