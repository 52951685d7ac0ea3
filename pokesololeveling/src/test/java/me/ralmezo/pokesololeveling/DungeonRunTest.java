/*
 * Drives whole dungeon runs on one host server, started once for the class from a temp folder. It
 * issues commands through host.run and checks the printed lines, player positions, arena NPC
 * counts, battles and saved files. The config holds aqua plus three copies made by variant, each
 * changing one key, so a test picks a behaviour through its HQ id. All tests share the server and
 * the End arena, so NPC counts are compared against a before value. Each test uses its own player
 * names, and endLeftoverRuns aborts every cached run after each test.
 */
package me.ralmezo.pokesololeveling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.drops.LootDroppedEvent;
import com.cobblemon.mod.common.api.npc.NPCClasses;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.battles.actor.NPCBattleActor;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.gitlab.srcmc.rctapi.api.models.Gimmicks;
import com.gitlab.srcmc.rctapi.api.trainer.TrainerNPC;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import me.ralmezo.pokesololeveling.cache.PlayerDungeonCache;
import me.ralmezo.pokesololeveling.config.ConfigBootstrap;
import me.ralmezo.pokesololeveling.datatypes.DungeonRank;
import me.ralmezo.pokesololeveling.datatypes.TeamHQ;
import me.ralmezo.pokesololeveling.managers.DungeonManager;
import me.ralmezo.pokesololeveling.registry.ModBlocks;

import net.fabricmc.loader.impl.StandInServer;
import net.minecraft.class_1309;
import net.minecraft.class_238;
import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Dungeon runs as the launcher drives them: entry, fights, win, loss, timer, leaving, rescue, loot. */
class DungeonRunTest {

    @TempDir
    static Path dir;
    static StandInServer host;

    /** aqua as StandInRun writes it; rocket: unknown boss preset; galactic: 2 s limit; flare: 21 battles. */
    @BeforeAll
    static void start() throws Exception {
        StandInRun.writeDungeon(dir);
        JsonObject root = JsonParser.parseString(StandInRun.DUNGEON_CONFIG).getAsJsonObject();
        JsonObject hqs = root.getAsJsonObject("hqs");
        // rocket names a preset that no datapack defines, galactic has a 2 second limit and flare
        // needs 21 battles; all other keys are aqua's.
        hqs.add("rocket", variant(hqs, "boss_preset_id", "cobblemon:missing"));
        hqs.add("galactic", variant(hqs, "time_limit_seconds", 2));
        hqs.add("flare", variant(hqs, "battle_count", 21));
        // Written before start, so the server's first config load already sees all four HQs.
        StandInRun.write(dir.resolve("config/pokesololeveling/config.json"), root.toString());
        host = StandInRun.start(dir, false);
    }

    /** A failed test must not leave a run that locks aqua for the next ones. */
    @AfterEach
    void endLeftoverRuns() {
        PlayerDungeonCache.all().forEach(inst -> inst.abort());
    }

    /**
     * deepCopy keeps aqua itself unchanged. Number values stay JSON numbers, and anything else is
     * cast to String, so a Boolean value would throw ClassCastException.
     */
    private static JsonObject variant(JsonObject hqs, String key, Object value) {
        JsonObject o = hqs.getAsJsonObject("aqua").deepCopy();
        if (value instanceof Number n) o.addProperty(key, n);
        else o.addProperty(key, (String) value);
        return o;
    }

    private static class_3222 player(String name) {
        return host.server().method_3760().method_14566(name);
    }

    private static class_3218 world(String id) {
        return host.server().method_3847(MinecraftServer.dimension(id));
    }

    /** "dimension x y z" of a player. */
    private static String where(String name) {
        // Coordinates are doubles joined as strings, so whole-number spots print with .0, as in
        // "7.0 64.0 -3.0".
        class_3222 p = player(name);
        return p.method_37908().method_27983().method_29177() + " " + p.method_23317() + " " + p.method_23318()
                + " " + p.method_23321();
    }

