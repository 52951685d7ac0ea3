/*
 * Types every /psl subcommand into a running StandInServer host, as the console or as a joined
 * player, and checks the exact replies along with the files, payloads and registries they affect.
 * The host starts once, from the dungeon config and trainer datapack written by
 * StandInRun.writeDungeon. The arena test rewrites that config on disk and reloads it at its end,
 * so later tests see two HQs again. join returns the player a join line creates, and aquaOnDisk
 * rereads aqua's entry from config.json so that edits are checked where they are saved.
 */
package me.ralmezo.pokesololeveling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import me.ralmezo.pokesololeveling.network.PslInfoPayload;
import me.ralmezo.pokesololeveling.registry.ModBlockEntities;
import me.ralmezo.pokesololeveling.registry.ModBlocks;
import me.ralmezo.pokesololeveling.registry.ModItems;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.impl.StandInServer;
import net.minecraft.class_1268;
import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7706;
import net.minecraft.class_7923;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Every /psl subcommand typed at the console, the permission split, start and stop, and the registries. */
class PslCommandsTest {

    /**
     * Static, so the whole class shares one run directory and one host.
     */
    @TempDir
    static Path dir;
    static StandInServer host;

    @BeforeAll
    static void start() throws Exception {
        // Writes the config and datapack before start, so the first load sees two HQs.
        StandInRun.writeDungeon(dir);
        host = StandInRun.start(dir, false);
    }

    /**
     * The name must be the second word of the line, for example "join Steve op" gives Steve.
     */
    private static class_3222 join(String line) {
        host.run(line);
        return host.server().method_3760().method_14566(line.split(" ")[1]);
    }

    /**
     * Rereads the file on each call, so it reflects the latest save.
     */
    private static JsonObject aquaOnDisk() throws Exception {
        JsonObject root = JsonParser.parseString(Files.readString(dir.resolve("config/pokesololeveling/config.json"))).getAsJsonObject();
        return root.getAsJsonObject("hqs").getAsJsonObject("aqua");
    }

    @Test
    void rankShowsSetsAndSaves() throws Exception {
        class_3222 bob = join("join Bob");
        // A new player starts at rank D with 0 xp.
        assertEquals(List.of("[Server] [PSL] Bob — rang D (xp : 0)"), host.run("/psl rank Bob"));
        assertEquals(List.of("[Server] [PSL] Rang de Bob → B"), host.run("/psl rank Bob B"));
        // Ranks are saved per player, in player_data/<uuid>.json.
        Path file = dir.resolve("config/pokesololeveling/player_data/" + bob.method_5667() + ".json");
        assertTrue(Files.readString(file).contains("\"rank\": \"B\""));
        // An unreadable rank letter such as zz ends at D, as the reply shows.
        assertEquals(List.of("[Server] [PSL] Rang de Bob → D"), host.run("/psl rank Bob zz"));
        host.run("leave Bob");
    }

    @Test
    void infoShowsProfileOrAsksForAPlayer() {
        join("join Ivy");
        List<String> out = host.run("Ivy /psl info");
        // D is followed by C, and the level of 20 comes from rank_levels in the config.
        assertTrue(out.contains("[Ivy] Rang : D → prochain C"));
        assertTrue(out.contains("[Ivy] Niveau des donjons à ton rang : 20"));
        // The total of 6 counts every HQ id, not only the two that are configured.
        assertTrue(out.contains("[Ivy] QG complétés : 0/6"));
        assertTrue(out.contains("[Ivy]   • QG Team Aqua"));
        // info needs a player, so the console gets only this refusal.
        assertEquals(List.of("[Server] [PSL] /psl info doit être lancé par un joueur."), host.run("/psl info"));
        host.run("leave Ivy");
    }

    @Test
    void menuFallsBackToChatOrSendsTheEncodedPayload() {
        class_3222 mia = join("join Mia");
        // With no payload channel registered on the connection, the menu is sent as chat lines.
        List<String> chat = host.run("Mia /psl menu");
        assertEquals("[Mia] [PSL] Menu — Mia", chat.get(0));
        assertTrue(chat.contains("[Mia]   D → niv 20 | 200 ¥ + loot rang_d"));
        assertTrue(chat.contains("[Mia]   flare — (inactif)"));
        // Once the connection lists the payload's id, the menu sends the encoded payload and no
        // chat at all.
        mia.field_13987.channels.add(PslInfoPayload.ID);
        assertEquals(List.of(), host.run("Mia /psl menu"));
        class_9129 buf = mia.field_13987.sentPayloads.get(0);
        // The buffer begins with the payload id as a string, which is read first and used to look
        // up the codec.
        class_2960 id = class_2960.method_60654(buf.method_19772());
        @SuppressWarnings("unchecked")
        class_9139<class_2540, PslInfoPayload> codec =
                (class_9139<class_2540, PslInfoPayload>) PayloadTypeRegistry.playS2C().get(id).codec();
        PslInfoPayload sent = codec.decode(buf);
        // Decoding must consume every byte, with nothing left over.
        assertEquals(0, buf.readableBytes());
        assertEquals("D", sent.currentRank());
        // Index 4 is S in the order D, C, B, A, S.
        assertEquals(new PslInfoPayload.RankInfo("S", 98, "100 jetons + loot rang_s"), sent.rankLevels().get(4));
        // HQs follow the order magma, aqua, and so on, so aqua is at index 1.
        assertEquals(new PslInfoPayload.HQEntry("aqua", "QG Team Aqua", "D", 0, true), sent.hqs().get(1));
        class_2540 again = new class_2540();
        // Encoding the decoded payload again and decoding it gives an equal payload.
        codec.encode(again, sent);
        assertEquals(sent, codec.decode(again));
        host.run("leave Mia");
    }

