// Stand-in for Cobblemon's InBattleMove: plain working replacement (own code) for this mod's host.
package com.cobblemon.mod.common.battles;

/** An ordinary move offered for one turn. */
public class InBattleMove {
    private final String name;
    private final boolean disabled;

    public InBattleMove(String name, boolean disabled) {
        this.name = name;
        this.disabled = disabled;
    }

    public String getName() {
        return name;
    }

    public boolean isDisabled() {
        return disabled;
    }
}
