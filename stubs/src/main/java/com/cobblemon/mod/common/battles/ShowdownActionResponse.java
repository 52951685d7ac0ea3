// Stand-in for Cobblemon's ShowdownActionResponse: plain working replacement (own code) for this mod's host.
package com.cobblemon.mod.common.battles;

/** One chosen action, written like a Showdown choice: "move 1 terastal", "switch 2". */
public class ShowdownActionResponse {
    public static final String TERASTAL = "terastal";
    public static final String DYNAMAX = "dynamax";
    public static final String ZMOVE = "zmove";
    public static final String ULTRA = "ultra";

    private final String kind;
    private final int index;
    private final String target;
    private final String gimmick;

    private ShowdownActionResponse(String kind, int index, String target, String gimmick) {
        this.kind = kind;
        this.index = index;
        this.target = target;
        this.gimmick = gimmick;
    }

    /** Use move number index (1-based) named moveName, with an optional gimmick. */
    public static ShowdownActionResponse move(int index, String moveName, String gimmick) {
        return new ShowdownActionResponse("move", index, moveName, gimmick);
    }

    /** Switch to party slot index (1-based). */
    public static ShowdownActionResponse switchTo(int index, String pokemonName) {
        return new ShowdownActionResponse("switch", index, pokemonName, null);
    }

    public static ShowdownActionResponse pass() {
        return new ShowdownActionResponse("pass", 0, null, null);
    }

    /** "move", "switch" or "pass". */
    public String getKind() {
        return kind;
    }

    public int getIndex() {
        return index;
    }

    /** The move name (move) or Pokemon species (switch). */
    public String getTarget() {
        return target;
    }

    /** The gimmick used, or null when none. */
    public String getGimmick() {
        return gimmick;
    }

    @Override
    public String toString() {
        if (kind.equals("pass")) return "pass";
        return kind + " " + index + (gimmick != null ? " " + gimmick : "");
    }
}
