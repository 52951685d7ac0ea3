/*
 * Server-side entry point that registers the mod's blocks, block entities and items and then wires
 * everything else to server lifecycle events. Battle support, commands and event handlers are set
 * up only when the rctapi mod is loaded. On server start the server is stored, config defaults are
 * ensured and config plus portal spawn state are loaded. On stopping, player progress and portal
 * state are saved. Every 20th server tick the portal spawner ticks, followed by each cached
 * dungeon instance. Other code reaches the managers through the static INSTANCE accessors.
 */
package me.ralmezo.pokesololeveling;

import com.gitlab.srcmc.rctapi.api.RCTApi;

import me.ralmezo.pokesololeveling.cache.PlayerDungeonCache;
import me.ralmezo.pokesololeveling.commands.PSLCommands;
import me.ralmezo.pokesololeveling.config.Config;
import me.ralmezo.pokesololeveling.config.ConfigBootstrap;
import me.ralmezo.pokesololeveling.config.PlayerProgressManager;
import me.ralmezo.pokesololeveling.managers.DungeonInstance;
import me.ralmezo.pokesololeveling.managers.EventManager;
import me.ralmezo.pokesololeveling.managers.PortalSpawnManager;
import me.ralmezo.pokesololeveling.registry.ModBlockEntities;
import me.ralmezo.pokesololeveling.registry.ModBlocks;
import me.ralmezo.pokesololeveling.registry.ModItems;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PokeSoloLeveling implements ModInitializer {

    public static final String MOD_ID = "pokesololeveling";
    public static final Logger  LOGGER = LoggerFactory.getLogger(MOD_ID);
    /**
     * Set at the start of onInitialize, so it is null if read before the mod initializes.
     */
    public static PokeSoloLeveling INSTANCE;

    /**
     * Null until SERVER_STARTED fires, so server() returns null before then.
     */
    private MinecraftServer server;

    // --- Manager instances ---
    private final Config config = new Config();
    private final PlayerProgressManager playerProgress = new PlayerProgressManager();
    private final PortalSpawnManager portalSpawn = new PortalSpawnManager();
    /**
     * Assigned only in the rctapi branch, so it stays null when that mod is absent.
     */
    private Object rct;

    @Override
    public void onInitialize() {
        INSTANCE = this;
        LOGGER.info("[PokeSoloLeveling] Initializing…");

        // Register blocks / items / block entities
        ModBlocks.register();
        ModBlockEntities.register();
        ModItems.register();

        // Optional battle integration, only when rctapi is present
        if (FabricLoader.getInstance().isModLoaded("rctapi")) {
            rct = PSLBattleSupport.initIfAvailable();

            // Register commands and event handlers
            PSLCommands.register();
            // Commands and event handlers sit inside the rctapi check, so none of them are
            // registered without it.
            EventManager.register();
        } else {
            LOGGER.warn("[PSL] rctapi not loaded — battle features disabled (client-only mode).");
        }

        // Lifecycle hooks
        ServerLifecycleEvents.SERVER_STARTED.register(srv -> {
            this.server = srv;
            // Defaults are ensured before load, in the same order reloadConfig uses.
            ConfigBootstrap.ensureDefaults();
            this.config.load();
            this.portalSpawn.load(srv);
        });

        ServerLifecycleEvents.SERVER_STOPPING.register(srv -> {
            this.playerProgress.saveAll();
            this.portalSpawn.save(srv);
        });

        // Periodic tick (every 20 ticks)
        ServerTickEvents.END_SERVER_TICK.register(srv -> {
            // Uses the value from method_3780 modulo 20, so the portal and dungeon work runs at
            // most once per 20 calls of this hook.
            if (srv.method_3780() % 20 == 0) {
                this.portalSpawn.tick(srv);

                // Tick each dungeon instance
                for (DungeonInstance inst : PlayerDungeonCache.all()) {
                    inst.tick();
                }
            }
        });

        LOGGER.info("[PokeSoloLeveling] Ready.");
    }

    /**
     * Repeats only the config half of the start-up sequence, and portal spawn state is not
     * reloaded.
     */
    public void reloadConfig() {
        ConfigBootstrap.ensureDefaults();
        this.config.load();
    }

    // --- Accessors ---
    public MinecraftServer server() { return server; }
    public Config config() { return config; }
    public PlayerProgressManager playerProgress() { return playerProgress; }
    public PortalSpawnManager portalSpawn() { return portalSpawn; }
    /**
     * Casts the stored Object and returns null if rctapi was not loaded.
     */
    public RCTApi rct() { return (RCTApi) rct; }
}
