/*
 * Callback that DungeonPortalBlock invokes through PortalInteraction.HANDLER when a portal is
 * used.
 */
package me.ralmezo.pokesololeveling.api;

import me.ralmezo.pokesololeveling.datatypes.DungeonRank;
import me.ralmezo.pokesololeveling.datatypes.TeamHQ;

import net.minecraft.class_2338;
import net.minecraft.class_3222;

/** Functional interface for portal interaction. */
@FunctionalInterface
public interface PortalInteractionHandler {
    /**
     * requiredRank may be null, and the caller ignores the returned boolean.
     */
    boolean onPortalUse(class_3222 player, TeamHQ teamHQ,
                        DungeonRank requiredRank, String dimensionId,
                        class_2338 portalPos);
}