    @Test
    void arenaEditsReachTheFileAndTheFeedback() throws Exception {
        join("join Steve op");
        // Sets a position and dimension that the arena commands then save.
        host.run("Steve tp 10.5 70 -3.5 minecraft:the_nether");
        assertEquals(List.of("[Steve] [PSL] aqua — player spawn défini à minecraft:the_nether 10.5 70.0 -3.5 (yaw 0, pitch 0)"),
                host.run("Steve /psl setarena aqua player"));
        assertEquals(10.5, aquaOnDisk().getAsJsonObject("arena_player_spawn").get("x").getAsDouble());
        host.run("Steve /psl setarena aqua exit");
        assertEquals("minecraft:the_nether", aquaOnDisk().getAsJsonObject("exit_location").get("dimension").getAsString());
        // Adds a third spawn to the two aqua NPC spawns already in the config.
        assertTrue(host.run("Steve /psl setarena aqua npc add").get(0).endsWith("(total : 3)"));
        // The pipe splits the preset into 2 random alternatives.
        assertEquals(List.of("[Steve] [PSL] aqua — boss défini : a:b|a:c (2 alternatives random)"), host.run("Steve /psl setboss aqua a:b|a:c"));
        List<String> shown = host.run("Steve /psl showarena aqua");
        assertTrue(shown.contains("[Steve]   boss   : a:b|a:c (2 alternatives)"));
        assertTrue(shown.contains("[Steve]   npc    : 3 position(s)"));
        host.run("Steve /psl setboss aqua clear");
        host.run("Steve /psl setarena aqua npc clear");
        // Clearing removes the boss key from the file and leaves an empty NPC array.
        assertTrue(!aquaOnDisk().has("boss_preset_id") && aquaOnDisk().getAsJsonArray("arena_npc_spawns").isEmpty());
        assertEquals(List.of("[Steve] [PSL] QG inconnu : nope"), host.run("Steve /psl setarena nope player"));
        // Reload still reports 2 HQs, because edits only change aqua.
        assertEquals(List.of("[Steve] [PSL] Config rechargée (2 QG)."), host.run("Steve /psl reload"));
        host.run("leave Steve");
        // Restores the original config and reloads it for the tests that follow.
        StandInRun.writeDungeon(dir);
        host.run("/psl reload");
    }

    @Test
    void giveFillsTheInventoryThenDropsAndRefusesBadInput() {
        class_3222 gus = join("join Gus");
        class_1792 aqua = ModBlocks.PORTALS.get(me.ralmezo.pokesololeveling.datatypes.TeamHQ.AQUA).method_8389();
        // With room in the inventory, the 3 portal items go into the player's inventory.
        assertEquals(List.of("[Server] [PSL] Donné 3 x portail aqua à Gus"), host.run("/psl give Gus aqua 3"));
        assertEquals(3, gus.method_31548().count(aqua));
        // Fills all 36 main slots with raid summons, so the next give cannot go into the
        // inventory.
        for (int i = 0; i < 36; i++) gus.method_31548().field_7547.set(i, new class_1799(ModItems.RAID_SUMMON_A, 16));
        host.run("/psl give Gus aqua 5");
        // The 5 items that do not fit drop as one item entity, found in the player's box grown by
        // 1.
        class_1542 dropped = gus.method_37908().method_18467(class_1542.class, gus.method_5829().method_1014(1)).get(0);
        assertEquals(5, dropped.method_6983().method_7947());
        // The refusal lists every valid HQ id.
        assertEquals(List.of("[Server] [PSL] QG inconnu : nope (valides : magma, aqua, galactic, flare, rocket, yell)"),
                host.run("/psl give Gus nope"));
        // The amount is checked by the command parser against the range 1 to 64, so 0 and 65 fail
        // before the command runs.
        assertEquals("[Server] Integer must not be less than 1, found 0", host.run("/psl give Gus aqua 0").get(0));
        assertEquals("[Server] Integer must not be more than 64, found 65", host.run("/psl give Gus aqua 65").get(0));
        assertEquals("[Server] No player was found", host.run("/psl give Nobody aqua").get(0));
        host.run("leave Gus");
    }

