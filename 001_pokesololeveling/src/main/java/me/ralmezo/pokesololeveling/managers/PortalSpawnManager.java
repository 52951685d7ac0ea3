/*
 * Spawns timed dungeon portal blocks around online players and removes them once their deadline
 * passes. tick first expires overdue entries. If spawning is enabled, the interval has elapsed and
 * the active count is under maxActive, it picks a random player not in a dungeon. It then tries
 * random points on a ring around that player until one passes the height, surface, fluid, spacing
 * and biome checks. The HQ's portal block is placed there and an ActiveSpawn is recorded. The
 * active list is the shared state: it is written to JSON after each spawn, rebuilt by load and
 * pruned by onPortalBroken. forceSpawnNear reuses the same placement loop.
 */
package me.ralmezo.pokesololeveling.managers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import me.ralmezo.pokesololeveling.PokeSoloLeveling;
import me.ralmezo.pokesololeveling.blocks.DungeonPortalBlockEntity;
import me.ralmezo.pokesololeveling.cache.PlayerDungeonCache;
import me.ralmezo.pokesololeveling.config.ConfigBootstrap;
import me.ralmezo.pokesololeveling.datatypes.SpawnConfig;
import me.ralmezo.pokesololeveling.datatypes.TeamHQ;
import me.ralmezo.pokesololeveling.registry.ModBlocks;

import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3612;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * Runs the dynamic portal spawner. Active portals persist to
 * {@code auto_spawns.json} in the config directory; portals that expired
 * while the server was down are removed on load.
 */
public final class PortalSpawnManager {
    /**
     * Pretty printing keeps the saved spawn file readable by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * This single generator drives the player choice, ring angle, ring distance and HQ roll.
     */
    private static final Random RNG = new Random();

    /**
     * The dimension is kept as its identifier string so it can be written to JSON and turned back
     * into a world key in removePortal. expireEpochMs is an absolute wall-clock time in
     * milliseconds.
     */
    public record ActiveSpawn(UUID id, String dimension, class_2338 pos, TeamHQ hq, long expireEpochMs) {}

    /**
     * active() returns this live list rather than a copy.
     */
    private final List<ActiveSpawn> active = new ArrayList<>();
    /**
     * Starting at 0 makes the first enabled tick attempt a spawn immediately, since now minus 0
     * exceeds any realistic interval.
     */
    private long lastSpawnAttemptMs = 0;

    public List<ActiveSpawn> active() { return active; }

    public void tick(MinecraftServer server) {
        long now = System.currentTimeMillis();

        // Expire old
        Iterator<ActiveSpawn> it = active.iterator();
        while (it.hasNext()) {
            ActiveSpawn s = it.next();
            if (now >= s.expireEpochMs) {
                removePortal(server, s);
                it.remove();
            }
        }

        SpawnConfig cfg = PokeSoloLeveling.INSTANCE.config().spawn();
        if (cfg == null || !cfg.enabled()) return;

        // For example, intervalSeconds 300 means 300000 ms between attempts. The timestamp is
        // updated before the cap check and before placement. A capped or failed attempt therefore
        // still waits a full interval.
        if (now - lastSpawnAttemptMs < cfg.intervalSeconds() * 1000L) return;
        lastSpawnAttemptMs = now;

        if (active.size() >= cfg.maxActive()) return;

        tryAttemptSpawn(server, cfg, now);
    }

    /**
     * Forces an immediate spawn near the given player, bypassing the timer,
     * the max-active limit and the biome filter, with verbose logging.
     * Returns the new spawn or null if placement failed.
     */
    public ActiveSpawn forceSpawnNear(class_3222 player) {
        SpawnConfig cfg = PokeSoloLeveling.INSTANCE.config().spawn();
        if (cfg == null) {
            PokeSoloLeveling.LOGGER.warn("[PSL] forceSpawnNear: config.spawn is null");
            return null;
        }
        return attemptSpawnFor(player.method_5682(), cfg, System.currentTimeMillis(), player, /*verbose*/ true);
    }

