/*
 * On client start, logs a line and binds DungeonPortalRenderer to the DUNGEON_PORTAL block entity
 * type, using the logger from PSLClientMod.
 */
package me.ralmezo.pokesololeveling;

import me.ralmezo.pokesololeveling.blocks.DungeonPortalRenderer;
import me.ralmezo.pokesololeveling.registry.ModBlockEntities;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;

public class PSLClientInit implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        PSLClientMod.LOGGER.info("[PSLClient] Client renderer init.");
        // DUNGEON_PORTAL must already be set when this runs; the factory ignores ctx and builds a
        // fresh renderer on each call.
        BlockEntityRendererRegistry.register(
                ModBlockEntities.DUNGEON_PORTAL,
                ctx -> new DungeonPortalRenderer()
        );
    }
}
