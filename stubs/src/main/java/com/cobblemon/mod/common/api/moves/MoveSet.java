// Stand-in for Cobblemon's MoveSet: plain working replacement (own code) for this mod's host.
package com.cobblemon.mod.common.api.moves;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** The up to 4 moves a Pokemon knows. */
public class MoveSet implements Iterable<Move> {
    public static final int MOVE_COUNT = 4;

    private final List<Move> moves = new ArrayList<>();

    /** Adds a move; throws IllegalStateException when the set is full. */
    public void add(Move move) {
        if (moves.size() >= MOVE_COUNT) throw new IllegalStateException("A Pokemon knows at most " + MOVE_COUNT + " moves");
        moves.add(move);
    }

    public List<Move> getMoves() {
        return Collections.unmodifiableList(moves);
    }

    @Override
    public Iterator<Move> iterator() {
        return getMoves().iterator();
    }
}
