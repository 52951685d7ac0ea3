package me.ralmezo.pokesololeveling.managers;

import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.npc.NPCClass;
import com.cobblemon.mod.common.api.npc.NPCClasses;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.entity.npc.NPCEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.ralmezo.pokesololeveling.PokeSoloLeveling;
import me.ralmezo.pokesololeveling.cache.PlayerDungeonCache;
import me.ralmezo.pokesololeveling.datatypes.DungeonRank;
import me.ralmezo.pokesololeveling.datatypes.Location;
import me.ralmezo.pokesololeveling.datatypes.PlayerProgress;
import me.ralmezo.pokesololeveling.datatypes.TeamHQ;
import me.ralmezo.pokesololeveling.datatypes.TeamHQSettings;
import me.ralmezo.pokesololeveling.registry.ModBlocks;

import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_5819;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * Represents one running dungeon for a party of players.
 * <p>
 * One instance = one party + one set of NPC trainers + one chain of battles.
 * The instance ends when the party completes or fails (players are sent back to their return locations).
 */
public class DungeonInstance {

    /**
     * complete, fail and abort act only from ACTIVE, so a run ends once.
     */
    public enum State { ACTIVE, COMPLETE, FAILED }

    private final MinecraftServer server;
    private final TeamHQSettings settings;
    private final DungeonRank runRank;
    private final Set<UUID> memberIds = new HashSet<>();
    /** Return location per player — set when they join the instance */
    private final Map<UUID, Location> returnLocations = new HashMap<>();
    /** Per-player NPC kill count during this run */
    private final Map<UUID, Integer> killCounts = new HashMap<>();

    /** NPCs currently alive in the arena */
    private final List<NPCEntity> spawnedNpcs = new ArrayList<>();
    /** NPC UUIDs still unbeaten */
    private final Set<UUID> remainingNpcIds = new HashSet<>();
    /** All NPCs ever spawned for this instance */
    private final Set<UUID> allNpcIds = new HashSet<>();
    /** UUIDs of the boss NPCs (subset of allNpcIds) */
    private final Set<UUID> bossNpcIds = new HashSet<>();
    /** NPCs currently in an active battle — excluded from claimNpcFor */
    private final Set<UUID> engagedNpcIds = new HashSet<>();
    /** Mapping from player UUID -> the battle they are fighting (for awarding wins) */
    private final Map<UUID, UUID> playerToBattleId = new HashMap<>();
    /** Mapping player -> npc being fought */
    private final Map<UUID, NPCEntity> playerToNpc = new HashMap<>();

    private int completedBattles = 0;
    /** True once any team member has started a battle — locks the portal */
    private boolean battleEngaged = false;
    private State state = State.ACTIVE;
    private long startEpochMs = 0;
    private long deadlineEpochMs = 0;
    /** World position of the physical portal block — null until registered */
    private String portalDimension;
    private class_2338 portalPos;

    public DungeonInstance(List<class_3222> initialMembers, TeamHQSettings settings) {
        this(initialMembers, settings, null);
    }

    public DungeonInstance(List<class_3222> initialMembers, TeamHQSettings settings, DungeonRank runRank) {
        // The run's server comes from the first member, so at least one member is required.
        if (initialMembers == null || initialMembers.isEmpty()) {
            throw new IllegalArgumentException("DungeonInstance requires at least one member");
        }
        this.server = initialMembers.get(0).method_5682();
        this.settings = settings;
        this.runRank = runRank;
        for (class_3222 p : initialMembers) {
            memberIds.add(p.method_5667());
            // The return point is taken from where the player stands at construction time. start()
            // must run after this, or the arena position would be saved as the way back.
            Location ret = new Location(
                    p.method_37908().method_27983().method_29177().toString(),
                    p.method_23317(), p.method_23318(), p.method_23321(),
                    p.method_36454(), p.method_36455());
            returnLocations.put(p.method_5667(), ret);
            // Also record the return point in the shared pending-returns store
            PokeSoloLeveling.INSTANCE.pendingReturns().put(p.method_5667(), ret);
            killCounts.put(p.method_5667(), 0);
        }
    }

    public TeamHQSettings settings() { return settings; }
    public TeamHQ hq() { return settings.hq(); }
    /** Rank chosen for this run by the party, or the HQ's required rank if none was chosen. */
    public DungeonRank runRank() { return runRank != null ? runRank : settings.requiredRank(); }
    public State state() { return state; }

