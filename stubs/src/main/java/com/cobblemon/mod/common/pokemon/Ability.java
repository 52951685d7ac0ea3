// Stand-in for Cobblemon's Ability: plain working replacement (own code) for this mod's host.
package com.cobblemon.mod.common.pokemon;

/** An ability, known by name only. */
public class Ability {
    private final String name;

    public Ability(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