    /** NPC trainers in the End arena, in spawn order. */
    private static List<NPCEntity> arenaNpcs() {
        // Only NPCs inside x and z -200 to 200 and y -64 to 320 are counted, which covers the
        // trainers at x 4.5 and -30.5 used below.
        return world("the_end").method_18467(NPCEntity.class, new class_238(-200, -64, -200, 200, 320, 200));
    }

    /** The NPC side of the player's running battle. */
    private static NPCBattleActor npcActorOf(String name) {
        // The first actor of side 2 is cast to NPCBattleActor, so a battle whose second side is
        // not an NPC fails the cast.
        return (NPCBattleActor) BattleRegistry.getBattleByParticipatingPlayer(player(name)).getSide2().getActors().get(0);
    }

    /** The TrainerNPC the battle was started with. */
    private static TrainerNPC npcTrainerOf(String name) {
        UUID battleId = BattleRegistry.getBattleByParticipatingPlayer(player(name)).getBattleId();
        // Uses the battle id to fetch the AI trainers that the rct battle manager registered for
        // that same battle.
        return (TrainerNPC) PokeSoloLeveling.INSTANCE.rct().getBattleManager().getAiTrainers(battleId).get(0);
    }

    @Test
    void enterTeleportsPartyAndSpawnsTrainersLastFromBoss() {
        host.run("join Ann");
        // This spot becomes the return location, which exit restores below as 7.0 64.0 -3.0.
        host.run("Ann tp 7 64 -3");
        int before = arenaNpcs().size();
        List<String> out = host.run("/psl enter Ann aqua");
        assertEquals(List.of("[Ann] [PSL] Entrée : QG Team Aqua (combats : 2, temps : 10 min, joueurs : 1)",
                "[Ann] [PSL] Clique-droit sur un dresseur pour le défier. (0/2)"), out);
        assertEquals("minecraft:the_end 0.5 64.0 0.5", where("Ann"));
        // New trainers are appended, so the two taken from before onward are this run's: a grunt
        // at x 4.5 first, then the boss at x -30.5.
        List<NPCEntity> npcs = arenaNpcs().subList(before, before + 2);
        assertEquals(before + 2, arenaNpcs().size());
        assertEquals(4.5, npcs.get(0).method_23317());
        // Matches either grunt_a or grunt_b, since the grunt's preset is not fixed to one of them.
        assertTrue(npcs.get(0).getNpc().getId().toString().matches("cobblemon:grunt_[ab]"));
        assertEquals(-30.5, npcs.get(1).method_23317());
        assertEquals("cobblemon:boss_aqua", npcs.get(1).getNpc().getId().toString());
        host.run("/psl exit Ann");
        assertEquals("minecraft:overworld 7.0 64.0 -3.0", where("Ann"));
        assertEquals(before, arenaNpcs().size());
    }

    // A preset missing from the datapacks fails the run before it starts and sends the player back.
    @Test
    void unknownPresetFailsRunAndSendsPlayerBack() {
        host.run("join Oz");
        int before = arenaNpcs().size();
        List<String> out = host.run("/psl enter Oz rocket");
        // The failure leaves no trainer spawned, no pending return saved and no run to leave, and
        // the player is back at the join spot 0.5 64 0.5.
        assertEquals(List.of("[Oz] [PSL] Donjon échoué (échec spawn NPCs)"), out);
        assertEquals("minecraft:overworld 0.5 64.0 0.5", where("Oz"));
        assertEquals(before, arenaNpcs().size());
        assertNull(PokeSoloLeveling.INSTANCE.pendingReturns().get(player("Oz").method_5667()));
        assertEquals(List.of("[Oz] [PSL] Tu n'es pas dans un donjon."), host.run("Oz /psl leave"));
    }