    /** Register the physical portal block world position once it's available. */
    public void setPortalLocation(String dim, class_2338 pos) {
        // Later calls are ignored, even with a different position.
        if (this.portalPos != null) return; // idempotent — first caller wins
        this.portalDimension = dim;
        this.portalPos = pos;
    }
    public Set<UUID> memberIds() { return memberIds; }
    public boolean hasMember(UUID id) { return memberIds.contains(id); }
    /** Is this NPC remaining (alive and unbeaten)? */
    public boolean isRemaining(UUID npcUuid) { return remainingNpcIds.contains(npcUuid); }
    public boolean ownsNpc(UUID npcUuid) { return allNpcIds.contains(npcUuid); }
    public boolean isPlayerInBattle(UUID playerUuid) { return playerToBattleId.containsKey(playerUuid); }
    public int currentBattle() { return completedBattles; }
    public boolean isBattleEngaged() { return battleEngaged; }
    public boolean isBossNpc(UUID npcUuid) { return bossNpcIds.contains(npcUuid); }

    // ──────────────────────────────────────────────────────────────
    //  Mid-run join
    // ──────────────────────────────────────────────────────────────

    /** Add a player to a running dungeon. They get teleported into the arena and take part
     *  in the shared set of NPCs (they can still claim any remaining NPC).
     *  Blocked once any team member has started a battle (portal locked). */
    public void addMember(class_3222 p) {
        // Joining is refused once the run has ended or a battle has started. A repeated join by a
        // current member is ignored, so it cannot overwrite their return location with the
        // position they stand at inside the dungeon.
        if (this.state != State.ACTIVE) return;
        if (this.battleEngaged) return;
        if (memberIds.contains(p.method_5667())) return;
        memberIds.add(p.method_5667());
        Location ret = new Location(
                p.method_37908().method_27983().method_29177().toString(),
                p.method_23317(), p.method_23318(), p.method_23321(),
                p.method_36454(), p.method_36455());
        returnLocations.put(p.method_5667(), ret);
        // Also record the return point in the shared pending-returns store
        PokeSoloLeveling.INSTANCE.pendingReturns().put(p.method_5667(), ret);
        killCounts.put(p.method_5667(), 0);
        // If the arena spawn or its level cannot be resolved, the new member still joins but stays
        // where they are.
        Location spawn = settings.arenaPlayerSpawn();
        if (spawn != null && server != null) {
            class_3218 level = spawn.resolveLevel(server);
            if (level != null) {
                p.method_14251(level, spawn.x(), spawn.y(), spawn.z(), spawn.yaw(), spawn.pitch());
            }
        }
        broadcast(class_2561.method_43470("§7[PSL] §a" + p.method_5820()
                + " §7a rejoint le donjon §7(§e" + memberIds.size() + " §7joueurs)"));
        PokeSoloLeveling.LOGGER.info("[PSL] addMember: {} joined existing dungeon (members={})",
                p.method_5820(), memberIds.size());
    }

    private List<class_3222> resolveMembers() {
        // Offline members are skipped. Without a server the list is empty.
        if (server == null) return List.of();
        List<class_3222> out = new ArrayList<>();
        for (UUID id : memberIds) {
            class_3222 p = server.method_3760().method_14602(id);
            if (p != null) out.add(p);
        }
        return out;
    }

    private void broadcast(class_2561 c) {
        for (class_3222 p : resolveMembers()) p.method_43496(c);
    }

    /** Send an actionbar message to all online members of the dungeon. */
    private void broadcastActionBar(class_2561 c) {
        for (class_3222 p : resolveMembers()) p.method_43502(c, true);
    }

    // ──────────────────────────────────────────────────────────────
    //  Lifecycle
    // ──────────────────────────────────────────────────────────────

    /** Teleports players into the arena, starts the timer and spawns the NPCs. */
    public void start() {
        PokeSoloLeveling.LOGGER.info("[PSL] start() members={} hq={} arenaPlayer={} arenaNpcCount={} npcPresets={}",
                memberIds.size(), settings.hq().getId(),
                settings.arenaPlayerSpawn(),
                settings.arenaNPCSpawns() != null ? settings.arenaNPCSpawns().size() : 0,
                settings.npcPresetIds());

        // Players are moved before the NPCs spawn, so the fallback anchor in spawnAllNpcs is an
        // online member standing in the arena.
        teleportAllToArena();

        // The deadline stays 0 until start() runs. A tick before then sees a negative remainder
        // and fails the run at once.
        startEpochMs = System.currentTimeMillis();
        // Multiplying by 1000L keeps the maths in long. For example, 600 s gives a deadline 600000
        // ms after the start.
        deadlineEpochMs = startEpochMs + settings.timeLimitSeconds() * 1000L;

        boolean ok = spawnAllNpcs();
        if (!ok) {
            fail("échec spawn NPCs");
            return;
        }
        // Announce start
        int mins = Math.max(1, settings.timeLimitSeconds() / 60);
        broadcast(class_2561.method_43470("§6[PSL] §eEntrée : §f" + settings.displayName()
                + " §7(combats : §e" + settings.battleCount()
                + "§7, temps : §e" + mins + " min§7, joueurs : §e" + memberIds.size() + "§7)"));
        broadcast(class_2561.method_43470("§7[PSL] §aClique-droit sur un dresseur pour le défier§7. §7(§e0§7/§e"
                + settings.battleCount() + "§7)"));
    }

