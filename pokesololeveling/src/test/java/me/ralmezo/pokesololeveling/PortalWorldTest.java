/*
 * Drives a running StandInServer host through typed command lines and checks dungeon portals end
 * to end: placing one from an item, right-click entry and its refusals, the portal block entity's
 * saved and sent data, raid summons, and the block and command locks of a protected dimension. One
 * host, started once in start(), serves every test, so all tests share the worlds, the list of
 * active spawns and the cooldown and warning timers. Tests that join players leave them at the
 * end, and the one test that rewrites config.json writes CONFIG back and reloads. Some tests tick
 * the host forward so that those timers run out.
 */
package me.ralmezo.pokesololeveling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import me.ralmezo.pokesololeveling.blocks.DungeonPortalBlockEntity;
import me.ralmezo.pokesololeveling.cache.PlayerDungeonCache;
import me.ralmezo.pokesololeveling.config.ConfigBootstrap;
import me.ralmezo.pokesololeveling.datatypes.DungeonRank;
import me.ralmezo.pokesololeveling.datatypes.TeamHQ;
import me.ralmezo.pokesololeveling.managers.PortalSpawnManager.ActiveSpawn;
import me.ralmezo.pokesololeveling.registry.ModBlocks;

import net.fabricmc.loader.impl.StandInServer;
import net.minecraft.class_1268;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2487;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_638;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Portal placing, right-click entry, the block entity's data, raid summons and protected dimensions. */
class PortalWorldTest {

    /**
     * The regex "\\{" escapes the brace and matches only the first one, so both keys go right
     * after the opening brace of DUNGEON_CONFIG. The trailing comma stays valid because the
     * original object has more keys after it. The result protects the_nether and blocks the tp
     * command there.
     */
    static final String CONFIG = StandInRun.DUNGEON_CONFIG.replaceFirst("\\{",
            "{\"protected_dimensions\": [\"the_nether\"], \"protected_dimension_blocked_commands\": [\"tp\"],");

    /**
     * The field is static, so JUnit gives the whole class one temporary directory, and it serves
     * as the host's run directory.
     */
    @TempDir
    static Path dir;
    /**
     * Set once in start() and shared by every test.
     */
    static StandInServer host;

    @BeforeAll
    static void start() throws Exception {
        // The config must be on disk before start(), because the host reads it at startup.
        // writeDungeon writes the plain config first, and the next line overwrites it with the
        // protected version.
        StandInRun.writeDungeon(dir);
        StandInRun.write(dir.resolve("config/pokesololeveling/config.json"), CONFIG);
        // false is the client flag of StandInRun.start, so no client is set up.
        host = StandInRun.start(dir, false);
    }

    static class_3218 world(String id) {
        return host.server().method_3847(MinecraftServer.dimension(id));
    }

    static class_3222 player(String name) {
        return host.server().method_3760().method_14566(name);
    }

    /**
     * Places the HQ's portal block and casts whatever block entity is then at pos. The cast throws
     * if the block entity there is not a DungeonPortalBlockEntity.
     */
    static DungeonPortalBlockEntity portal(class_3218 w, class_2338 pos, TeamHQ hq) {
        w.method_8652(pos, ModBlocks.PORTALS.get(hq).method_9564(), 3);
        return (DungeonPortalBlockEntity) w.method_8321(pos);
    }

    /**
     * Output lines are tagged with their recipient, such as "[Server] " for the console. This
     * matches a line only when it is sent to that recipient and contains the text.
     */
    static boolean said(List<String> out, String who, String text) {
        return out.stream().anyMatch(l -> l.startsWith("[" + who + "] ") && l.contains(text));
    }

    // A portal item places on the clicked face; the block entity takes the block's team and no rank.
    @Test
    void placingPortalOnTopFace() {
        host.run("join Pia");
        host.run("Pia hold pokesololeveling:portal_aqua");
        // Clicks the block at y 63, so the portal is expected one block up, at y 64.
        host.run("Pia use 3 63 3");
        class_3218 w = world("overworld");
        assertEquals(ModBlocks.PORTALS.get(TeamHQ.AQUA), w.method_8320(new class_2338(3, 64, 3)).method_26204());
        DungeonPortalBlockEntity be = (DungeonPortalBlockEntity) w.method_8321(new class_2338(3, 64, 3));
        assertEquals(TeamHQ.AQUA, be.getTeamHQ());
        // Placing from an item sets no rank, so the getter returns null.
        assertNull(be.getRequiredRank());
        host.run("leave Pia");
    }

