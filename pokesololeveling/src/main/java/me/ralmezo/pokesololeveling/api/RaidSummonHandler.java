/*
 * Callback shape held by RaidSummon.HANDLER, given a class_3222 player and a DungeonRank.
 */
package me.ralmezo.pokesololeveling.api;

import me.ralmezo.pokesololeveling.datatypes.DungeonRank;

import net.minecraft.class_3222;

/** Functional interface for raid summon. */
@FunctionalInterface
public interface RaidSummonHandler {
    boolean summon(class_3222 player, DungeonRank rank);
}