    // The boss presets offered follow the hq typed before them.
    @Test
    void setbossSuggestsThePresetsOfTheTypedHq() {
        var dispatcher = host.server().method_3734().method_9235();
        // The trailing space asks for suggestions at the boss argument, after aqua.
        var parse = dispatcher.parse("psl setboss aqua ", host.server().method_3739());
        List<String> offered = dispatcher.getCompletionSuggestions(parse).join().getList().stream().map(s -> s.getText()).toList();
        // The list is exact: clear, then aqua's presets including their pipe combination, in this
        // order.
        assertEquals(List.of("clear", "cobblemon:psl_boss_aqua_1", "cobblemon:psl_boss_aqua_1|cobblemon:psl_boss_aqua_2",
                "cobblemon:psl_boss_aqua_2"), offered);
    }

    @Test
    void cancelFightTellsThePlayer() {
        join("join Cid");
        assertEquals(List.of("[Cid] [PSL] Combat annulé — reclique sur le dresseur pour retenter."), host.run("Cid /psl cancelfight"));
        host.run("leave Cid");
    }

    // Admin subcommands need op level 2 despite Brigadier's merge; player ones are for everyone.
    @Test
    void adminSubcommandsNeedOpLevelTwo() {
        // As a non-op, every admin subcommand fails at parsing. Its node is not usable for the
        // player, not just refused when it runs.
        class_3222 nia = join("join Nia");
        for (String admin : List.of("reload", "give Nia aqua", "enter Nia aqua", "exit Nia", "rank Nia S", "spawnnow Nia",
                "spawns", "setarena aqua player", "showarena aqua", "setboss aqua clear")) {
            List<String> out = host.run("Nia /psl " + admin);
            assertTrue(out.get(0).startsWith("[Nia] Incorrect argument for command"), admin + " -> " + out);
        }
        // The refused give added nothing to the inventory.
        assertEquals(0, nia.method_31548().count(ModBlocks.PORTALS.get(me.ralmezo.pokesololeveling.datatypes.TeamHQ.AQUA).method_8389()));
        // Player subcommands still run for a non-op and reply that the player is not in a dungeon.
        assertEquals(List.of("[Nia] [PSL] Tu n'es pas en donjon."), host.run("Nia /psl fight"));
        assertEquals(List.of("[Nia] [PSL] Tu n'es pas dans un donjon."), host.run("Nia /psl quit"));
        assertTrue(host.run("Nia /psl leave").contains("[Nia] [PSL] Tu n'es pas dans un donjon."));
        host.run("join Op op");
        // An op player can reload.
        assertEquals(List.of("[Op] [PSL] Config rechargée (2 QG)."), host.run("Op /psl reload"));
        host.run("leave Op");
        host.run("leave Nia");
    }

    @Test
    void progressIsSavedAtStopAndReadAfterRestart() {
        class_3222 rex = join("join Rex");
        // The rank is set in memory only, so stop() must save it for the restarted host to read it
        // back.
        PokeSoloLeveling.INSTANCE.playerProgress().get(rex.method_5667()).setRank(me.ralmezo.pokesololeveling.datatypes.DungeonRank.C);
        host.stop();
        host.start();
        join("join Rex");
        assertEquals(List.of("[Server] [PSL] Rex — rang C (xp : 0)"), host.run("/psl rank Rex"));
        host.run("leave Rex");
    }

    @Test
    void registriesHoldPortalsTypeSoundsAndSummons() {
        // Each HQ has a block and a block item under portal_<id>, and the portal block entity type
        // accepts the default state of every portal block.
        for (var hq : me.ralmezo.pokesololeveling.datatypes.TeamHQ.values()) {
            class_2960 id = class_2960.method_60655("pokesololeveling", "portal_" + hq.getId());
            assertEquals(ModBlocks.PORTALS.get(hq), class_7923.field_41175.method_10223(id));
            assertEquals(ModBlocks.PORTALS.get(hq), ((net.minecraft.class_1747) class_7923.field_41178.method_10223(id)).method_7711());
            assertTrue(ModBlockEntities.DUNGEON_PORTAL.method_20526(ModBlocks.PORTALS.get(hq).method_9564()));
        }
        assertEquals(ModBlockEntities.DUNGEON_PORTAL, class_7923.field_41181.method_10223(class_2960.method_60654("pokesololeveling:dungeon_portal")));
        assertNotNull(class_7923.field_41172.method_10223(class_2960.method_60654("pokesololeveling:portal_ambient")));
        assertNotNull(class_7923.field_41172.method_10223(class_2960.method_60654("pokesololeveling:portal_warp")));
        // Raid summons stack to at most 16.
        assertEquals(16, ModItems.RAID_SUMMON_S.method_7882());
        FabricItemGroupEntries tools = new FabricItemGroupEntries();
        // Runs every listener registered for this item group and collects the stacks they add.
        // There are exactly two, S then A.
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_41060).listeners().forEach(l -> l.modifyEntries(tools));
        assertEquals(List.of(ModItems.RAID_SUMMON_S, ModItems.RAID_SUMMON_A), tools.getDisplayStacks().stream().map(class_1799::method_7909).toList());
        class_3222 hal = join("join Hal");
        // Holding an item by its id gives the registered raid summon item.
        host.run("Hal hold pokesololeveling:raid_summon_s");
        assertEquals(ModItems.RAID_SUMMON_S, hal.method_5998(class_1268.field_5808).method_7909());
        host.run("leave Hal");
    }
}
