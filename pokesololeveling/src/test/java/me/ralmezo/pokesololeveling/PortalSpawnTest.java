package me.ralmezo.pokesololeveling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import me.ralmezo.pokesololeveling.blocks.DungeonPortalBlockEntity;
import me.ralmezo.pokesololeveling.config.ConfigBootstrap;
import me.ralmezo.pokesololeveling.datatypes.DungeonRank;
import me.ralmezo.pokesololeveling.datatypes.TeamHQ;
import me.ralmezo.pokesololeveling.managers.PortalSpawnManager.ActiveSpawn;
import me.ralmezo.pokesololeveling.registry.ModBlocks;

import net.fabricmc.loader.impl.StandInServer;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Random portal spawns: the periodic spawner, /psl spawnnow and /psl spawns, expiry and persistence. */
class PortalSpawnTest {

    @TempDir
    static Path dir;
    static StandInServer host;

    @BeforeAll
    static void start() throws Exception {
        StandInRun.writeDungeon(dir);
        host = StandInRun.start(dir, false);
    }

    /** The dungeon config with this spawn section, reloaded. */
    static void spawnConfig(String spawn) throws Exception {
        StandInRun.write(ConfigBootstrap.CONFIG_DIR.resolve("config.json"),
                StandInRun.DUNGEON_CONFIG.replaceFirst("\\{", "{\"spawn\": {" + spawn + "},"));
        host.run("/psl reload");
    }

    static List<ActiveSpawn> active() {
        return PokeSoloLeveling.INSTANCE.portalSpawn().active();
    }

    static class_3218 overworld() {
        return host.server().method_3847(MinecraftServer.OVERWORLD);
    }

    static boolean said(List<String> out, String who, String text) {
        return out.stream().anyMatch(l -> l.startsWith("[" + who + "] ") && l.contains(text));
    }

    static double distance(class_2338 pos, int x, int z) {
        return Math.hypot(pos.method_10263() - x, pos.method_10260() - z);
    }

    // The spawner places a portal near the one player not in a dungeon, in the band, off water, by the weights
    // (negative ones ignored), announces it to all, saves it, and removes it when its time is up.
    @Test
    void autoSpawnNearFreePlayer() throws Exception {
        host.run("join Steve");
        host.run("/psl enter Steve aqua");
        spawnConfig("\"enabled\": true, \"interval_seconds\": 1, \"ttl_seconds\": 1, \"min_distance\": 8,"
                + " \"max_distance\": 16, \"min_spacing\": 3, \"max_active\": 99, \"min_y\": 60, \"max_y\": 70,"
                + " \"broadcast\": \"global\", \"weights\": {\"aqua\": -5, \"magma\": 1},"
                + " \"rank_weights\": {\"S\": -1, \"A\": 2}, \"biome_allowlist\": [\"minecraft:plains\"]");
        int before = active().size();
        host.run("wait 25");
        assertEquals(before, active().size());

        host.run("join Alex at 500.5 64 0.5 overworld");
        for (int x = 484; x < 500; x++) {
            for (int z = -16; z < 0; z++) overworld().method_8652(new class_2338(x, 64, z), class_2246.field_10382.method_9564(), 3);
        }
        List<String> out = host.run("wait 25");
        assertEquals(before + 1, active().size());
        ActiveSpawn s = active().get(before);
        assertEquals("minecraft:overworld", s.dimension());
        assertEquals(64, s.pos().method_10264());
        double d = distance(s.pos(), 500, 0);
        assertTrue(d >= 8 - 1.5 && d < 16, "distance " + d);
        assertEquals(class_2246.field_10340, overworld().method_8320(s.pos().method_10074()).method_26204());
        assertEquals(TeamHQ.MAGMA, s.hq());
        assertEquals(DungeonRank.A, s.rank());
        DungeonPortalBlockEntity be = (DungeonPortalBlockEntity) overworld().method_8321(s.pos());
        assertEquals(TeamHQ.MAGMA, be.getTeamHQ());
        assertEquals(DungeonRank.A, be.getRequiredRank());
        String where = s.pos().method_10263() + " 64 " + s.pos().method_10260();
        assertTrue(said(out, "Alex", "Un portail QG Team Magma [Rang A] est apparu à " + where));
        assertTrue(said(out, "Steve", "Un portail QG Team Magma [Rang A] est apparu à " + where));
        assertTrue(Files.readString(ConfigBootstrap.CONFIG_DIR.resolve("auto_spawns.json")).contains(s.id().toString()));

        spawnConfig("\"enabled\": false");
        host.run("wait 25");
        assertEquals(before, active().size());
        assertTrue(overworld().method_8320(s.pos()).method_26215());
        host.run("/psl exit Steve");
        host.run("leave Steve");
        host.run("leave Alex");
    }