    // Each answer of a right-click on a portal, then the run's end removes the portal it was entered by.
    @Test
    void rightClickEntryAnswers() {
        class_3218 w = world("overworld");
        class_2338 aqua = new class_2338(20, 64, 0);
        // Three portals, one per answer: aqua with rank C set on the block entity, magma with no
        // rank of its own, and galactic, which has no HQ entry in the config.
        portal(w, aqua, TeamHQ.AQUA).setRequiredRank(DungeonRank.C);
        portal(w, new class_2338(22, 64, 0), TeamHQ.MAGMA);
        portal(w, new class_2338(24, 64, 0), TeamHQ.GALACTIC);
        for (String n : List.of("Steve", "Alex", "Bob")) {
            host.run("join " + n);
            host.run("/psl rank " + n + " C");
        }
        // Galactic is checked first. Its answer names the missing HQ, not a rank.
        assertTrue(said(host.run("Steve use 24 64 0"), "Steve", "QG non configuré : galactic"));
        // The magma block entity has no rank, so the requirement comes from magma's required_rank
        // B in the config, and rank C is refused.
        assertTrue(said(host.run("Steve use 22 64 0"), "Steve", "Ton rang C est insuffisant pour ce portail (rang requis B)"));

        assertTrue(said(host.run("Steve use 20 64 0"), "Steve", "Entrée : QG Team Aqua"));
        class_3222 steve = player("Steve");
        // Entry sends the player to aqua's arena_player_spawn, in the_end at x 0.5.
        assertEquals("minecraft:the_end", steve.method_37908().method_27983().method_29177().toString());
        assertEquals(0.5, steve.method_23317());
        assertEquals(DungeonRank.C, PlayerDungeonCache.get(steve).runRank());

        // The player steps out beside the portal while still in the run, so using it again is
        // refused.
        host.run("Steve tp 20 65 1 overworld");
        assertTrue(said(host.run("Steve use 20 64 0"), "Steve", "déjà dans un donjon"));
        host.run("Steve tp 0.5 64 0.5 the_end");

        // A second player joins the running dungeon. Both players get the message with the new
        // count of 2.
        List<String> joined = host.run("Alex use 20 64 0");
        assertTrue(said(joined, "Steve", "Alex a rejoint le donjon (2 joueurs)"));
        assertTrue(said(joined, "Alex", "Alex a rejoint le donjon (2 joueurs)"));
        // Fight answers with a lock message, and after that a third player is turned away at the
        // portal and stays out of any dungeon.
        assertTrue(said(host.run("Steve /psl fight"), "Steve", "verrouillé"));
        assertTrue(said(host.run("Bob use 20 64 0"), "Bob", "le portail est verrouillé"));
        assertFalse(PlayerDungeonCache.isInDungeon(player("Bob")));

        // Losing ends the run, clears the player's dungeon state and removes the portal the run
        // was entered by, so its position is empty afterwards.
        host.run("Steve lose");
        assertFalse(PlayerDungeonCache.isInDungeon(steve));
        assertTrue(w.method_8320(aqua).method_26215());
        for (String n : List.of("Steve", "Alex", "Bob")) host.run("leave " + n);
    }

    // On the client only the warp sound plays; no dungeon starts.
    @Test
    void clientSideUsePlaysSoundOnly() {
        host.run("join Cleo");
        // A separate client world gets its own portal block. Its played list records each sound as
        // "id @ x y z".
        class_638 client = new class_638(MinecraftServer.OVERWORLD, class_2960.method_60654("plains"));
        class_2338 pos = new class_2338(30, 64, 0);
        class_2680 state = ModBlocks.PORTALS.get(TeamHQ.AQUA).method_9564();
        client.method_8652(pos, state, 3);
        // Uses the block from its up face, in the client world.
        state.method_55781(client, player("Cleo"), new class_3965(pos, class_2350.field_11036));
        assertEquals(List.of("pokesololeveling:portal_warp @ 30 64 0"), client.played);
        assertFalse(PlayerDungeonCache.isInDungeon(player("Cleo")));
        host.run("leave Cleo");
    }

