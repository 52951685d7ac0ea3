/*
 * Registers one block entity type, DUNGEON_PORTAL, built from DungeonPortalBlockEntity's
 * constructor and every block currently in ModBlocks.PORTALS. register() must run after
 * ModBlocks.register(), or the map is still empty and the type gets no blocks.
 */
package me.ralmezo.pokesololeveling.registry;

import me.ralmezo.pokesololeveling.blocks.DungeonPortalBlockEntity;

import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class ModBlockEntities {

    /**
     * Null until register() assigns it.
     */
    public static class_2591<DungeonPortalBlockEntity> DUNGEON_PORTAL;

    private ModBlockEntities() {
    }

    public static void register() {
        // Copies the map's values into an array because method_20528 takes the blocks as an array
        // argument.
        class_2248[] portals = ModBlocks.PORTALS.values().toArray(new class_2248[0]);
        DUNGEON_PORTAL = class_2378.method_10230(
                class_7923.field_41181,
                class_2960.method_60655("pokesololeveling", "dungeon_portal"),
                class_2591.class_2592.method_20528(DungeonPortalBlockEntity::new, portals).method_11034(null)
        );
    }
}