    private void tryAttemptSpawn(MinecraftServer server, SpawnConfig cfg, long now) {
        // Candidates are online players not currently in a dungeon.
        List<class_3222> candidates = new ArrayList<>();
        for (class_3222 p : server.method_3760().method_14571()) {
            if (PlayerDungeonCache.isInDungeon(p)) continue;
            candidates.add(p);
        }
        // With every online player inside a dungeon, no spawn is attempted this interval.
        if (candidates.isEmpty()) return;

        // Pick a random candidate as centre
        class_3222 target = candidates.get(RNG.nextInt(candidates.size()));
        attemptSpawnFor(server, cfg, now, target, /*verbose*/ false);
    }

    private ActiveSpawn attemptSpawnFor(MinecraftServer server, SpawnConfig cfg, long now,
                                        class_3222 target, boolean verbose) {
        class_3218 level = target.method_51469();
        String dim = level.method_27983().method_29177().toString();

        // Index 2 is shared by three rejections: a non-replaceable block, a fluid at the feet
        // position, and a failing block below. That is why the summary labels it block_occupied.
        int[] fails = new int[6]; // y_out, chunk_unloaded, block_not_passable, too_close, biome_denied, setblock_failed
        // Forced spawns get 32 tries and timed spawns get 8. Both return on the first success.
        int attempts = verbose ? 32 : 8;

        for (int attempt = 0; attempt < attempts; attempt++) {
            double angle = RNG.nextDouble() * Math.PI * 2;
            // The distance r falls in [minDistance, maxDistance - 1]. For example, min 100 and max
            // 300 give a range of 200, so r runs from 100 to 299. If max is not above min, r is
            // always minDistance. The (int) casts below truncate the offsets toward zero.
            int range = cfg.maxDistance() - cfg.minDistance();
            int r = cfg.minDistance() + (range > 0 ? RNG.nextInt(range) : 0);
            int tx = target.method_31477() + (int) (Math.cos(angle) * r);
            int tz = target.method_31479() + (int) (Math.sin(angle) * r);

            // Load the chunk and find the world surface
            level.method_8497(tx >> 4, tz >> 4);
            class_2338 surface = level.method_8598(class_2902.class_2903.field_13203, new class_2338(tx, 0, tz));
            int y = surface.method_10264();
            // Both height bounds are inclusive.
            if (y < cfg.minY() || y > cfg.maxY()) { fails[0]++; if (verbose) PokeSoloLeveling.LOGGER.info("[PSL] attempt {}: y={} outside [{},{}]", attempt, y, cfg.minY(), cfg.maxY()); continue; }

            class_2338 feet = new class_2338(tx, y, tz);
            if (!level.method_22340(feet)) { fails[1]++; continue; }

            class_2680 at = level.method_8320(feet);
            // Allow air or replaceable blocks such as grass and flowers.
            boolean replaceable = at.method_26215() || at.method_45474();
            if (!replaceable) {
                fails[2]++;
                if (verbose) PokeSoloLeveling.LOGGER.info("[PSL] attempt {}: not air at {} ({})", attempt, feet, at);
                continue;
            }
            // Forbid spawning inside water/lava
            if (!level.method_8316(feet).method_15769()
                    && level.method_8316(feet).method_15772() != class_3612.field_15906) {
                fails[2]++;
                if (verbose) PokeSoloLeveling.LOGGER.info("[PSL] attempt {}: fluid at {}", attempt, feet);
                continue;
            }

            class_2680 below = level.method_8320(feet.method_10074());
            if (!below.method_51367()) { fails[2]++; if (verbose) PokeSoloLeveling.LOGGER.info("[PSL] attempt {}: not solid below {}", attempt, feet); continue; }

            // Spacing check vs active spawns
            if (isTooCloseToActive(dim, feet, cfg.minSpacing())) { fails[3]++; continue; }

            // Biome filter (skipped in verbose forced mode)
            if (!verbose && !biomeAllowed(level, feet, cfg)) { fails[4]++; continue; }

            // Pick HQ
            TeamHQ hq = pickWeightedHQ(cfg.weights());
            // An HQ roll that returns null burns the attempt without being counted in any failure
            // bucket.
            if (hq == null) continue;

            // Place
            class_2680 portalState = ModBlocks.PORTALS.get(hq).method_9564();
            if (!level.method_8652(feet, portalState, 3)) { fails[5]++; if (verbose) PokeSoloLeveling.LOGGER.warn("[PSL] attempt {}: setBlock failed at {}", attempt, feet); continue; }

            class_2586 be = level.method_8321(feet);
            // The placed block entity is told its HQ, so the portal knows which dungeon it leads
            // to.
            if (be instanceof DungeonPortalBlockEntity dpbe) dpbe.setTeamHQ(hq);

            UUID id = UUID.randomUUID();
            // Multiplying by 1000L keeps the arithmetic in long. For example, ttlSeconds 600
            // expires at now + 600000.
            ActiveSpawn spawn = new ActiveSpawn(id, dim, feet, hq, now + cfg.ttlSeconds() * 1000L);
            active.add(spawn);

            broadcast(server, target, hq, feet, cfg);
            // The whole list is rewritten after every successful spawn.
            save(server);
            PokeSoloLeveling.LOGGER.info("[PSL] Spawned portal {} at {} {} {} (TTL {}s)",
                    hq.getId(), feet.method_10263(), feet.method_10264(), feet.method_10260(), cfg.ttlSeconds());
            return spawn;
        }

        // The failure summary is logged only for forced spawns. Timed spawns fail silently apart
        // from the per-bucket counts.
        if (verbose) {
            PokeSoloLeveling.LOGGER.warn(
                    "[PSL] forceSpawnNear failed after {} attempts: y_out={}, chunk_unloaded={}, block_occupied={}, too_close={}, biome_denied={}, setblock_failed={}",
                    attempts, fails[0], fails[1], fails[2], fails[3], fails[4], fails[5]);
        }
        return null;
    }