    // teamHQ and requiredRank go to NBT under those keys and come back; the update packet carries them to a client.
    @Test
    void blockEntityNbtAndUpdatePacket() {
        class_2338 pos = new class_2338(40, 64, 0);
        DungeonPortalBlockEntity be = portal(world("overworld"), pos, TeamHQ.AQUA);
        be.setRequiredRank(DungeonRank.S);
        // Saves with an empty lookup. The team is stored by its lowercase id and the rank by its
        // letter.
        class_2487 nbt = be.method_38244(class_7225.EMPTY);
        assertEquals("aqua", nbt.method_10558("teamHQ"));
        assertEquals("S", nbt.method_10558("requiredRank"));
        // A fresh block entity with the same position and state reads the NBT back.
        DungeonPortalBlockEntity loaded = new DungeonPortalBlockEntity(pos, be.method_11010());
        loaded.method_58690(nbt, class_7225.EMPTY);
        assertEquals(TeamHQ.AQUA, loaded.getTeamHQ());
        assertEquals(DungeonRank.S, loaded.getRequiredRank());

        class_638 client = new class_638(MinecraftServer.OVERWORLD, class_2960.method_60654("plains"));
        DungeonPortalBlockEntity onClient = new DungeonPortalBlockEntity(pos, be.method_11010());
        // Puts the copy in the client world, then reads the NBT carried by the update packet, as a
        // client would on receiving it.
        onClient.method_31662(client);
        onClient.method_58690(((class_2622) be.method_38235()).method_11290(), class_7225.EMPTY);
        assertEquals(TeamHQ.AQUA, onClient.getTeamHQ());
        assertEquals(DungeonRank.S, onClient.getRequiredRank());
    }

    // A raid summon item places a rank S portal of a configured HQ nearby, uses one item, then cools down.
    @Test
    void raidSummon() throws Exception {
        // The watcher stands 100 blocks away and still gets the announcement.
        host.run("join Raya at 200.5 64 0.5 overworld");
        host.run("join Watcher at 300.5 64 0.5 overworld");
        host.run("Raya hold pokesololeveling:raid_summon_s 3");
        // This is the manager's live list, so its size is read before and after each use.
        var active = PokeSoloLeveling.INSTANCE.portalSpawn().active();
        int before = active.size();
        List<String> out = host.run("Raya useitem");
        assertEquals(before + 1, active.size());
        ActiveSpawn s = active.get(active.size() - 1);
        // Only aqua and magma are configured HQs, so the summon must pick one of them.
        assertTrue(s.hq() == TeamHQ.AQUA || s.hq() == TeamHQ.MAGMA);
        assertEquals(DungeonRank.S, s.rank());
        // The horizontal distance is the larger of the x and z offsets from the player's block
        // (200, 0). For example, a portal at (204, 64, -2) gives max(4, 2) = 4, which lies inside
        // 1..6.
        int far = Math.max(Math.abs(s.pos().method_10263() - 200), Math.abs(s.pos().method_10260()));
        assertTrue(far >= 1 && far <= 6 && s.pos().method_10264() == 64, "at " + s.pos());
        DungeonPortalBlockEntity be = (DungeonPortalBlockEntity) world("overworld").method_8321(s.pos());
        assertEquals(DungeonRank.S, be.getRequiredRank());
        assertTrue(said(out, "Watcher", "Raya a invoqué un raid"));
        class_3222 raya = player("Raya");
        // Three items were held, and one is used.
        assertEquals(2, raya.method_5998(class_1268.field_5808).method_7947());

        // Used again at once, the item is still cooling down, so no spawn is added.
        host.run("Raya useitem");
        assertEquals(before + 1, active.size());
        for (int i = 0; i < 40; i++) host.tick();
        // With field_7477 set, a spawn is added but the item count stays at 2. The flag is reset
        // afterwards so it does not leak into later steps.
        raya.method_31549().field_7477 = true;
        host.run("Raya useitem");
        assertEquals(before + 2, active.size());
        assertEquals(2, raya.method_5998(class_1268.field_5808).method_7947());
        raya.method_31549().field_7477 = false;

        // No free spot (in the air), then no HQ configured: nothing used, the player is told.
        for (int i = 0; i < 40; i++) host.tick();
        // At y 150 there is no free spot near the player.
        host.run("Raya tp 200.5 150 0.5");
        assertTrue(said(host.run("Raya useitem"), "Raya", "Impossible d'invoquer le raid ici"));
        host.run("Raya tp 200.5 64 0.5");
        // An empty hqs object leaves nothing to summon, and the reply is the same refusal text.
        StandInRun.write(ConfigBootstrap.CONFIG_DIR.resolve("config.json"), "{\"hqs\": {}}");
        host.run("/psl reload");
        assertTrue(said(host.run("Raya useitem"), "Raya", "Impossible d'invoquer le raid ici"));
        // Neither refusal uses an item or adds a spawn.
        assertEquals(2, raya.method_5998(class_1268.field_5808).method_7947());
        assertEquals(before + 2, active.size());
        // Writes back the protected config and reloads it, so the rest of the class keeps both HQs
        // and the nether lock.
        StandInRun.write(ConfigBootstrap.CONFIG_DIR.resolve("config.json"), CONFIG);
        host.run("/psl reload");
        host.run("leave Raya");
        host.run("leave Watcher");
    }

