// Stand-in for Cobblemon's ShowdownMoveset: plain working replacement (own code) for this mod's host.
package com.cobblemon.mod.common.battles;

import java.util.List;

/** What one Pokemon may do this turn: its moves plus the gimmicks on offer. */
public class ShowdownMoveset {
    private final List<InBattleMove> moves;
    private boolean canDynamax;
    private boolean canUltraBurst;
    private List<InBattleGimmickMove> canZMove;
    private String canTerastallize;
    private List<InBattleGimmickMove> maxMoves;

    public ShowdownMoveset(List<InBattleMove> moves) {
        this.moves = List.copyOf(moves);
    }

    public List<InBattleMove> getMoves() {
        return moves;
    }

    public boolean getCanDynamax() {
        return canDynamax;
    }

    public void setCanDynamax(boolean canDynamax) {
        this.canDynamax = canDynamax;
    }

    public boolean getCanUltraBurst() {
        return canUltraBurst;
    }

    public void setCanUltraBurst(boolean canUltraBurst) {
        this.canUltraBurst = canUltraBurst;
    }

    /** Z-moves on offer, or null. */
    public List<InBattleGimmickMove> getCanZMove() {
        return canZMove;
    }

    public void setCanZMove(List<InBattleGimmickMove> canZMove) {
        this.canZMove = canZMove;
    }

    /** Tera type name on offer, or null when terastallizing is not allowed. */
    public String getCanTerastallize() {
        return canTerastallize;
    }

    public void setCanTerastallize(String canTerastallize) {
        this.canTerastallize = canTerastallize;
    }

    /** Max moves on offer, or null. */
    public List<InBattleGimmickMove> getMaxMoves() {
        return maxMoves;
    }

    public void setMaxMoves(List<InBattleGimmickMove> maxMoves) {
        this.maxMoves = maxMoves;
    }
}
