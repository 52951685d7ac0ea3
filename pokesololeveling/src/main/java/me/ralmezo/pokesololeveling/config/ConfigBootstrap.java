package me.ralmezo.pokesololeveling.config;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import me.ralmezo.pokesololeveling.PokeSoloLeveling;

import net.fabricmc.loader.api.FabricLoader;

/** Location of the mod's config folder, and the first-run copy of the default config.json. */
public final class ConfigBootstrap {

    public static final Path CONFIG_DIR = FabricLoader.getInstance().getConfigDir().resolve("pokesololeveling");

    /** Default config shipped in the jar, copied only when config.json does not exist yet. */
    private static final String DEFAULT_CONFIG = "/pokesololeveling/default_config.json";

    private ConfigBootstrap() {}

    public static void ensureDefaults() {
        Path file = CONFIG_DIR.resolve("config.json");
        try {
            Files.createDirectories(CONFIG_DIR);
            // An existing file is never overwritten, so admin edits survive restarts and reloads.
            if (Files.exists(file)) return;
            try (InputStream in = ConfigBootstrap.class.getResourceAsStream(DEFAULT_CONFIG)) {
                if (in == null) {
                    PokeSoloLeveling.LOGGER.error("[PSL] Default config resource {} missing from the jar", DEFAULT_CONFIG);
                    return;
                }
                Files.copy(in, file);
            }
            PokeSoloLeveling.LOGGER.info("[PSL] Wrote default config.json to {}", file);
        } catch (Exception ex) {
            PokeSoloLeveling.LOGGER.error("[PSL] Failed to prepare {}", file, ex);
        }
    }
}
