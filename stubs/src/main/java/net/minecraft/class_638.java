// Stand-in for Minecraft's ClientWorld (intermediary class_638): plain working replacement for this mod's host.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_638 extends class_1937 {

    public class_638(class_5321<class_1937> key, class_2960 biome) {
        super(key, biome, true);
    }

    @Override public MinecraftServer getServer() { return null; }
}