    // spawnnow works with spawning off and outside the allowlist, falls back to the HQ's rank, follows the broadcast
    // mode, is listed with its time left, and fails when no spot is in the y band.
    @Test
    void spawnNowAndList() throws Exception {
        host.run("join Ann at 2000.5 64 0.5 overworld");
        host.run("join Ben at 3000.5 64 0.5 overworld");
        String base = "\"ttl_seconds\": 600, \"min_distance\": 8, \"max_distance\": 16, \"min_spacing\": 1,"
                + " \"weights\": {\"magma\": 1}, \"biome_allowlist\": [\"minecraft:desert\"], ";
        spawnConfig(base + "\"broadcast\": \"player\"");
        List<String> out = host.run("/psl spawnnow Ann");
        ActiveSpawn s = active().get(active().size() - 1);
        String xyz = s.pos().method_10263() + " 64 " + s.pos().method_10260();
        assertEquals(List.of("[Ann] [PSL] Un portail QG Team Magma [Rang B] est apparu à " + xyz + " !",
                "[Server] [PSL] Portail magma spawned à " + xyz), out);
        assertEquals(DungeonRank.B, s.rank());
        List<String> list = host.run("/psl spawns");
        String line = "[Server]   magma @ minecraft:overworld " + s.pos().method_10263() + ",64," + s.pos().method_10260();
        assertTrue(list.stream().anyMatch(l -> l.matches("\\Q" + line + "\\E \\(reste (599|600)s\\)")), list.toString());

        spawnConfig(base + "\"broadcast\": \"none\"");
        assertFalse(host.run("/psl spawnnow Ann").stream().anyMatch(l -> l.contains("est apparu")));
        spawnConfig(base + "\"broadcast\": \"global\"");
        out = host.run("/psl spawnnow Ann");
        assertTrue(said(out, "Ann", "est apparu") && said(out, "Ben", "est apparu"));

        spawnConfig(base + "\"min_y\": 65");
        int before = active().size();
        // Ben has no portal near him, so no spot can stand above the flat ground.
        assertEquals(List.of("[Server] [PSL] Échec du spawn (aucun emplacement valide trouvé)."),
                host.run("/psl spawnnow Ben"));
        assertEquals(before, active().size());
        host.run("leave Ann");
        host.run("leave Ben");
    }

    // After a restart live portals are tracked again; one that expired meanwhile is dropped.
    @Test
    void restartKeepsLiveSpawns() throws Exception {
        host.run("join Rex at 4000.5 64 0.5 overworld");
        spawnConfig("\"ttl_seconds\": 0, \"min_distance\": 8, \"max_distance\": 16, \"min_spacing\": 1");
        host.run("/psl spawnnow Rex");
        ActiveSpawn expired = active().get(active().size() - 1);
        spawnConfig("\"ttl_seconds\": 600, \"min_distance\": 8, \"max_distance\": 16, \"min_spacing\": 1");
        host.run("/psl spawnnow Rex");
        ActiveSpawn live = active().get(active().size() - 1);
        host.stop();
        host.start();
        assertTrue(active().contains(live));
        assertFalse(active().stream().anyMatch(s -> s.id().equals(expired.id())));
        // The expired portal's block is removed from the reloaded world; the live one stays.
        assertTrue(overworld().method_8320(expired.pos()).method_26215());
        assertEquals(ModBlocks.PORTALS.get(live.hq()), overworld().method_8320(live.pos()).method_26204());
        assertTrue(host.run("/psl spawns").stream().anyMatch(l -> l.contains(live.pos().method_10263() + ",64,")));
    }

    // Deny beats allow, and a biome outside the allowlist gets nothing.
    @Test
    void biomeDenyBeatsAllow() throws Exception {
        host.run("join Bia at 6000.5 64 0.5 overworld");
        int before = active().size();
        String base = "\"enabled\": true, \"interval_seconds\": 1, \"ttl_seconds\": 60, \"min_distance\": 8,"
                + " \"max_distance\": 16, \"min_spacing\": 1, \"max_active\": 99, ";
        spawnConfig(base + "\"biome_allowlist\": [\"minecraft:plains\"], \"biome_denylist\": [\"minecraft:plains\"]");
        host.run("wait 25");
        spawnConfig(base + "\"biome_allowlist\": [\"minecraft:desert\"]");
        host.run("wait 25");
        assertEquals(before, active().size());
        spawnConfig("\"enabled\": false");
        host.run("leave Bia");
    }

    // A spot closer than min_spacing to a live portal is refused: on a ring of radius 8, spacing 20 leaves one.
    @Test
    void spacingKeepsPortalsApart() throws Exception {
        host.run("join Sam at 8000.5 64 0.5 overworld");
        spawnConfig("\"ttl_seconds\": 600, \"min_distance\": 8, \"max_distance\": 8, \"min_spacing\": 20");
        assertTrue(said(host.run("/psl spawnnow Sam"), "Server", "spawned"));
        assertTrue(said(host.run("/psl spawnnow Sam"), "Server", "Échec du spawn"));
        host.run("leave Sam");
    }

    // Loading drops expired entries and removes their portal block; live ones are kept.
}
