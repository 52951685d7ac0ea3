// Stand-in for Cobblemon's Stat: plain working replacement (own code) for this mod's host.
package com.cobblemon.mod.common.api.pokemon.stats;

/** A Pokemon stat. */
public interface Stat {
    /** Short id, e.g. "hp", "spa". */
    String getShowdownId();
}
