/*
 * Builds one DungeonPortalBlock per TeamHQ constant, registers each under "portal_" plus that
 * constant's id, and records it in PORTALS. ModItems and ModBlockEntities read PORTALS, so
 * register() has to run before theirs.
 */
package me.ralmezo.pokesololeveling.registry;

import java.util.EnumMap;
import java.util.Map;

import me.ralmezo.pokesololeveling.blocks.DungeonPortalBlock;
import me.ralmezo.pokesololeveling.datatypes.TeamHQ;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3620;
import net.minecraft.class_4970;
import net.minecraft.class_7923;

public final class ModBlocks {

    /**
     * EnumMap keyed by TeamHQ, so iteration follows the enum's declaration order; it stays empty
     * until register() runs.
     */
    public static final Map<TeamHQ, DungeonPortalBlock> PORTALS = new EnumMap<>(TeamHQ.class);

    private ModBlocks() {
    }

    public static void register() {
        for (TeamHQ hq : TeamHQ.values()) {
            // Every block gets the same property settings, including a method_9631 function that
            // returns 7 for any input; only the hq passed in differs.
            DungeonPortalBlock block = new DungeonPortalBlock(
                    class_4970.class_2251.method_9637()
                            .method_31710(class_3620.field_16014)
                            .method_9629(-1.0f, 3600000)
                            .method_9631(s -> 7)
                            .method_22488()
                            .method_42327(),
                    hq
            );
            class_2378.method_10230(
                    class_7923.field_41175,
                    class_2960.method_60655("pokesololeveling", "portal_" + hq.getId()),
                    block
            );
            // Added only after registration, so every entry in the map is a registered block.
            PORTALS.put(hq, block);
        }
    }
}
