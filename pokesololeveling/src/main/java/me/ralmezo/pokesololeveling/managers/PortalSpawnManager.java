/*
 * Tracks temporary dungeon portals placed in the world, removing each one once its expiry time
 * passes and periodically placing new ones near a randomly chosen player. tick drives both the
 * expiry and the periodic spawn; forceSpawnNear and summonNear place portals on demand. All three
 * spawn paths append to the shared active list and then call save, which writes that list to
 * auto_spawns.json in the config directory. load rebuilds the list from the file and
 * onPortalBroken drops entries. Spacing checks read this same list, so it has to stay in step with
 * the blocks actually in the world.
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
import me.ralmezo.pokesololeveling.datatypes.DungeonRank;
import me.ralmezo.pokesololeveling.datatypes.SpawnConfig;
import me.ralmezo.pokesololeveling.datatypes.TeamHQ;
import me.ralmezo.pokesololeveling.datatypes.TeamHQSettings;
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

public final class PortalSpawnManager {

    /**
     * Pretty printing only affects layout: the saved JSON array is written indented.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * One shared generator serves player picks, angles, distances, HQ picks and rank rolls.
     */
    private static final Random RNG = new Random();

    /**
     * Portals currently tracked; tick, the spawn paths, load and onPortalBroken all change it, and
     * save serializes it entry by entry.
     */
    private final List<ActiveSpawn> active = new ArrayList<>();
    /**
     * Starts at 0, so the first tick with spawning enabled passes the interval gate at once (now
     * minus 0 exceeds any ordinary interval).
     */
    private long lastSpawnAttemptMs = 0L;

    /**
     * expireEpochMs is an absolute wall-clock time; a portal made at now with a TTL of 300 s gets
     * now + 300000. rank may be null when nothing could be rolled or inherited.
     */
    public record ActiveSpawn(UUID id, String dimension, class_2338 pos, TeamHQ hq, DungeonRank rank, long expireEpochMs) {}

    /**
     * Returns the live list rather than a copy, so changes made by callers affect expiry, spacing
     * and saving.
     */
    public List<ActiveSpawn> active() { return active; }

    /* -------------------------- public API -------------------------- */

    /** Despawns expired portals, then periodically attempts a new spawn. */
    public void tick(MinecraftServer server) {
        long now = System.currentTimeMillis();

        // 1) Despawn expired
        Iterator<ActiveSpawn> it = active.iterator();
        // Removing through the iterator lets entries be dropped while looping without a
        // ConcurrentModificationException.
        while (it.hasNext()) {
            ActiveSpawn s = it.next();
            // Uses >= so an entry expiring exactly at now is removed. tick does not call save
            // after removals; the file changes on the next save call, and load discards entries
            // whose time has passed.
            if (now >= s.expireEpochMs) {
                removePortal(server, s);
                it.remove();
            }
        }

        // 2) Possibly spawn a new one
        SpawnConfig cfg = PokeSoloLeveling.INSTANCE.config().spawn();
        // A missing or disabled spawn config only stops new spawns; the expiry pass above has
        // already run.
        if (cfg == null || !cfg.enabled()) return;

        // Interval gate: with intervalSeconds 60 and a last attempt at 120000 ms, nothing happens
        // until now reaches 180000. Multiplying by 1000L widens to long before the product is
        // formed.
        if (now - lastSpawnAttemptMs < cfg.intervalSeconds() * 1000L) return;
        // The timestamp is updated before the cap check and the attempt, so a full cap or a failed
        // attempt still waits a whole interval.
        lastSpawnAttemptMs = now;
        if (active.size() >= cfg.maxActive()) return;

        tryAttemptSpawn(server, cfg, now);
    }

    /**
     * Debug command: forces an immediate spawn attempt near {@code player}.
     * Bypasses the periodic interval, the {@code enabled} flag and the biome lists,
     * but still respects the Y bounds, loaded chunks and {@code minSpacing}.
     *
     * @return the spawned portal, or {@code null} if no valid location was found.
     */
    public ActiveSpawn forceSpawnNear(class_3222 player) {
        SpawnConfig cfg = PokeSoloLeveling.INSTANCE.config().spawn();
        if (cfg == null) {
            PokeSoloLeveling.LOGGER.warn("[PSL] forceSpawnNear: config.spawn is null");
            return null;
        }
        // verbose mode raises the try count from 8 to 32, logs each rejection and skips the biome
        // lists.
        return attemptSpawnFor(player.method_5682(), cfg, System.currentTimeMillis(), player, /* verbose */ true);
    }

    /**
     * Summon a raid portal near {@code player} with a forced rank and a random HQ.
     * Unlike {@link #forceSpawnNear(class_3222)} this bypasses the biome lists
     * - any free, non-fluid spot on solid ground wins. Announces globally.
     */
    public ActiveSpawn summonNear(class_3222 player, DungeonRank forcedRank) {
        MinecraftServer server = player.method_5682();
        if (server == null) return null;
        class_3218 level = player.method_51469();
        String dim = level.method_27983().method_29177().toString();
        long now = System.currentTimeMillis();

        // Random HQ from the currently configured set.
        List<TeamHQ> configured = new ArrayList<>(PokeSoloLeveling.INSTANCE.config().all().keySet());
        // With no configured HQs there is nothing to place, so null is returned before any search.
        if (configured.isEmpty()) {
            PokeSoloLeveling.LOGGER.warn("[PSL] summonNear: aucun QG configur\u00e9");
            return null;
        }
        // Uniform pick among configured HQs; the spawn weights are not used here.
        TeamHQ hq = configured.get(RNG.nextInt(configured.size()));

        SpawnConfig cfg = PokeSoloLeveling.INSTANCE.config().spawn();
        // Falls back to a 300 s lifetime when the spawn section is missing.
        int ttlSec = (cfg != null) ? cfg.ttlSeconds() : 300;

        // Pick a spot 2..6 blocks away, scanning around the player's Y.
        class_2338 origin = player.method_24515();
        // Rings of radius 2 to 6 with eight random angles each, so at most 40 tries, nearer rings
        // first. Example: r=3 and angle 0 give tx = x+3, tz = z.
        for (int r = 2; r <= 6; r++) {
            for (int attempt = 0; attempt < 8; attempt++) {
                double angle = RNG.nextDouble() * Math.PI * 2;
                int tx = origin.method_10263() + (int)Math.round(Math.cos(angle) * r);
                int tz = origin.method_10260() + (int)Math.round(Math.sin(angle) * r);
                // null means either an unloaded position or no free spot in the vertical band.
                class_2338 feet = findStandableNear(level, tx, tz, origin.method_10264());
                if (feet == null) continue;
                // Uses a fixed spacing of 2 rather than minSpacing, so only portals within squared
                // distance 4 in the same dimension block this spot.
                if (isTooCloseToActive(dim, feet, 2)) continue;
                if (!placePortal(level, feet, hq, forcedRank)) continue;

                UUID id = UUID.randomUUID();
                ActiveSpawn spawn = new ActiveSpawn(id, dim, feet, hq, forcedRank, now + ttlSec * 1000L);
                active.add(spawn);
                // Always announces to every player, whatever the configured broadcast mode.
                announceSummon(server, player, hq, forcedRank, feet);
                save(server);
                PokeSoloLeveling.LOGGER.info(
                        "[PSL] summonNear: {} a pos\u00e9 un portail {} rang={} \u00e0 {} {} {}",
                        player.method_5820(), hq.getId(),
                        forcedRank != null ? forcedRank.name() : "?",
                        feet.method_10263(), feet.method_10264(), feet.method_10260());
                return spawn;
            }
        }
        PokeSoloLeveling.LOGGER.warn("[PSL] summonNear: aucun emplacement libre trouv\u00e9 pr\u00e8s de {}",
                player.method_5820());
        return null;
    }

    /** Scans from 2 above to 4 below {@code aroundY} for a free, non-fluid spot on solid ground. */
    private class_2338 findStandableNear(class_3218 level, int x, int z, int aroundY) {
        // Scans top-down from aroundY+2 to aroundY-4, so the highest matching spot wins. The first
        // unloaded position ends the whole scan with null.
        for (int dy = 2; dy >= -4; dy--) {
            class_2338 p = new class_2338(x, aroundY + dy, z);
            if (!level.method_22340(p)) return null;
            class_2680 at = level.method_8320(p);
            // A spot passes when its block is empty or replaceable, its fluid is empty or of type
            // class_3612.field_15906, and the block beneath it is solid.
            if ((at.method_26215() || at.method_45474()) && (level.method_8316(p).method_15769()
                    || level.method_8316(p).method_15772() == class_3612.field_15906)
                    && level.method_8320(p.method_10074()).method_51367()) {
                return p;
            }
        }
        return null;
    }

    private boolean placePortal(class_3218 level, class_2338 feet, TeamHQ hq, DungeonRank rank) {
        // ModBlocks.PORTALS must hold a block for every HQ passed in.
        class_2680 portalState = ModBlocks.PORTALS.get(hq).method_9564();
        // A false result from the block change means nothing was placed; the caller then moves on
        // to another candidate spot.
        if (!level.method_8652(feet, portalState, 3)) return false;
        class_2586 be = level.method_8321(feet);
        // HQ and rank are only written when the placed block has a DungeonPortalBlockEntity; a
        // null rank leaves that entity's own rank untouched.
        if (be instanceof DungeonPortalBlockEntity dpbe) {
            dpbe.setTeamHQ(hq);
            if (rank != null) dpbe.setRequiredRank(rank);
        }
        return true;
    }

    private void announceSummon(MinecraftServer server, class_3222 who, TeamHQ hq, DungeonRank rank, class_2338 pos) {
        TeamHQSettings settings = PokeSoloLeveling.INSTANCE.config().get(hq);
        // Without settings for the HQ, its id is shown instead of a display name.
        String label = settings != null ? settings.displayName() : hq.getId();
        String rankName = rank != null ? rank.name() : "?";
        class_2561 c = class_2561.method_43470(
                "\u00a76[PSL] \u00a7e" + who.method_5820()
                        + " a invoqu\u00e9 un raid \u00a76" + label
                        + " \u00a77[Rang \u00a7e" + rankName + "\u00a77] \u00a7e\u00e0 \u00a7f"
                        + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260()
                        + "\u00a7e ! \u00a77Rejoignez le portail.");
        // Sends the message to every online player.
        server.method_3760().method_43514(c, false);
    }

    /* -------------------------- attempt logic -------------------------- */

    private void tryAttemptSpawn(MinecraftServer server, SpawnConfig cfg, long now) {
        // Pick a random eligible player as the spawn center
        List<class_3222> candidates = new ArrayList<>();
        for (class_3222 p : server.method_3760().method_14571()) {
            // Players inside a dungeon are never chosen as the spawn center.
            if (PlayerDungeonCache.isInDungeon(p)) continue;
            candidates.add(p);
        }
        // With no eligible player this cycle is skipped, and the interval still restarts because
        // tick already updated the timestamp.
        if (candidates.isEmpty()) return;
        class_3222 target = candidates.get(RNG.nextInt(candidates.size()));
        attemptSpawnFor(server, cfg, now, target, /* verbose */ false);
    }

    private ActiveSpawn attemptSpawnFor(MinecraftServer server, SpawnConfig cfg, long now,
                                        class_3222 target, boolean verbose) {
        class_3218 level = target.method_51469();
        String dim = level.method_27983().method_29177().toString();
        // Per-reason failure counters; they are only reported when verbose.
        int[] fails = new int[6]; // [0]=y_out, [1]=chunk_unloaded, [2]=block_occupied, [3]=too_close, [4]=biome_denied, [5]=setblock_failed
        int attempts = verbose ? 32 : 8;

        for (int attempt = 0; attempt < attempts; attempt++) {
            double angle = RNG.nextDouble() * Math.PI * 2;
            // Distance lies in [minDistance, maxDistance): min 20 and max 50 give range 30 and r
            // from 20 to 49. If max is not above min, r is always minDistance.
            int range = cfg.maxDistance() - cfg.minDistance();
            int r = cfg.minDistance() + (range > 0 ? RNG.nextInt(range) : 0);
            // The int cast truncates toward zero, unlike summonNear, which rounds.
            int tx = target.method_31477() + (int)(Math.cos(angle) * r);
            int tz = target.method_31479() + (int)(Math.sin(angle) * r);

            // Shifting by 4 turns a block coordinate into a chunk index and floors negatives, e.g.
            // tx=-17 gives chunk -2.
            level.method_8497(tx >> 4, tz >> 4); // load the target chunk
            // Only X and Z of this query position matter; the heightmap lookup supplies the Y used
            // as the portal's feet.
            class_2338 surface = level.method_8598(
                    class_2902.class_2903.field_13203,
                    new class_2338(tx, 0, tz));
            int y = surface.method_10264();
            if (y < cfg.minY() || y > cfg.maxY()) { fails[0]++; if (verbose) PokeSoloLeveling.LOGGER.info("[PSL] attempt {}: y={} outside [{},{}]", attempt, y, cfg.minY(), cfg.maxY()); continue; }
            class_2338 feet = new class_2338(tx, y, tz);
            // Even after the load above, an unloaded position is counted as chunk_unloaded.
            if (!level.method_22340(feet)) { fails[1]++; continue; }
            class_2680 at = level.method_8320(feet);
            // These three checks match findStandableNear and all count as block_occupied.
            if (!at.method_26215() && !at.method_45474()) { fails[2]++; if (verbose) PokeSoloLeveling.LOGGER.info("[PSL] attempt {}: not air at {} ({})", attempt, feet, at); continue; }
            if (!level.method_8316(feet).method_15769() && level.method_8316(feet).method_15772() != class_3612.field_15906) { fails[2]++; if (verbose) PokeSoloLeveling.LOGGER.info("[PSL] attempt {}: fluid at {}", attempt, feet); continue; }
            if (!level.method_8320(feet.method_10074()).method_51367()) { fails[2]++; if (verbose) PokeSoloLeveling.LOGGER.info("[PSL] attempt {}: not solid below {}", attempt, feet); continue; }
            if (isTooCloseToActive(dim, feet, cfg.minSpacing())) { fails[3]++; continue; }
            // Biome lists apply only to periodic spawns, not to forced ones.
            if (!verbose && !biomeAllowed(level, feet, cfg)) { fails[4]++; continue; }

            TeamHQ hq = pickWeightedHQ(cfg.weights());
            // With null, empty or all-non-positive weights, every attempt ends here and no failure
            // counter is raised.
            if (hq == null) continue;
            TeamHQSettings hqSettings = PokeSoloLeveling.INSTANCE.config().get(hq);

            // Roll a rank from rankWeights; fall back to the HQ's required rank
            DungeonRank rolledRank = pickWeightedRank(cfg.rankWeights());
            // A rolled rank wins; otherwise the HQ's required rank is used, and the rank stays
            // null when neither exists.
            if (rolledRank == null && hqSettings != null) rolledRank = hqSettings.requiredRank();

            // Place the portal block
            class_2680 portalState = ModBlocks.PORTALS.get(hq).method_9564();
            if (!level.method_8652(feet, portalState, 3)) { fails[5]++; if (verbose) PokeSoloLeveling.LOGGER.warn("[PSL] attempt {}: setBlock failed at {}", attempt, feet); continue; }

            // Set the BlockEntity's HQ and rank
            class_2586 be = level.method_8321(feet);
            if (be instanceof DungeonPortalBlockEntity dpbe) {
                dpbe.setTeamHQ(hq);
                // The spawn below records the same rank even when no block entity was updated.
                if (rolledRank != null) dpbe.setRequiredRank(rolledRank);
            }

            UUID id = UUID.randomUUID();
            ActiveSpawn spawn = new ActiveSpawn(id, dim, feet, hq, rolledRank, now + cfg.ttlSeconds() * 1000L);
            active.add(spawn);
            // Who hears about the spawn depends on the config's broadcast mode.
            broadcast(server, target, hq, rolledRank, feet, cfg);
            save(server);
            PokeSoloLeveling.LOGGER.info("[PSL] Spawned portal {} rang={} at {} {} {} (TTL {}s)",
                    hq.getId(), rolledRank != null ? rolledRank.name() : "?",
                    feet.method_10263(), feet.method_10264(), feet.method_10260(), cfg.ttlSeconds());
            return spawn;
        }
        // Only the forced path reports why every attempt failed.
        if (verbose) {
            PokeSoloLeveling.LOGGER.warn("[PSL] forceSpawnNear failed after {} attempts: y_out={}, chunk_unloaded={}, block_occupied={}, too_close={}, biome_denied={}, setblock_failed={}",
                    attempts, fails[0], fails[1], fails[2], fails[3], fails[4], fails[5]);
        }
        return null;
    }

    /* -------------------------- helpers -------------------------- */

    private boolean isTooCloseToActive(String dim, class_2338 pos, int spacing) {
        // Distances are compared squared: spacing 16 gives a threshold of 256.
        int s2 = spacing * spacing;
        for (ActiveSpawn s : active) {
            // Portals in other dimensions never block a spot.
            if (!s.dimension.equals(dim)) continue;
            if (s.pos.method_10262(pos) < s2) return true;
        }
        return false;
    }

    private boolean biomeAllowed(class_3218 level, class_2338 pos, SpawnConfig cfg) {
        class_6880<class_1959> biome = level.method_23753(pos);
        String id = biome.method_40230().map(k -> k.method_29177().toString()).orElse("");
        // The denylist is checked first; an empty allowlist admits every biome not denied.
        // Example: allowlist [a] with biome b returns false.
        if (!cfg.biomeDenylist().isEmpty() && cfg.biomeDenylist().contains(id)) return false;
        if (!cfg.biomeAllowlist().isEmpty() && !cfg.biomeAllowlist().contains(id)) return false;
        return true;
    }

    /**
     * Weighted pick in map iteration order with negative weights clamped to zero. Example: A=1,
     * B=3 gives total 4; a roll of 2.5 passes A at 1 and lands on B at 4.
     */
    private TeamHQ pickWeightedHQ(Map<TeamHQ, Double> weights) {
        if (weights == null || weights.isEmpty()) return null;
        double total = 0;
        for (Double w : weights.values()) total += Math.max(0, w);
        if (total <= 0) return null;
        double roll = RNG.nextDouble() * total;
        double acc = 0;
        for (var e : weights.entrySet()) {
            acc += Math.max(0, e.getValue());
            if (roll <= acc) return e.getKey();
        }
        // Only reached if rounding leaves the roll above the running sum; the first key is
        // returned.
        return weights.keySet().iterator().next();
    }

    /**
     * Same algorithm as pickWeightedHQ; null tells the caller to fall back to the HQ's required
     * rank.
     */
    private DungeonRank pickWeightedRank(Map<DungeonRank, Double> weights) {
        if (weights == null || weights.isEmpty()) return null;
        double total = 0;
        for (Double w : weights.values()) total += Math.max(0, w);
        if (total <= 0) return null;
        double roll = RNG.nextDouble() * total;
        double acc = 0;
        for (var e : weights.entrySet()) {
            acc += Math.max(0, e.getValue());
            if (roll <= acc) return e.getKey();
        }
        return weights.keySet().iterator().next();
    }

    private void broadcast(MinecraftServer server, class_3222 target, TeamHQ hq, DungeonRank rolledRank, class_2338 pos, SpawnConfig cfg) {
        TeamHQSettings settings = PokeSoloLeveling.INSTANCE.config().get(hq);
        String label = settings != null ? settings.displayName() : hq.getId();
        DungeonRank effectiveRank = rolledRank != null ? rolledRank : (settings != null ? settings.requiredRank() : null);
        String rank = effectiveRank != null ? effectiveRank.name() : "?";
        String msg = "\u00a76[PSL] \u00a7eUn portail \u00a76" + label
                + " \u00a77[Rang \u00a7e" + rank + "\u00a77] "
                + "\u00a7eest apparu \u00e0 \u00a7f" + pos.method_10263() + " " + pos.method_10264() + " " + pos.method_10260() + "\u00a7e !";
        class_2561 c = class_2561.method_43470(msg);
        // PLAYER tells only the chosen player, GLOBAL tells everyone, and any other mode sends
        // nothing.
        switch (cfg.broadcast()) {
            case PLAYER -> target.method_43496(c);
            case GLOBAL -> server.method_3760().method_43514(c, false);
            default -> { }
        }
    }

    private void removePortal(MinecraftServer server, ActiveSpawn s) {
        // Rebuilds the world key from the stored dimension string; a dimension the server does not
        // have yields null and the entry is skipped.
        class_3218 level = server.method_3847(class_5321.method_29179(
                class_7924.field_41223,
                class_2960.method_60654(s.dimension)));
        if (level == null) return;
        // Make sure the chunk is loaded before editing.
        level.method_8497(s.pos.method_10263() >> 4, s.pos.method_10260() >> 4);
        class_2680 cur = level.method_8320(s.pos);
        // The block is cleared only if it is still this HQ's portal, so anything placed there
        // since is left alone.
        if (cur.method_26204() == ModBlocks.PORTALS.get(s.hq)) {
            level.method_8650(s.pos, false);
        }
    }

    /* -------------------------- persistence -------------------------- */

    public void load(MinecraftServer server) {
        // Clearing first keeps repeated loads from duplicating entries.
        active.clear();
        Path file = ConfigBootstrap.CONFIG_DIR.resolve("auto_spawns.json");
        // A missing file leaves the list empty.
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
                DungeonRank rank = o.has("rank") ? DungeonRank.fromString(o.get("rank").getAsString()) : null;
                long expire = o.get("expire").getAsLong();
                // Entries with an unknown HQ id are skipped; the next save drops them from the
                // file since it writes only tracked entries.
                if (hq == null) continue;
                // Entries that expired while not tracked get their block removed and are not
                // tracked again.
                if (expire <= now) {
                    // Already expired while offline: just remove the block (best effort)
                    removePortal(server, new ActiveSpawn(id, dim, pos, hq, rank, expire));
                    continue;
                }
                active.add(new ActiveSpawn(id, dim, pos, hq, rank, expire));
            }
            PokeSoloLeveling.LOGGER.info("[PSL] Loaded {} active auto-spawns.", active.size());
        } catch (Exception ex) {
            PokeSoloLeveling.LOGGER.error("[PSL] Failed to load auto_spawns.json", ex);
        }
    }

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
                // rank is omitted when null, matching load's has("rank") check.
                if (s.rank != null) o.addProperty("rank", s.rank.name());
                o.addProperty("expire", s.expireEpochMs);
                arr.add(o);
            }
            // The whole file is rewritten from the current list on each save.
            try (Writer w = Files.newBufferedWriter(file)) {
                GSON.toJson(arr, w);
            }
        } catch (Exception ex) {
            PokeSoloLeveling.LOGGER.error("[PSL] Failed to save auto_spawns.json", ex);
        }
    }

    /** Stops tracking a portal that was broken. */
    public void onPortalBroken(String dim, class_2338 pos) {
        // Matches dimension and exact position; the world block is not touched and the file is not
        // saved here.
        active.removeIf(s -> s.dimension.equals(dim) && s.pos.equals(pos));
    }
}
