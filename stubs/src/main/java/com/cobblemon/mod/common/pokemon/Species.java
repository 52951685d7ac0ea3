// Stand-in for Cobblemon's Species: plain working replacement (own code) for this mod's host.
package com.cobblemon.mod.common.pokemon;

/** A species, known by name only. */
public class Species {
    private final String name;

    public Species(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
