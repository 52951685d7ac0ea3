// Stand-in for Fabric Loader itself: finds every fabric.mod.json on the classpath, applies the mixin configs they
// name, calls their entrypoints in order, then freezes the block and item registries. Mod ids are those found and the
// stand-ins in stubs/.
package net.fabricmc.loader.impl;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2370;
import net.minecraft.class_7923;

public final class StandInLoader implements FabricLoader {
    /** The outside mods whose stand-ins live in stubs/. */
    private static final List<String> STAND_IN_MODS = List.of("minecraft", "fabricloader", "fabric-api", "cobblemon", "rctapi", "geckolib");
    public static final StandInLoader INSTANCE = new StandInLoader();

    private final Set<String> modIds = new LinkedHashSet<>(STAND_IN_MODS);
    private final List<JsonObject> mods = new ArrayList<>();
    private boolean initialized;

    private StandInLoader() {}

    @Override public boolean isModLoaded(String id) {
        return modIds.contains(id);
    }

    /** The run directory: psl.runDir, else the working directory. */
    @Override public Path getGameDir() {
        return Path.of(System.getProperty("psl.runDir", ".")).toAbsolutePath().normalize();
    }

    /** The config folder: psl.configDir, else ./config of the run directory. */
    @Override public Path getConfigDir() {
        String dir = System.getProperty("psl.configDir");
        return dir != null ? Path.of(dir).toAbsolutePath() : getGameDir().resolve("config");
    }

    /**
     * Loads the mods once a process, as Fabric does: mixins first, then main (and on a client, client) entrypoints;
     * then Minecraft freezes its registries.
     */
    public synchronized void initialize(boolean client) {
        if (initialized) return;
        initialized = true;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
                try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject mod = JsonParser.parseReader(r).getAsJsonObject();
                    mods.add(mod);
                    modIds.add(mod.get("id").getAsString());
                }
            }
            for (JsonObject mod : mods) {
                if (!mod.has("mixins")) continue;
                for (JsonElement config : mod.getAsJsonArray("mixins")) {
                    String name = config.isJsonObject() ? config.getAsJsonObject().get("config").getAsString() : config.getAsString();
                    StandInMixins.applyConfig(name, loader, client);
                }
            }
            runEntrypoints("main", loader);
            if (client) runEntrypoints("client", loader);
            ((class_2370<?>) class_7923.field_41175).freeze();
            ((class_2370<?>) class_7923.field_41178).freeze();
        } catch (Exception e) {
            throw new IllegalStateException("Could not load mods", e);
        }
    }

    private void runEntrypoints(String kind, ClassLoader loader) throws ReflectiveOperationException {
        for (JsonObject mod : mods) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(kind)) continue;
            for (JsonElement e : entrypoints.getAsJsonArray(kind)) {
                String className = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
                Object entrypoint = Class.forName(className, true, loader).getDeclaredConstructor().newInstance();
                if (entrypoint instanceof ClientModInitializer c && kind.equals("client")) c.onInitializeClient();
                else ((ModInitializer) entrypoint).onInitialize();
            }
        }
    }
}