    private boolean isTooCloseToActive(String dim, class_2338 pos, int spacing) {
        // The squared spacing is compared with the squared block distance, avoiding a square root.
        // For example, spacing 64 gives 4096, so a portal 50 blocks away (2500) is too close.
        int s2 = spacing * spacing;
        for (ActiveSpawn s : active) {
            if (!s.dimension.equals(dim)) continue;
            if (s.pos.method_10262(pos) < s2) return true;
        }
        return false;
    }

    private boolean biomeAllowed(class_3218 level, class_2338 pos, SpawnConfig cfg) {
        class_6880<class_1959> biome = level.method_23753(pos);
        String id = biome.method_40230().map(k -> k.method_29177().toString()).orElse("");
        // An empty list disables its filter. The denylist is checked first, so a biome on both
        // lists is refused.
        if (!cfg.biomeDenylist().isEmpty() && cfg.biomeDenylist().contains(id)) return false;
        if (!cfg.biomeAllowlist().isEmpty() && !cfg.biomeAllowlist().contains(id)) return false;
        return true;
    }

    /**
     * This is a weighted draw in which negative weights count as 0. For example, with A=1 and B=3
     * the total is 4. A roll of 2.5 passes A's cumulative 1 and stops at B's 4. Empty weights, or
     * a total of zero or less, yield null. The final fallback returns the first key when rounding
     * leaves the roll above the last cumulative sum.
     */
    private TeamHQ pickWeightedHQ(Map<TeamHQ, Double> weights) {
        if (weights == null || weights.isEmpty()) return null;
        double total = 0;
        for (double w : weights.values()) total += Math.max(0, w);
        if (total <= 0) return null;
        double roll = RNG.nextDouble() * total;
        double acc = 0;
        for (Map.Entry<TeamHQ, Double> e : weights.entrySet()) {
            acc += Math.max(0, e.getValue());
            if (roll <= acc) return e.getKey();
        }
        return weights.keySet().iterator().next();
    }