    @Test
    void fightStartsTrimmedBattleWithoutGimmicksAndLocksPortal() throws Exception {
        host.run("join Ben");
        host.run("join Cal");
        assertEquals(List.of("[Cal] [PSL] Tu n'es pas en donjon."), host.run("Cal /psl fight"));
        host.run("/psl enter Ben aqua");
        // At x 50 no trainer is close enough. Back at the arena spawn, the first fight locks the
        // portal and a second fight is refused while the battle runs.
        host.run("Ben tp 50 64 0.5");
        assertEquals(List.of("[Ben] [PSL] Aucun dresseur du donjon disponible à proximité."), host.run("Ben /psl fight"));
        host.run("Ben tp 0.5 64 0.5");
        assertEquals(List.of("[Ben] [PSL] Le portail est maintenant verrouillé — plus aucun joueur ne peut rejoindre le donjon."),
                host.run("Ben /psl fight"));
        assertEquals(List.of("[Ben] [PSL] Tu es déjà en combat."), host.run("Ben /psl fight"));

        List<Pokemon> team = npcActorOf("Ben").getPokemonList();
        // The team is cut to two members at level 20, with Dynamax level 0, no Gigantamax factor
        // and the tera type equal to the primary type.
        assertEquals(List.of("mightyena", "zubat"), team.stream().map(p -> p.getSpecies().getName()).toList());
        for (Pokemon p : team) {
            assertEquals(20, p.getLevel());
            assertEquals(0, p.getDmaxLevel());
            assertFalse(p.getGmaxFactor());
            assertEquals(p.getPrimaryType().getName(), p.getTeraType().getName());
        }
        assertNull(BattleRegistry.getBattleByParticipatingPlayer(player("Ben")).getFirstNpcChoice().getGimmick());
        List<String> locked = host.run("/psl enter Cal aqua");
        // Once the run is engaged, a later entry is refused and Cal stays in the overworld.
        assertTrue(locked.get(0).startsWith("[Cal] [PSL] Ce donjon est déjà en cours et le portail est verrouillé"), locked.toString());
        assertEquals("minecraft:overworld", player("Cal").method_37908().method_27983().method_29177().toString());

        TrainerNPC trainer = npcTrainerOf("Ben");
        // One Gimmicks entry for each of the two team members, none carrying a tera type, Dynamax
        // or Z-Move.
        assertEquals(2, trainer.getGimmicks().size());
        for (Pokemon p : team) {
            Gimmicks g = trainer.getGimmicks().get(p);
            assertNotNull(g, "no GimmicksMap entry for " + p);
            assertNull(g.getTeraType());
            assertFalse(g.isDynamax() || g.isZMove());
        }
    }