    // In the protected nether a plain player can neither break, place nor /tp; ops, creative, the console and the
    // overworld pass. The warning shows at most once per 30 ticks.
    @Test
    void protectedDimension() {
        // Moves past any warning that earlier tests may have started, so the first refusal below
        // shows its message.
        for (int i = 0; i < 31; i++) host.tick();
        host.run("join Nia at 0.5 64 0.5 the_nether");
        host.run("join Opal op at 0.5 64 0.5 the_nether");
        class_3218 nether = world("the_nether");
        List<String> broke = host.run("Nia break 1 63 1");
        // The break is refused with a message, and the block stays in place.
        assertEquals(List.of("[Nia] [PSL] Tu ne peux pas modifier les blocs ici."), broke);
        assertFalse(nether.method_8320(new class_2338(1, 63, 1)).method_26215());
        host.run("Nia hold minecraft:stone 4");
        // After 29 more ticks the placement is still blocked, but with no message, because the
        // last warning is still within its 30 ticks.
        for (int i = 0; i < 29; i++) host.tick();
        assertEquals(List.of(), host.run("Nia use 1 63 1"));
        assertTrue(nether.method_8320(new class_2338(1, 64, 1)).method_26215());
        // One more tick completes the 30, so the same blocked use shows the warning again.
        host.tick();
        assertEquals(List.of("[Nia] [PSL] Tu ne peux pas modifier les blocs ici."), host.run("Nia use 1 63 1"));
        // tp is in the blocked command list, so the player's /tp is refused.
        assertEquals(List.of("[Nia] [PSL] Cette commande est désactivée dans cette zone."), host.run("Nia /tp 0 70 0"));

        // The op player can break blocks in the nether.
        host.run("Opal break 2 63 2");
        assertTrue(nether.method_8320(new class_2338(2, 63, 2)).method_26215());
        // The console's /tp is not blocked.
        assertFalse(said(host.run("/tp 0 70 0"), "Server", "désactivée"));
        // With field_7477 set, the plain player can break blocks. The flag is reset right after.
        player("Nia").method_31549().field_7477 = true;
        host.run("Nia break 3 63 3");
        assertTrue(nether.method_8320(new class_2338(3, 63, 3)).method_26215());
        player("Nia").method_31549().field_7477 = false;
        host.run("Nia tp 0.5 64 0.5 overworld");
        // In the overworld the held stone places normally at y 64, and /tp is no longer refused.
        host.run("Nia use 5 63 5");
        assertEquals(class_2246.field_10340, world("overworld").method_8320(new class_2338(5, 64, 5)).method_26204());
        assertFalse(said(host.run("Nia /tp 0 70 0"), "Nia", "désactivée"));
        host.run("leave Nia");
        host.run("leave Opal");
    }
}
