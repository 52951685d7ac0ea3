package me.ralmezo.pokesololeveling.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;

import me.ralmezo.pokesololeveling.PokeSoloLeveling;
import me.ralmezo.pokesololeveling.datatypes.Location;
import me.ralmezo.pokesololeveling.datatypes.TeamHQ;

/** In-place edits of hqs.<id> in config.json, used by the /psl set* commands. */
public final class ConfigEditor {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private ConfigEditor() {}

    public static boolean setPlayerSpawn(TeamHQ hq, Location loc) {
        return edit(hq, o -> o.add("arena_player_spawn", toJson(loc)));
    }

    public static boolean setExit(TeamHQ hq, Location loc) {
        return edit(hq, o -> o.add("exit_location", toJson(loc)));
    }

    public static boolean addNpcSpawn(TeamHQ hq, Location loc) {
        return edit(hq, o -> {
            // A missing or non-array value is replaced by a fresh array.
            if (!o.has("arena_npc_spawns") || !o.get("arena_npc_spawns").isJsonArray()) {
                o.add("arena_npc_spawns", new JsonArray());
            }
            o.getAsJsonArray("arena_npc_spawns").add(toJson(loc));
        });
    }

    public static boolean clearNpcSpawns(TeamHQ hq) {
        return edit(hq, o -> o.add("arena_npc_spawns", new JsonArray()));
    }

    /** A null entry removes boss_preset_id. */
    public static boolean setBoss(TeamHQ hq, String entryOrNull) {
        return edit(hq, o -> {
            if (entryOrNull == null) o.remove("boss_preset_id");
            else o.addProperty("boss_preset_id", entryOrNull);
        });
    }

    /**
     * Reads config.json, applies the change to hqs.<id> (both created when absent), writes the
     * file back and reloads the live config. Any failure is logged and gives false.
     */
    private static boolean edit(TeamHQ hq, Consumer<JsonObject> change) {
        Path file = ConfigBootstrap.CONFIG_DIR.resolve("config.json");
        try {
            JsonObject root;
            try (Reader r = Files.newBufferedReader(file)) {
                root = JsonParser.parseReader(r).getAsJsonObject();
            }
            if (!root.has("hqs") || !root.get("hqs").isJsonObject()) root.add("hqs", new JsonObject());
            JsonObject hqs = root.getAsJsonObject("hqs");
            if (!hqs.has(hq.getId()) || !hqs.get(hq.getId()).isJsonObject()) hqs.add(hq.getId(), new JsonObject());
            change.accept(hqs.getAsJsonObject(hq.getId()));
            try (Writer w = Files.newBufferedWriter(file)) {
                GSON.toJson(root, w);
            }
        } catch (Exception ex) {
            PokeSoloLeveling.LOGGER.error("[PSL] Failed to edit config.json for {}", hq.getId(), ex);
            return false;
        }
        // Reloaded after the write, so the commands' read-back sees the new values.
        PokeSoloLeveling.INSTANCE.config().load();
        return true;
    }

    /** Same shape as Config.parseLocation reads. */
    static JsonObject toJson(Location loc) {
        JsonObject o = new JsonObject();
        o.addProperty("dimension", loc.dimension());
        o.addProperty("x", loc.x());
        o.addProperty("y", loc.y());
        o.addProperty("z", loc.z());
        o.addProperty("yaw", loc.yaw());
        o.addProperty("pitch", loc.pitch());
        return o;
    }
}
