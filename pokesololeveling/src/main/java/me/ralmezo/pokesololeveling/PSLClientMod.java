/*
 * On common initialization, logs once and then runs the registration steps of ModBlocks,
 * ModBlockEntities, ModItems and ModSounds in that fixed order; the client initializer also logs
 * through LOGGER.
 */
package me.ralmezo.pokesololeveling;

import me.ralmezo.pokesololeveling.registry.ModBlockEntities;
import me.ralmezo.pokesololeveling.registry.ModBlocks;
import me.ralmezo.pokesololeveling.registry.ModItems;
import me.ralmezo.pokesololeveling.registry.ModSounds;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point for PokeSoloLeveling.
 *
 * <p>Registers the mod's blocks, block entities, items and sounds.</p>
 */
public class PSLClientMod implements ModInitializer {
    public static final String MOD_ID = "pokesololeveling";
    /**
     * Named differently from MOD_ID, so log lines from both entry points carry this name.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger("PokeSoloLevelingClient");

    @Override
    public void onInitialize() {
        LOGGER.info("[PSLClient] Registering blocks/items…");
        ModBlocks.register();
        ModBlockEntities.register();
        ModItems.register();
        ModSounds.register();
    }
}