    // Through a portal, with a second member who wins nothing: boss team, rewards, return, portal removed.
    @Test
    void winningEveryBattleCompletesRunAndRewardsWinners() throws Exception {
        host.run("join Dan");
        host.run("join Eve");
        host.run("Dan tp 2 64 5");
        host.run("Eve tp -4 64 1");
        host.run("Dan hold pokesololeveling:portal_aqua");
        // Using the block at y 63 places the portal one block above it, at 3 64 0, which both
        // players then use to enter.
        host.run("Dan use 3 63 0");
        class_2338 portal = new class_2338(3, 64, 0);
        assertSame(ModBlocks.PORTALS.get(TeamHQ.AQUA), world("overworld").method_8320(portal).method_26204());
        host.run("Dan use 3 64 0");
        assertTrue(host.run("Eve use 3 64 0").contains("[Dan] [PSL] Eve a rejoint le donjon (2 joueurs)"));
        assertEquals("minecraft:the_end 0.5 64.0 0.5", where("Eve"));
        // Counted after entry, so it includes this run's two trainers. Each win removes one:
        // before - 1, then before - 2.
        int before = arenaNpcs().size();

        host.run("Dan /psl fight");
        class_1309 grunt = npcActorOf("Dan").getEntity();
        assertTrue(host.run("Dan win").contains("[Eve] [PSL] Dan a battu un dresseur (1/2)"));
        assertTrue(grunt.method_31481());
        assertEquals(before - 1, arenaNpcs().size());

        // Moves next to the boss, whose trainer stands at x -30.5, so the second fight picks the
        // boss.
        host.run("Dan tp -27 64 0.5");
        host.run("Dan /psl fight");
        List<Pokemon> boss = npcActorOf("Dan").getPokemonList();
        assertEquals(3, boss.size());
        for (Pokemon p : boss) {
            assertEquals(25, p.getLevel());
            assertEquals(0, p.getDmaxLevel());
        }
        List<String> out = host.run("Dan win");
        assertTrue(out.contains("[Dan] [PSL] Donjon terminé — QG Team Aqua !"), out.toString());
        // The reward commands are dispatched on the server; the Unknown command and <--[HERE]
        // lines show that say and money give ran and failed to parse there.
        assertTrue(out.containsAll(List.of("[Server] Unknown command", "[Server] say Dan a vaincu la Team Aqua<--[HERE]",
                "[Server] money give Dan 20000<--[HERE]")), out.toString());
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[Server] cobblemoncore give Dan ")), out.toString());
        // No server line names Eve, so rewards go only to the member who won the battles.
        assertFalse(out.stream().anyMatch(l -> l.contains("Eve") && l.startsWith("[Server]")), out.toString());

        UUID dan = player("Dan").method_5667();
        JsonObject saved = JsonParser.parseString(Files.readString(
                ConfigBootstrap.CONFIG_DIR.resolve("player_data/" + dan + ".json"))).getAsJsonObject();
        // Dan's file records 25 xp and aqua as completed, while Eve's progress stays at 0 xp.
        assertEquals(25, saved.get("xp").getAsInt());
        assertEquals("[\"aqua\"]", saved.get("completed_hqs").toString());
        assertEquals(0, PokeSoloLeveling.INSTANCE.playerProgress().get(player("Eve").method_5667()).xp());
        // Both players return to their tp spots, their pending returns are cleared and the portal
        // block is gone.
        assertEquals("minecraft:overworld 2.0 64.0 5.0", where("Dan"));
        assertEquals("minecraft:overworld -4.0 64.0 1.0", where("Eve"));
        assertNull(PokeSoloLeveling.INSTANCE.pendingReturns().get(dan));
        assertNull(PokeSoloLeveling.INSTANCE.pendingReturns().get(player("Eve").method_5667()));
        assertTrue(world("overworld").method_8320(portal).method_26215());
        assertEquals(before - 2, arenaNpcs().size());
    }

    // One member's loss fails the run for both; the other member's battle is ended too.
    @Test
    void lossFailsRunForWholeParty() {
        host.run("join Fay");
        host.run("join Gus");
        int before = arenaNpcs().size();
        host.run("/psl enter Fay aqua");
        host.run("/psl enter Gus aqua");
        host.run("Fay /psl fight");
        host.run("Gus tp -27 64 0.5");
        host.run("Gus /psl fight");
        List<String> out = host.run("Fay lose");
        assertTrue(out.containsAll(List.of("[Fay] [PSL] Donjon échoué (Fay a été vaincu)",
                "[Gus] [PSL] Donjon échoué (Fay a été vaincu)")), out.toString());
        // Exactly one failure line for each member, so the run is failed only once.
        assertEquals(2, out.stream().filter(l -> l.contains("échoué")).count());
        assertNull(BattleRegistry.getBattleByParticipatingPlayer(player("Gus")));
        assertEquals(before, arenaNpcs().size());
        assertEquals("minecraft:overworld 0.5 64.0 0.5", where("Fay"));
        assertEquals("minecraft:overworld 0.5 64.0 0.5", where("Gus"));
    }