    /** Checks the timer and the party's presence in the arena, and refreshes the countdown. */
    public void tick() {
        if (state != State.ACTIVE) return;
        long now = System.currentTimeMillis();
        long remainMs = deadlineEpochMs - now;
        if (remainMs <= 0) {
            fail("temps écoulé");
            return;
        }
        // Auto-abort when the whole party leaves the arena
        Location arena = settings.arenaPlayerSpawn();
        // The presence check runs only when an arena spawn is set. Offline members and members in
        // another dimension do not count, so the run also fails when every member is offline.
        if (arena != null) {
            boolean anyNear = false;
            String arenaDim = arena.dimension();
            for (class_3222 p : resolveMembers()) {
                if (!p.method_37908().method_27983().method_29177().toString().equals(arenaDim)) continue;
                double dx = p.method_23317() - arena.x();
                double dy = p.method_23318() - arena.y();
                double dz = p.method_23321() - arena.z();
                // Squared distances are compared to avoid a square root. The radius is 100 blocks,
                // so the limit is 10000.
                if (dx * dx + dy * dy + dz * dz <= 100.0 * 100.0) { anyNear = true; break; }
            }
            if (!anyNear) {
                PokeSoloLeveling.LOGGER.info("[PSL] auto-abort: no member is near the arena");
                fail("hors de l'arène");
                return;
            }
        }
        // Countdown actionbar — also shows the battle progress
        long totalSec = remainMs / 1000L;
        long m = totalSec / 60L;
        long s = totalSec % 60L;
        String color = remainMs < 60_000L ? "§c" : (remainMs < 300_000L ? "§e" : "§a");
        String text = color + String.format("⏱ %02d:%02d", m, s)
                + " §7— §f" + settings.displayName()
                + " §7(§e" + completedBattles + "§7/§e" + settings.battleCount() + "§7)";
        broadcastActionBar(class_2561.method_43470(text));
    }

    // ──────────────────────────────────────────────────────────────
    //  Arena setup
    // ──────────────────────────────────────────────────────────────

    private void teleportAllToArena() {
        Location spawn = settings.arenaPlayerSpawn();
        if (spawn == null) {
            PokeSoloLeveling.LOGGER.warn("[PSL] teleportAllToArena: arenaPlayerSpawn is null. Use /psl setarena {} player",
                    settings.hq().getId());
            return;
        }
        if (server == null) {
            PokeSoloLeveling.LOGGER.error("[PSL] teleportAllToArena: server is null");
            return;
        }
        class_3218 level = spawn.resolveLevel(server);
        if (level == null) {
            PokeSoloLeveling.LOGGER.error("[PSL] teleportAllToArena: dimension not found: {}", spawn.dimension());
            return;
        }
        for (class_3222 p : resolveMembers()) {
            PokeSoloLeveling.LOGGER.info("[PSL] tp {} -> {} {} {} {} yaw={}",
                    p.method_5820(), level.method_27983().method_29177(), spawn.x(), spawn.y(), spawn.z(), spawn.yaw());
            p.method_14251(level, spawn.x(), spawn.y(), spawn.z(), spawn.yaw(), spawn.pitch());
        }
    }

