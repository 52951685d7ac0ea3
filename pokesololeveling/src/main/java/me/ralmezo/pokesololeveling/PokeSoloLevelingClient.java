/*
 * Client entry point that logs start-up and attaches the GeckoLib renderer to the portal block
 * entity type.
 */
package me.ralmezo.pokesololeveling;

import me.ralmezo.pokesololeveling.blocks.DungeonPortalRenderer;
import me.ralmezo.pokesololeveling.registry.ModBlockEntities;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry;

public class PokeSoloLevelingClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        PokeSoloLeveling.LOGGER.info("[PokeSoloLeveling] Client init.");
        // The factory ignores its context and builds a new DungeonPortalRenderer on each call.
        BlockEntityRendererRegistry.register(ModBlockEntities.DUNGEON_PORTAL, ctx -> new DungeonPortalRenderer());
    }
}
