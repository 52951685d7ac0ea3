// Stand-in for Cobblemon's InBattleGimmickMove: plain working replacement (own code) for this mod's host.
package com.cobblemon.mod.common.battles;

/** A gimmick move (Z-move or max move) offered for one turn. */
public class InBattleGimmickMove {
    private final String name;

    public InBattleGimmickMove(String name) {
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