    private boolean spawnAllNpcs() {
        // The first online member is the fallback anchor when no arena NPC spawn is configured.
        class_3222 anyMember = resolveMembers().stream().findFirst().orElse(null);
        if (anyMember == null) {
            PokeSoloLeveling.LOGGER.error("[PSL] spawnAllNpcs: no online member to anchor spawn");
            return false;
        }
        int count = settings.battleCount();
        PokeSoloLeveling.LOGGER.info("[PSL] spawnAllNpcs: spawning {} NPCs", count);
        // Spawning is all or nothing. The first NPC that fails despawns every NPC added so far,
        // and start() then fails the run. A battleCount of 0 spawns nothing and still returns
        // true.
        for (int i = 0; i < count; i++) {
            NPCEntity npc = spawnOneNpc(i, anyMember);
            if (npc == null) {
                PokeSoloLeveling.LOGGER.error("[PSL] spawnAllNpcs: failed at index {} — cleaning up", i);
                despawnAllNpcs();
                return false;
            }
            spawnedNpcs.add(npc);
            remainingNpcIds.add(npc.method_5667());
            allNpcIds.add(npc.method_5667());
            // Flag the last NPC as the boss
            if (i == count - 1 && settings.bossPresetId() != null && !settings.bossPresetId().isBlank()) {
                bossNpcIds.add(npc.method_5667());
            }
        }
        PokeSoloLeveling.LOGGER.info("[PSL] spawnAllNpcs: DONE — {} NPCs in arena ({} boss)", spawnedNpcs.size(), bossNpcIds.size());
        return true;
    }

    private NPCEntity spawnOneNpc(int index, class_3222 fallback) {
        try {
            Location spawn = pickNpcSpawn(index);
            // The anchor's level is used only when no NPC spawns are configured. A configured
            // spawn whose dimension cannot be resolved gives null, and the whole spawn is aborted.
            class_3218 level = spawn != null ? spawn.resolveLevel(server) : fallback.method_51469();
            if (level == null) {
                PokeSoloLeveling.LOGGER.error("[PSL] spawnOneNpc[{}]: level null (dim={})", index,
                        spawn != null ? spawn.dimension() : "fallback");
                return null;
            }

            String npcId = pickNpcPreset(index);
            if (npcId == null) {
                PokeSoloLeveling.LOGGER.error("[PSL] spawnOneNpc[{}]: no npc preset for {}", index, settings.hq().getId());
                return null;
            }
            // Ids without a namespace get the cobblemon namespace. For example, "trainer_a"
            // becomes "cobblemon:trainer_a".
            String resolvedId = npcId.contains(":") ? npcId : "cobblemon:" + npcId;

            NPCClass npcClass = NPCClasses.getByIdentifier(class_2960.method_60654(resolvedId));
            if (npcClass == null) {
                PokeSoloLeveling.LOGGER.error("[PSL] spawnOneNpc[{}]: NPCClasses.getByIdentifier({}) returned null " +
                        "(NPC not registered — BattleFactory loaded?)", index, resolvedId);
                return null;
            }

            NPCEntity npc = new NPCEntity(level);
            // Without configured spawns, NPCs are lined up along x next to the anchor: index 0 at
            // +5, index 1 at +7, index 2 at +9.
            double nx = spawn != null ? spawn.x() : fallback.method_23317() + 5 + index * 2;
            double ny = spawn != null ? spawn.y() : fallback.method_23318();
            double nz = spawn != null ? spawn.z() : fallback.method_23321();
            float nyaw = spawn != null ? spawn.yaw() : 0f;

            // Explicitly load the chunk server-side before adding entity
            int cx = (int) Math.floor(nx) >> 4;
            int cz = (int) Math.floor(nz) >> 4;
            level.method_8497(cx, cz);

            npc.method_5808(nx, ny, nz, nyaw, 0f);
            npc.setNpc(npcClass);
            try {
                npc.initialize(1);
            } catch (Exception initEx) {
                PokeSoloLeveling.LOGGER.error("[PSL] spawnOneNpc[{}]: npc.initialize(1) threw", index, initEx);
                return null;
            }

            // If the level refuses the entity, this NPC counts as failed and all the others are
            // removed too.
            boolean added = level.method_8649(npc);
            PokeSoloLeveling.LOGGER.info("[PSL] spawnOneNpc[{}]: added={} preset={} uuid={} at {} {} {} {}",
                    index, added, resolvedId, npc.method_5667(),
                    level.method_27983().method_29177(), nx, ny, nz);
            return added ? npc : null;
        } catch (Exception ex) {
            PokeSoloLeveling.LOGGER.error("[PSL] spawnOneNpc[{}] error", index, ex);
            return null;
        }
    }

    private Location pickNpcSpawn(int index) {
        List<Location> list = settings.arenaNPCSpawns();
        if (list == null || list.isEmpty()) return null;
        // Spawn points are reused in turn. With 3 points and 5 battles, indices 3 and 4 use points
        // 0 and 1.
        return list.get(index % list.size());
    }

