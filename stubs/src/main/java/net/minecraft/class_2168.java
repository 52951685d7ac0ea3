// Stand-in for Minecraft's ServerCommandSource (intermediary class_2168): plain working replacement for this mod's host.
package net.minecraft;

import java.util.function.Supplier;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.server.MinecraftServer;

public class class_2168 {
    private static final SimpleCommandExceptionType REQUIRES_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));

    private final class_2165 output;
    private final class_1297 entity;
    private final class_3218 world;
    private final int level;
    private final String name;
    private final MinecraftServer server;

    public class_2168(class_2165 output, class_1297 entity, class_3218 world, int level, String name, MinecraftServer server) {
        this.output = output;
        this.entity = entity;
        this.world = world;
        this.level = level;
        this.name = name;
        this.server = server;
    }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (entity instanceof class_3222 player) return player;
        throw REQUIRES_PLAYER.create();
    }

    public class_1297 method_9228() { return entity; }
    public void method_9213(class_2561 message) { output.method_43496(message); }
    /**
     * broadcastToOps is ignored, so feedback reaches only this source's output, whereas Minecraft
     * also relays it to operators when the flag is true.
     */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) { output.method_43496(feedback.get()); }
    public boolean method_9259(int level) { return this.level >= level; }
    public MinecraftServer method_9211() { return server; }
    public class_3218 method_9225() { return world; }
    public String method_9214() { return name; }
}