    // 20 ticks hold one countdown refresh; past the limit, or when everyone is over 100 blocks away, the run fails.
    @Test
    void timerCountsDownThenFailsOnTimeoutOrLeavingArena() throws Exception {
        host.run("join Hal");
        host.run("/psl enter Hal galactic");
        // galactic's 2 second limit shows as 00:01 or 00:02, depending on how much time passed
        // before these 20 ticks.
        List<String> bar = tick(20).stream().filter(l -> l.startsWith("[Hal actionbar]")).toList();
        assertEquals(1, bar.size(), bar.toString());
        assertTrue(bar.get(0).matches("\\[Hal actionbar] ⏱ 00:0[12] — QG Team Aqua \\(0/2\\)"), bar.get(0));
        // Sleeps just past the 2 second limit, so the next 20 ticks see that the time has run out.
        Thread.sleep(2100);
        assertTrue(tick(20).contains("[Hal] [PSL] Donjon échoué (temps écoulé)"));
        assertEquals("minecraft:overworld 0.5 64.0 0.5", where("Hal"));

        int before = arenaNpcs().size();
        host.run("/psl enter Hal aqua");
        // z 101 is 100.5 blocks from the arena spawn at z 0.5, just over the 100 block limit.
        host.run("Hal tp 0.5 64 101");
        assertTrue(tick(20).contains("[Hal] [PSL] Donjon échoué (hors de l'arène)"));
        assertEquals("minecraft:overworld 0.5 64.0 0.5", where("Hal"));
        assertEquals(before, arenaNpcs().size());
    }

    /**
     * Returns only the lines printed during these n ticks by slicing from the earlier size, copied
     * so that later output cannot change the result.
     */
    private static List<String> tick(int n) {
        int from = host.printed().size();
        for (int i = 0; i < n; i++) host.tick();
        return List.copyOf(host.printed().subList(from, host.printed().size()));
    }

    // leave, quit, exit and a disconnect each send one member back; the last one out ends the instance.
    @Test
    void membersLeavingMidRunAreSentBackAndLastOneEndsInstance() {
        for (String n : List.of("Ivy", "Jay", "Kim", "Leo")) {
            host.run("join " + n);
            // All four stand at 9 64 9 before entering, so that spot is each one's return
            // location.
            host.run(n + " tp 9 64 9");
        }
        int before = arenaNpcs().size();
        for (String n : List.of("Ivy", "Jay", "Kim", "Leo")) host.run("/psl enter " + n + " aqua");
        host.run("Ivy /psl fight");
        assertEquals(List.of("[Ivy] [PSL] Tu as quitté le donjon."), host.run("Ivy /psl leave"));
        assertNull(BattleRegistry.getBattleByParticipatingPlayer(player("Ivy")));
        host.run("Jay /psl fight");
        assertNotNull(BattleRegistry.getBattleByParticipatingPlayer(player("Jay")));
        assertEquals(List.of("[Jay] [PSL] Tu as quitté le donjon."), host.run("Jay /psl quit"));
        host.run("/psl exit Kim");
        for (String n : List.of("Ivy", "Jay", "Kim")) assertEquals("minecraft:overworld 9.0 64.0 9.0", where(n));
        // Trainers stay while Leo remains inside; the count drops to before only once the last
        // member disconnects.
        assertEquals(before + 2, arenaNpcs().size());
        class_3222 leo = player("Leo");
        host.run("leave Leo");
        // Uses the player object captured before the disconnect, which is back in the overworld.
        assertEquals("minecraft:overworld", leo.method_37908().method_27983().method_29177().toString());
        assertEquals(before, arenaNpcs().size());
        List<String> again = host.run("/psl enter Ivy aqua");
        // With the instance ended, aqua can be entered again.
        assertTrue(again.get(0).startsWith("[Ivy] [PSL] Entrée"), again.toString());
    }