    /**
     * Returns the npcPresetId to use for this battle index.
     * The LAST battle (index == battleCount-1) uses bossPresetId if it's set.
     * Supports "|" alternatives: "id1|id2|id3" picks one at random.
     */
    private String pickNpcPreset(int index) {
        // The boss preset replaces the last index even when npcPresetIds is empty. In that case
        // every other index returns null and spawning fails.
        boolean isLast = (index == settings.battleCount() - 1);
        String bossEntry = settings.bossPresetId();
        if (isLast && bossEntry != null && !bossEntry.isBlank()) {
            return resolveAlternatives(bossEntry);
        }
        List<String> list = settings.npcPresetIds();
        if (list == null || list.isEmpty()) return null;
        return resolveAlternatives(list.get(index % list.size()));
    }

    /** "id1|id2|id3" → picks one uniformly at random. Single id = returned as-is. */
    private static String resolveAlternatives(String entry) {
        if (entry == null || !entry.contains("|")) return entry;
        // The pipe is escaped because split takes a regex. Empty strings at the end are dropped,
        // so "a|" yields only "a".
        String[] options = entry.split("\\|");
        // Math.random() is below 1, so the index is always in 0..length-1. Only alternatives are
        // trimmed; a single id is returned untouched.
        return options[(int)(Math.random() * options.length)].trim();
    }

    // ──────────────────────────────────────────────────────────────
    //  Per-player NPC claim / battle dispatch
    // ──────────────────────────────────────────────────────────────

    /** Find an NPC alive in the arena near this player. Returns null if none in range. */
    public NPCEntity claimNpcFor(class_3222 sp, double maxDist) {
        // A claimed NPC stays locked to this player until registerBattle(null), a victory,
        // removeMember or an end state releases it.
        if (state != State.ACTIVE) return null;
        if (!memberIds.contains(sp.method_5667())) return null;
        if (playerToBattleId.containsKey(sp.method_5667())) return null; // already in a battle
        double bestSqr = maxDist * maxDist;
        NPCEntity best = null;
        // The box query only narrows the search. The squared-distance test below decides, and an
        // NPC at exactly maxDist is not taken.
        for (NPCEntity entity : sp.method_51469().method_18467(NPCEntity.class,
                sp.method_5829().method_1014(maxDist))) {
            UUID uid = entity.method_5667();
            if (!remainingNpcIds.contains(uid)) continue;
            if (engagedNpcIds.contains(uid)) continue; // another player is fighting it
            double dsq = sp.method_5858(entity);
            if (dsq < bestSqr) {
                bestSqr = dsq;
                best = entity;
            }
        }
        if (best != null) {
            engagedNpcIds.add(best.method_5667()); // lock for this player
            playerToNpc.put(sp.method_5667(), best);
        }
        return best;
    }

    /** Register a battle started by this player, so the winner or loser can be found later.
     *  Passing null removes the player from playerToNpc and releases the NPC lock. */
    public void registerBattle(class_3222 sp, UUID battleId) {
        if (!memberIds.contains(sp.method_5667())) return;
        if (battleId == null) {
            // Battle failed to start — release the NPC so others can try
            NPCEntity npc = playerToNpc.remove(sp.method_5667());
            if (npc != null) engagedNpcIds.remove(npc.method_5667());
            return;
        }
        // Only battles registered here can be matched by onBattleVictory and onBattleLoss.
        playerToBattleId.put(sp.method_5667(), battleId);
        // Lock the portal on first successful battle start
        if (!battleEngaged) {
            // The portal locks on the first successful start only. From then on addMember refuses
            // everyone.
            battleEngaged = true;
            // Broadcast to all members so they know the portal is now sealed
            broadcast(class_2561.method_43470(
                "§7[PSL] §eLe portail est maintenant verrouillé §7— plus aucun joueur ne peut rejoindre le donjon."));
        }
    }