    private void broadcast(MinecraftServer server, class_3222 target, TeamHQ hq, class_2338 pos, SpawnConfig cfg) {
        String msg = "§6[PSL] §eUn portail §6" + hq.getId() + " §eest apparu à §f"
                + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260() + "§e !";
        class_2561 c = class_2561.method_43470(msg);
        // PLAYER messages only the player the spawn was centred on, and GLOBAL messages everyone.
        // Any other mode stays silent.
        switch (cfg.broadcast()) {
            case PLAYER -> target.method_43496(c);
            case GLOBAL -> server.method_3760().method_43514(c, false);
            default -> {}
        }
    }

    private void removePortal(MinecraftServer server, ActiveSpawn s) {
        class_3218 level = server.method_3847(class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(s.dimension)));
        // If the dimension is not loaded, the block stays; callers still drop the entry.
        if (level == null) return;
        // An unloaded chunk is loaded first, so the block goes even with no player nearby.
        level.method_8497(s.pos.method_10263() >> 4, s.pos.method_10260() >> 4);
        class_2680 cur = level.method_8320(s.pos);
        // The block is cleared only while it is still this HQ's portal, so anything placed there
        // since is left alone.
        if (cur.method_26204() == ModBlocks.PORTALS.get(s.hq)) {
            level.method_8650(s.pos, false);
        }
    }

    // ---- persistence ----
    public void load(MinecraftServer server) {
        // Clearing first makes repeated loads replace the list instead of appending to it. A
        // missing file leaves the list empty.
        active.clear();
        Path file = ConfigBootstrap.CONFIG_DIR.resolve("auto_spawns.json");
        if (!Files.exists(file)) return;
        long now = System.currentTimeMillis();
        try (Reader r = Files.newBufferedReader(file)) {
            JsonArray arr = JsonParser.parseReader(r).getAsJsonArray();
            for (JsonElement el : arr) {
                JsonObject o = el.getAsJsonObject();
                UUID id = UUID.fromString(o.get("id").getAsString());
                String dim = o.get("dimension").getAsString();
                class_2338 pos = new class_2338(o.get("x").getAsInt(), o.get("y").getAsInt(), o.get("z").getAsInt());
                TeamHQ hq = TeamHQ.fromId(o.get("hq").getAsString());
                long expire = o.get("expire").getAsLong();
                // Entries whose HQ id no longer resolves are dropped without touching the world.
                if (hq == null) continue;
                // Expired entries are removed from the world but not kept. The file itself is not
                // rewritten here.
                if (expire <= now) {
                    // expired while server was down: remove block if present
                    removePortal(server, new ActiveSpawn(id, dim, pos, hq, expire));
                    continue;
                }
                active.add(new ActiveSpawn(id, dim, pos, hq, expire));
            }
            PokeSoloLeveling.LOGGER.info("[PSL] Loaded {} active auto-spawns.", active.size());
        } catch (Exception ex) {
            PokeSoloLeveling.LOGGER.error("[PSL] Failed to load auto_spawns.json", ex);
        }
    }

    /**
     * Each save overwrites the file with the full current list. Errors are logged and never thrown
     * to the caller.
     */
    public void save(MinecraftServer server) {
        Path file = ConfigBootstrap.CONFIG_DIR.resolve("auto_spawns.json");
        try {
            Files.createDirectories(file.getParent());
            JsonArray arr = new JsonArray();
            for (ActiveSpawn s : active) {
                JsonObject o = new JsonObject();
                o.addProperty("id", s.id.toString());
                o.addProperty("dimension", s.dimension);
                o.addProperty("x", s.pos.method_10263());
                o.addProperty("y", s.pos.method_10264());
                o.addProperty("z", s.pos.method_10260());
                o.addProperty("hq", s.hq.getId());
                o.addProperty("expire", s.expireEpochMs);
                arr.add(o);
            }
            try (Writer w = Files.newBufferedWriter(file)) { GSON.toJson(arr, w); }
        } catch (Exception ex) {
            PokeSoloLeveling.LOGGER.error("[PSL] Failed to save auto_spawns.json", ex);
        }
    }

    public void onPortalBroken(String dim, class_2338 pos) {
        // Entries are matched on dimension and exact position, not on id. The removal reaches disk
        // with the next save.
        active.removeIf(s -> s.dimension.equals(dim) && s.pos.equals(pos));
    }
}
