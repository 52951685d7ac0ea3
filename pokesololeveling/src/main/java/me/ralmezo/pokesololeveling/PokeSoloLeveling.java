/*
 * Boots the mod's server side. onInitialize registers the network payload type, plugs dungeon
 * entry and raid summoning into the static PortalInteraction and RaidSummon handlers, and sets up
 * battle support, commands and events only when rctapi is loaded. When the server starts, default
 * files are ensured before config, player progress, pending returns and portal spawns are loaded.
 * Progress and portal state are written back when it stops. On join a player's progress is
 * preloaded, and a pending-return marker taken inside an arena dimension sends them back out.
 * Every 20 ticks the portal spawner and each cached dungeon instance are ticked.
 */
package me.ralmezo.pokesololeveling;

import com.gitlab.srcmc.rctapi.api.RCTApi;

import me.ralmezo.pokesololeveling.api.PortalInteraction;
import me.ralmezo.pokesololeveling.api.RaidSummon;
import me.ralmezo.pokesololeveling.cache.PlayerDungeonCache;
import me.ralmezo.pokesololeveling.commands.PSLCommands;
import me.ralmezo.pokesololeveling.config.Config;
import me.ralmezo.pokesololeveling.config.ConfigBootstrap;
import me.ralmezo.pokesololeveling.config.PendingReturnStore;
import me.ralmezo.pokesololeveling.config.PlayerProgressManager;
import me.ralmezo.pokesololeveling.datatypes.Location;
import me.ralmezo.pokesololeveling.managers.DungeonInstance;
import me.ralmezo.pokesololeveling.managers.DungeonManager;
import me.ralmezo.pokesololeveling.managers.EventManager;
import me.ralmezo.pokesololeveling.managers.PortalSpawnManager;
import me.ralmezo.pokesololeveling.network.PslInfoPayload;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PokeSoloLeveling — server-side logic + RCT hooks.
 */
public class PokeSoloLeveling implements ModInitializer {