    /** Handles a won battle. */
    public void onBattleVictory(PokemonBattle battle) {
        if (state != State.ACTIVE) return;
        UUID battleId = battle.getBattleId();
        UUID winnerUuid = null;
        // The winner is found by scanning for the battle id. Battles not registered with this
        // instance are ignored.
        for (Map.Entry<UUID, UUID> entry : playerToBattleId.entrySet()) {
            if (entry.getValue().equals(battleId)) { winnerUuid = entry.getKey(); break; }
        }
        if (winnerUuid == null) return;
        playerToBattleId.remove(winnerUuid);
        // Mark the defeated NPC as beaten and remove it from the world immediately
        NPCEntity npc = playerToNpc.remove(winnerUuid);
        if (npc != null) {
            UUID nid = npc.method_5667();
            engagedNpcIds.remove(nid);
            remainingNpcIds.remove(nid);
            spawnedNpcs.removeIf(n -> n.method_5667().equals(nid));
            try { npc.method_5650(class_1297.class_5529.field_26999); } catch (Throwable ignored) {}
        }
        // merge starts the count at 1 for a winner with no entry.
        killCounts.merge(winnerUuid, 1, Integer::sum);
        completedBattles++;
        class_3222 winner = server != null ? server.method_3760().method_14602(winnerUuid) : null;
        String winnerName = winner != null ? winner.method_5820() : winnerUuid.toString();
        broadcast(class_2561.method_43470("§7[PSL] §a" + winnerName + " §7a battu un dresseur §7(§e"
                + completedBattles + "§7/§e" + settings.battleCount() + "§7)"));
        // Using >= means the run completes even if the count passes battleCount.
        if (completedBattles >= settings.battleCount()) {
            complete();
        }
    }

    /** Called on loss — kills the run for the whole party. */
    public void onBattleLoss(PokemonBattle battle) {
        // A single member's loss fails the run for the whole party.
        if (state != State.ACTIVE) return;
        UUID battleId = battle.getBattleId();
        UUID loserUuid = null;
        for (Map.Entry<UUID, UUID> entry : playerToBattleId.entrySet()) {
            if (entry.getValue().equals(battleId)) { loserUuid = entry.getKey(); break; }
        }
        if (loserUuid == null) return;
        class_3222 loser = server != null ? server.method_3760().method_14602(loserUuid) : null;
        String name = loser != null ? loser.method_5820() : loserUuid.toString();
        fail(name + " a été vaincu");
    }

    // ──────────────────────────────────────────────────────────────
    //  End states
    // ──────────────────────────────────────────────────────────────

    public void complete() {
        // The state leaves ACTIVE before any cleanup runs. Any onBattleVictory, onBattleLoss,
        // tick, fail or complete call that arrives while battles are ended or NPCs despawned stops
        // at its ACTIVE check.
        if (state != State.ACTIVE) return;
        state = State.COMPLETE;
        endAllOngoingBattles();
        despawnAllNpcs();
        removePortalBlock();
        broadcast(class_2561.method_43470("§a§l[PSL] Donjon terminé — " + settings.displayName() + " !")
                .method_27692(class_124.field_1065));

        // XP to each member that defeated at least one NPC
        for (UUID uid : memberIds) {
            int kills = killCounts.getOrDefault(uid, 0);
            if (kills <= 0) continue;
            PlayerProgress progress = PokeSoloLeveling.INSTANCE.playerProgress().get(uid);
            progress.addXp(settings.xpReward());
            progress.markCompleted(settings.hq().getId());
            PokeSoloLeveling.INSTANCE.playerProgress().save(uid);
            class_3222 p = server != null ? server.method_3760().method_14602(uid) : null;
            if (p != null) {
                runCompletionCommandsFor(p);
                awardRankBonus(p);
                giveRankLoot(p);
            }
        }
        teleportAllOut();
        // The cache is cleared only after rewards and the return trip.
        for (UUID uid : memberIds) PlayerDungeonCache.remove(uid);
    }

    public void fail(String reason) {
        if (state != State.ACTIVE) return;
        state = State.FAILED;
        endAllOngoingBattles();
        despawnAllNpcs();
        removePortalBlock();
        broadcast(class_2561.method_43470("§c[PSL] Donjon échoué (" + reason + ")"));
        teleportAllOut();
        for (UUID uid : memberIds) PlayerDungeonCache.remove(uid);
    }

    /** Ends the instance without messages and clears the members' dungeon cache. */
    public void abort() {
        // Unlike complete and fail, the cache is cleared even when the run had already ended.
        if (state == State.ACTIVE) {
            state = State.FAILED;
            endAllOngoingBattles();
            despawnAllNpcs();
            removePortalBlock();
            teleportAllOut();
        }
        for (UUID uid : memberIds) PlayerDungeonCache.remove(uid);
    }

    // ──────────────────────────────────────────────────────────────
    //  Mid-run member removal (disconnect etc.)
    // ──────────────────────────────────────────────────────────────

