// Stand-in for Cobblemon's NPCClasses: plain working replacement (own code) for this mod's host.
package com.cobblemon.mod.common.api.npc;

import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.tera.TeraType;
import com.cobblemon.mod.common.api.types.tera.TeraTypes;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import net.minecraft.class_2960;

/**
 * The NPC presets, read from the world's datapacks.
 *
 * <p>File: {@code <world>/datapacks/<pack>/data/<namespace>/npcs/<name>.json} gives id {@code <namespace>:<name>};
 * subfolders are allowed ({@code npcs/bosses/a.json} gives {@code <namespace>:bosses/a}). Packs are read in name
 * order; a later pack replaces an earlier one's preset with the same id. A file that cannot be read is skipped.
 *
 * <pre>
 * {"party": [
 *   {"species": "charizard",       required
 *    "primary_type": "fire",       required, one of the 18 types
 *    "level": 50,                  optional, 1..100; missing = the level given to NPCEntity.initialize
 *    "dynamax_level": 10,          optional, 0..10, default 0
 *    "gigantamax": true,           optional, default false
 *    "tera_type": "dragon",        optional, default = primary_type
 *    "moves": ["flamethrower"],    optional, at most 4
 *    "ability": "blaze",           optional
 *    "nature": "timid",            optional
 *    "evs": {"spa": 252}}          optional, keys hp/atk/def/spa/spd/spe
 * ]}
 * </pre>
 */
public final class NPCClasses {
    private static final Logger LOGGER = LoggerFactory.getLogger("NPCClasses");
    private static final Map<class_2960, NPCClass> CLASSES = new LinkedHashMap<>();

    private NPCClasses() {}

    /** The preset with this id, or null if unknown. */
    public static synchronized NPCClass getByIdentifier(class_2960 id) {
        return id == null ? null : CLASSES.get(id);
    }

    /** Host hook: forget all presets, then read those of every datapack folder in worldDir/datapacks. */
    public static synchronized void load(Path worldDir) {
        CLASSES.clear();
        Path packs = worldDir.resolve("datapacks");
        if (!Files.isDirectory(packs)) return;
        for (Path pack : sortedChildren(packs)) {
            Path data = pack.resolve("data");
            if (!Files.isDirectory(data)) continue;
            for (Path ns : sortedChildren(data)) {
                Path npcs = ns.resolve("npcs");
                if (!Files.isDirectory(npcs)) continue;
                List<Path> files;
                try (Stream<Path> walk = Files.walk(npcs)) {
                    files = walk.filter(f -> Files.isRegularFile(f) && f.toString().endsWith(".json")).sorted().toList();
                } catch (IOException e) {
                    LOGGER.warn("Cannot list {}: {}", npcs, e.toString());
                    continue;
                }
                for (Path file : files) {
                    String rel = npcs.relativize(file).toString().replace('\\', '/');
                    String path = rel.substring(0, rel.length() - ".json".length());
                    class_2960 id = class_2960.method_60655(ns.getFileName().toString(), path);
                    try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                        CLASSES.put(id, parse(id, JsonParser.parseReader(r).getAsJsonObject()));
                    } catch (Exception e) {
                        LOGGER.warn("Skipping NPC preset {} ({}): {}", id, file, e.toString());
                    }
                }
            }
        }
        LOGGER.info("Loaded {} NPC presets", CLASSES.size());
    }

    private static List<Path> sortedChildren(Path dir) {
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(Files::isDirectory).sorted().toList();
        } catch (IOException e) {
            return List.of();
        }
    }

    private static NPCClass parse(class_2960 id, JsonObject root) {
        List<NPCClass.PartyEntry> party = new ArrayList<>();
        JsonArray arr = root.has("party") ? root.getAsJsonArray("party") : new JsonArray();
        for (JsonElement el : arr) {
            JsonObject o = el.getAsJsonObject();
            String species = o.get("species").getAsString();
            ElementalType type = ElementalType.of(o.get("primary_type").getAsString());
            if (type == null) throw new IllegalArgumentException("unknown primary_type in " + o);
            TeraType tera = null;
            if (o.has("tera_type")) {
                tera = TeraTypes.get(o.get("tera_type").getAsString());
                if (tera == null) throw new IllegalArgumentException("unknown tera_type in " + o);
            }
            List<String> moves = new ArrayList<>();
            if (o.has("moves")) {
                for (JsonElement m : o.getAsJsonArray("moves")) moves.add(m.getAsString());
            }
            Map<Stat, Integer> evs = new HashMap<>();
            if (o.has("evs")) {
                for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("evs").entrySet()) {
                    Stats stat = null;
                    for (Stats s : Stats.values()) if (s.getShowdownId().equals(e.getKey())) stat = s;
                    if (stat == null) throw new IllegalArgumentException("unknown EV stat " + e.getKey());
                    evs.put(stat, e.getValue().getAsInt());
                }
            }
            party.add(new NPCClass.PartyEntry(species,
                    o.has("level") ? o.get("level").getAsInt() : 0,
                    type,
                    o.has("dynamax_level") ? o.get("dynamax_level").getAsInt() : 0,
                    o.has("gigantamax") && o.get("gigantamax").getAsBoolean(),
                    tera, moves,
                    o.has("ability") ? o.get("ability").getAsString() : null,
                    o.has("nature") ? o.get("nature").getAsString() : null,
                    evs));
        }
        return new NPCClass(id, party);
    }
}
