// Stand-in for Minecraft's ServerWorld (intermediary class_3218): plain working replacement for this mod's host.
package net.minecraft;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;

    public class_3218(MinecraftServer server, class_5321<class_1937> key, class_2960 biome) {
        super(key, biome, false);
        this.server = server;
    }

    @Override public MinecraftServer getServer() { return server; }

    public class_1297 method_14190(UUID uuid) {
        for (class_1297 e : getEntities()) if (e.method_5667().equals(uuid)) return e;
        return null;
    }
}