    public static final String MOD_ID = "pokesololeveling";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);
    public static PokeSoloLeveling INSTANCE;

    /**
     * Null until SERVER_STARTED fires, so server() returns null before then.
     */
    private MinecraftServer server;
    private final Config config = new Config();
    private final PlayerProgressManager playerProgress = new PlayerProgressManager();
    private final PortalSpawnManager portalSpawn = new PortalSpawnManager();
    private final PendingReturnStore pendingReturns = new PendingReturnStore();

    /**
     * Holds the RCTApi from PSLBattleSupport, or null when rctapi is not loaded; rct() casts it
     * back and returns null in that case.
     */
    private Object rct;

    @Override
    public void onInitialize() {
        INSTANCE = this;
        LOGGER.info("[PokeSoloLeveling] Initializing (server logic)…");

        // Register S2C payload type (so client can decode it).
        try {
            PayloadTypeRegistry.playS2C().register(PslInfoPayload.TYPE, PslInfoPayload.STREAM_CODEC);
        } catch (Throwable t) {
            LOGGER.warn("[PSL] Failed to register PslInfoPayload type", t);
        }

        // Wire the shared portal-block → dungeon bridge.
        PortalInteraction.HANDLER = (sp, hq, rank, dimension, pos) -> {
            // The portal location is recorded only after a successful entry, and only if
            // PlayerDungeonCache then holds an instance for this player; otherwise the entry still
            // counts but no portal location is stored.
            boolean entered = DungeonManager.enter(sp, hq, rank);
            if (entered) {
                DungeonInstance inst = PlayerDungeonCache.get(sp);
                if (inst != null) inst.setPortalLocation(dimension, pos);
            }
            return entered;
        };
        // Wire the raid summon bridge.
        RaidSummon.HANDLER = (sp, rank) -> {
            PortalSpawnManager.ActiveSpawn spawn = portalSpawn.summonNear(sp, rank);
            // A null spawn means no raid was placed; the player is told and the handler reports
            // false.
            if (spawn == null) {
                sp.method_43496(class_2561.method_43470(
                        "§c[PSL] Impossible d'invoquer le raid ici (aucun emplacement libre à proximité ou aucun QG configuré)."));
                return false;
            }
            return true;
        };

        // Commands and event hooks are registered only alongside rctapi; without it the payload
        // type, handlers, lifecycle and tick hooks here are still set up.
        if (FabricLoader.getInstance().isModLoaded("rctapi")) {
            rct = PSLBattleSupport.initIfAvailable();
            PSLCommands.register();
            EventManager.register();
        } else {
            LOGGER.warn("[PSL] rctapi not loaded — battle features disabled (client-only mode).");
        }

        ServerLifecycleEvents.SERVER_STARTED.register(srv -> {
            this.server = srv;
            // Defaults are ensured first because config.load reads config.json and, if the file is
            // absent, leaves everything empty and unloaded.
            ConfigBootstrap.ensureDefaults();
            config.load();
            playerProgress.initDatabase();
            pendingReturns.load();
            portalSpawn.load(srv);
        });

        ServerLifecycleEvents.SERVER_STOPPING.register(srv -> {
            playerProgress.shutdown();
            portalSpawn.save(srv);
        });

        // Preload progress on join + rescue players who reconnected while inside an
        // arena (detected via a pending-return marker).
        ServerPlayConnectionEvents.JOIN.register((handler, sender, srv) -> {
            class_3222 p = handler.method_32311();
            // Each step has its own catch so a failed progress preload does not skip the arena
            // rescue.
            try { playerProgress.load(p.method_5667()); }
            catch (Throwable t) { LOGGER.warn("[PSL] progress preload on join failed", t); }
            try { rescueStuckInArena(srv, p); }
            catch (Throwable t) { LOGGER.warn("[PSL] arena rescue on join failed", t); }
        });

        // Release the in-memory progress snapshot on disconnect.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, srv) -> {
            try { playerProgress.unload(handler.method_32311().method_5667()); }
            catch (Throwable t) { LOGGER.warn("[PSL] progress save on disconnect failed", t); }
        });

        // Lightweight periodic tick (portal spawner + dungeon watchdogs), once every 20 server ticks.
        ServerTickEvents.END_SERVER_TICK.register(srv -> {
            if (srv.method_3780() % 20 != 0) return;
            portalSpawn.tick(srv);
            // all() returns a copy, so the loop is not disturbed if ticking changes the cache.
            for (DungeonInstance inst : PlayerDungeonCache.all()) inst.tick();
        });

        LOGGER.info("[PokeSoloLeveling] Ready.");
    }

    /**
     * If the player has a pending-return marker AND is currently inside one of our
     * arena dimensions, teleport them back to their saved location. The marker is
     * cleared either way.
     */
    private void rescueStuckInArena(MinecraftServer srv, class_3222 p) {
        Location ret = pendingReturns.get(p.method_5667());
        // Without a pending-return marker there is nothing to restore, and the marker store is
        // left untouched.
        if (ret == null) return;
        // Is the player currently in one of OUR arena dims? If not, they escaped cleanly.
        String currentDim = p.method_37908().method_27983().method_29177().toString();
        boolean inArenaDim = false;
        // Arena dimensions are the dimensions of each HQ's arena player spawn, compared as full id
        // strings; HQs without an arena spawn are skipped.
        for (var s : config.all().values()) {
            if (s.arenaPlayerSpawn() == null) continue;
            if (currentDim.equals(s.arenaPlayerSpawn().dimension())) { inArenaDim = true; break; }
        }
        // Always clear the marker once we've looked at it.
        pendingReturns.remove(p.method_5667());
        if (!inArenaDim) return;

        // The teleport runs as a task on the server executor, and the player is looked up again by
        // id there; if they have gone offline by then, nothing happens.
        srv.execute(() -> {
            class_3222 online = srv.method_3760().method_14602(p.method_5667());
            if (online == null) return;
            class_3218 level = ret.resolveLevel(srv);
            // If the saved dimension does not resolve, the player is moved to the saved
            // coordinates in the level they are currently in.
            if (level == null) level = online.method_51469();
            online.method_14251(level, ret.x(), ret.y(), ret.z(), ret.yaw(), ret.pitch());
            online.method_43496(class_2561.method_43470(
                    "§7[PSL] Tu as été ramené hors de l'arène après ta déconnexion."));
            LOGGER.info("[PSL] Rescued {} from arena dim on join → {}",
                    online.method_5820(), ret.dimension());
        });
    }

    /**
     * Re-reads config.json the same way server start does; player progress, pending returns and
     * portal spawns are not reloaded.
     */
    public void reloadConfig() {
        ConfigBootstrap.ensureDefaults();
        config.load();
    }

    public MinecraftServer server() { return server; }
    public Config config() { return config; }
    public PlayerProgressManager playerProgress() { return playerProgress; }
    public PortalSpawnManager portalSpawn() { return portalSpawn; }
    public PendingReturnStore pendingReturns() { return pendingReturns; }
    public RCTApi rct() { return (RCTApi) rct; }
}