    // A player still in the arena at a stop is brought back to the saved spot when rejoining there.
    @Test
    void rejoiningInArenaAfterRestartReturnsPlayerToSavedSpot() {
        host.run("join Max");
        host.run("Max tp 12 64 -6");
        host.run("/psl enter Max aqua");
        // The restart happens while Max is inside, so his return spot must come from the saved
        // pending returns.
        host.stop();
        host.start();
        List<String> out = host.run("join Max at 0.5 64 0.5 minecraft:the_end");
        assertEquals(List.of("[Max] [PSL] Tu as été ramené hors de l'arène après ta déconnexion."), out);
        assertEquals("minecraft:overworld 12.0 64.0 -6.0", where("Max"));
        assertNull(PokeSoloLeveling.INSTANCE.pendingReturns().get(player("Max").method_5667()));
    }

    @Test
    void lootOfDungeonTrainersPokemonIsCancelled() {
        host.run("join Ned");
        host.run("/psl enter Ned aqua");
        // The boss is spawned last, so the final arena NPC belongs to Ned's run; the grunt_a built
        // here and the wild zubat belong to no run.
        NPCEntity dungeonNpc = arenaNpcs().get(arenaNpcs().size() - 1);
        NPCEntity otherNpc = new NPCEntity(world("the_end"));
        otherNpc.setNpc(NPCClasses.getByIdentifier(class_2960.method_60654("cobblemon:grunt_a")));
        otherNpc.initialize(1);
        Pokemon wild = new Pokemon(new Species("zubat"), ElementalType.of("poison"), 5);
        assertTrue(dropLoot(dungeonNpc.getPartyForChallenge(List.of()).iterator().next()));
        assertFalse(dropLoot(otherNpc.getPartyForChallenge(List.of()).iterator().next()));
        assertFalse(dropLoot(wild));
    }

    /** True when the drop was cancelled. */
    private static boolean dropLoot(Pokemon pokemon) {
        // Posts LOOT_DROPPED for a new PokemonEntity that wraps the given Pokémon and reports
        // whether a listener cancelled it.
        return CobblemonEvents.LOOT_DROPPED.post(new LootDroppedEvent(new PokemonEntity(world("the_end"), pokemon))).isCanceled();
    }

    // Joinable until the first fight, then locked; a run at another rank is a separate instance.
    @Test
    void entryJoinsUnengagedRunOnlyAtSameRank() {
        for (String n : List.of("Pia", "Quin", "Ray")) host.run("join " + n);
        host.run("/psl enter Pia aqua");
        // Quin joins Pia's run because nobody has fought yet; after Pia's fight, Ray is refused.
        assertTrue(host.run("/psl enter Quin aqua").contains("[Pia] [PSL] Quin a rejoint le donjon (2 joueurs)"));
        host.run("Pia /psl fight");
        assertTrue(host.run("/psl enter Ray aqua").get(0).contains("portail est verrouillé"));
        host.run("/psl rank Ray C");
        int before = arenaNpcs().size();
        // Entering at rank C opens a separate instance with its own two trainers, even though the
        // rank-less aqua run is locked.
        DungeonManager.enter(player("Ray"), TeamHQ.AQUA, DungeonRank.C);
        assertEquals("minecraft:the_end 0.5 64.0 0.5", where("Ray"));
        assertEquals(before + 2, arenaNpcs().size());
    }

    // npc_preset_ids "grunt_a|grunt_b" draws from the pool at every index but the last, which is the boss.
    @Test
    void presetPoolsDrawEachAlternativeAndBossTakesLastIndex() {
        host.run("join Sam");
        int before = arenaNpcs().size();
        host.run("/psl enter Sam flare");
        List<String> ids = arenaNpcs().subList(before, arenaNpcs().size()).stream()
                .map(n -> n.getNpc().getId().toString()).toList();
        // flare's battle_count of 21 gives 21 trainers; index 20 is the boss, and the first 20
        // include both pool entries but never the boss.
        assertEquals(21, ids.size());
        assertEquals("cobblemon:boss_aqua", ids.get(20));
        assertTrue(ids.subList(0, 20).containsAll(List.of("cobblemon:grunt_a", "cobblemon:grunt_b")), ids.toString());
        assertFalse(ids.subList(0, 20).contains("cobblemon:boss_aqua"));
    }
}
