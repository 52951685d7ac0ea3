// Stand-in for Cobblemon's Move: plain working replacement (own code) for this mod's host.
package com.cobblemon.mod.common.api.moves;

/** A move a Pokemon knows. */
public class Move {
    private final String name;

    public Move(String name) {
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