    /**
     * Removes a player from the dungeon without ending it for the rest.
     * If they have an active battle, it ends and their NPC is released.
     * If the dungeon becomes empty afterwards, the instance is marked failed and cleaned up.
     */
    public void removeMember(UUID uid) {
        // A removed member leaves memberIds, so complete no longer rewards them even if they won
        // battles.
        if (!memberIds.remove(uid)) return;
        PlayerDungeonCache.remove(uid);
        UUID bid = playerToBattleId.remove(uid);
        NPCEntity npc = playerToNpc.remove(uid);
        if (npc != null) engagedNpcIds.remove(npc.method_5667());
        // The maps are cleared before the battle ends, so a result arriving for it finds no
        // player.
        if (bid != null) {
            PokemonBattle battle = BattleRegistry.getBattle(bid);
            if (battle != null) {
                try { battle.end(); } catch (Throwable ignored) {}
            }
        }
        // Teleport departing member out if online
        class_3222 p = server != null ? server.method_3760().method_14602(uid) : null;
        if (p != null) {
            Location out = returnLocations.get(uid);
            if (out != null) {
                class_3218 level = out.resolveLevel(server);
                // If the saved dimension cannot be resolved, the saved coordinates are used in the
                // player's current level.
                if (level == null) level = p.method_51469();
                p.method_14251(level, out.x(), out.y(), out.z(), out.yaw(), out.pitch());
            }
        }
        // If the team is now empty, close out cleanly
        if (memberIds.isEmpty() && state == State.ACTIVE) {
            PokeSoloLeveling.LOGGER.info("[PSL] Last member left dungeon — aborting instance");
            state = State.FAILED;
            endAllOngoingBattles();
            despawnAllNpcs();
            removePortalBlock();
        }
    }

    private void endAllOngoingBattles() {
        // End every battle still registered, then clear the battle state
        for (UUID bid : new ArrayList<>(playerToBattleId.values())) {
            PokemonBattle battle = BattleRegistry.getBattle(bid);
            if (battle != null) {
                try { battle.end(); } catch (Throwable ignored) {}
            }
        }
        playerToBattleId.clear();
        playerToNpc.clear();
        engagedNpcIds.clear();
    }

    private void despawnAllNpcs() {
        // Try the in-memory list first
        for (NPCEntity n : spawnedNpcs) {
            try { n.method_5650(class_1297.class_5529.field_26999); } catch (Throwable ignored) {}
        }
        for (NPCEntity n : playerToNpc.values()) {
            try { n.method_5650(class_1297.class_5529.field_26999); } catch (Throwable ignored) {}
        }
        // Fallback : look up every NPC owned by this instance in all server levels.
        if (server != null) {
            for (class_3218 level : server.method_3738()) {
                for (UUID uid : allNpcIds) {
                    class_1297 ent = level.method_14190(uid);
                    if (ent != null) {
                        try { ent.method_5650(class_1297.class_5529.field_26999); } catch (Throwable ignored) {}
                    }
                }
            }
        }
        spawnedNpcs.clear();
        remainingNpcIds.clear();
    }

    /** Remove the physical portal block so the dungeon's entrance disappears after the run. */
    private void removePortalBlock() {
        // This does nothing until setPortalLocation has run.
        if (portalPos == null || portalDimension == null || server == null) return;
        try {
            class_3218 level = server.method_3847(
                    class_5321.method_29179(
                            class_7924.field_41223,
                            class_2960.method_60654(portalDimension)));
            if (level == null) return;
            // Ensure the chunk holding the portal is loaded before touching its block
            level.method_8497(portalPos.method_10263() >> 4, portalPos.method_10260() >> 4);
            class_2680 s = level.method_8320(portalPos);
            // The block is removed only if it is still this HQ's portal block; any other block at
            // that position is left alone.
            if (s.method_26204() == ModBlocks.PORTALS.get(settings.hq())) {
                level.method_8650(portalPos, false);
            }
            // Let the portal spawn manager forget this portal
            PokeSoloLeveling.INSTANCE.portalSpawn().onPortalBroken(portalDimension, portalPos);
        } catch (Throwable t) {
            PokeSoloLeveling.LOGGER.warn("[PSL] removePortalBlock failed at {} {}", portalDimension, portalPos, t);
        }
    }

    // ──────────────────────────────────────────────────────────────
    //  Rank-based loot + completion commands
    // ──────────────────────────────────────────────────────────────

