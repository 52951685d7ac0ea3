/*
 * Registers one portal block item per TeamHQ value, using that team's block from
 * ModBlocks.PORTALS, so ModBlocks must fill that map before register() runs.
 */
package me.ralmezo.pokesololeveling.registry;

import me.ralmezo.pokesololeveling.blocks.DungeonPortalBlock;
import me.ralmezo.pokesololeveling.datatypes.TeamHQ;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class ModItems {
    private ModItems() {}
    public static void register() {
        // BlockItems for Portails équipes
        for (TeamHQ hq : TeamHQ.values()) {
            // Teams with no portal block in the map get no item and are skipped silently.
            DungeonPortalBlock b = ModBlocks.PORTALS.get(hq);
            // The item id is "portal_" plus the team's getId(), for example
            // "pokesololeveling:portal_" followed by that id.
            if (b != null) class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("pokesololeveling","portal_"+hq.getId()), new class_1747(b, new class_1792.class_1793()));
        }
    }
}