    /** Grant random loot rewards based on run rank (via cobblemoncore, give and skiescrates commands). */
    private void giveRankLoot(class_3222 p) {
        DungeonRank rank = runRank();
        if (server == null || rank == null) return;

        class_5819 rng = p.method_37908().method_8409();
        // r lies in [0, 100), so each threshold below is a cumulative percentage.
        double r = rng.method_43058() * 100D;

        switch (rank) {
            case D:
            case C:
            case B:
                // 60% random · 30% tr_random · 10% fossile
                if (r < 60) {
                    giveCommandItem(p, "random");
                } else if (r < 90) {
                    giveCommandItem(p, "tr_random");
                } else {
                    giveCommandItem(p, "fossile");
                }
                break;

            case A:
                // 60% random · 30% tr_random · 7.5% fossile · 0.5% mega_gemme · 2% netherite_scrap
                if (r < 60) {
                    giveCommandItem(p, "random");
                } else if (r < 90) {
                    giveCommandItem(p, "tr_random");
                } else if (r < 97.5) {
                    giveCommandItem(p, "fossile");
                } else if (r < 98.0) {
                    giveCommandItem(p, "mega_gemme");
                } else {
                    // 1-4 netherite_scrap
                    int scrapCount = 1 + rng.method_43048(4);  // 1 à 4
                    giveItem(p, "minecraft:netherite_scrap", scrapCount);
                }
                break;

            case S:
                // 0.025% shiny · 2% mega_gemme · 10% fossile · 25% tr_random · 62.975% random
                if (r < 0.025) {
                    giveCommandItem(p, "shiny");
                } else if (r < 2.025) {
                    giveCommandItem(p, "mega_gemme");
                } else if (r < 12.025) {
                    giveCommandItem(p, "fossile");
                } else if (r < 37.025) {
                    giveCommandItem(p, "tr_random");
                } else {
                    giveCommandItem(p, "random");
                }
                break;
        }

        // Bonus : 0.2% D · 0.25% C · 0.3% B chance of a rarecrate via skiescrates
        double keyChance = switch (rank) {
            case D -> 0.2;
            case C -> 0.25;
            case B -> 0.3;
            default -> 0.0;
        };
        if (keyChance > 0 && rng.method_43058() * 100D < keyChance) {
            runServerCommand("skiescrates give " + p.method_5820() + " rarecrate");
        }
    }

    /** Helper : give a cobblemoncore shop item via command. */
    private void giveCommandItem(class_3222 p, String itemId) {
        runServerCommand("cobblemoncore give " + p.method_5820() + " " + itemId + " 1");
    }

    /** Helper : give a vanilla or modded item via the /give command. */
    private void giveItem(class_3222 p, String itemId, int count) {
        runServerCommand("give " + p.method_5820() + " " + itemId + " " + count);
    }

    /** Dispatch a command as the server through the server's command dispatcher. */
    private void runServerCommand(String cmd) {
        try {
            server.method_3734().method_44252(server.method_3739(), cmd);
        } catch (Throwable t) {
            PokeSoloLeveling.LOGGER.warn("[PSL] reward command failed: {}", cmd, t);
        }
    }

    /**
     * Award a reward for completing at the player's chosen run rank:
     * money for ranks D to B, tokens for ranks A and S.
     */
    private void awardRankBonus(class_3222 p) {
        DungeonRank rank = runRank();
        if (server == null || rank == null) return;
        String name = p.method_5820();
        String cmd = switch (rank) {
            // Ranks not listed here give no command.
            case D -> "money give " + name + " 20000";
            case C -> "money give " + name + " 50000";
            case B -> "money give " + name + " 100000";
            case A -> "tokens give " + name + " 50";
            case S -> "tokens give " + name + " 100";
            default -> null;
        };
        if (cmd == null) return;
        server.method_3734().method_44252(
                server.method_3739(), cmd);
    }

    /** Run completion commands from settings.completionCommands, replacing %player%. */
    private void runCompletionCommandsFor(class_3222 p) {
        if (server == null) return;
        for (String raw : settings.completionCommands()) {
            // Every %player% is replaced, and the list runs once for each rewarded player.
            String cmd = raw.replace("%player%", p.method_5820());
            server.method_3734().method_44252(
                    server.method_3739(), cmd);
        }
    }

    private void teleportAllOut() {
        if (server == null) return;
        for (UUID uid : memberIds) {
            class_3222 p = server.method_3760().method_14602(uid);
            if (p == null) continue;
            // The HQ exit location is used only when no return point was recorded. Members who are
            // offline are skipped.
            Location out = returnLocations.getOrDefault(uid, settings.exitLocation());
            if (out == null) continue;
            class_3218 level = out.resolveLevel(server);
            if (level == null) level = p.method_51469();
            p.method_14251(level, out.x(), out.y(), out.z(), out.yaw(), out.pitch());
            // Successfully returned — clear the pending return entry
            PokeSoloLeveling.INSTANCE.pendingReturns().remove(uid);
        }
    }
}
