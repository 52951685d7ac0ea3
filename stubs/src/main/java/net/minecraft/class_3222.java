// Stand-in for Minecraft's ServerPlayerEntity (intermediary class_3222): plain working replacement for this mod's host.
package net.minecraft;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    private final MinecraftServer server;
    private final String name;
    private int permissionLevel;
    public final class_3244 field_13987 = new class_3244(this);

    public class_3222(MinecraftServer server, class_3218 world, String name, UUID uuid) {
        super(world);
        this.server = server;
        this.name = name;
        setUuid(uuid);
    }

    @Override public MinecraftServer method_5682() { return server; }
    public class_3218 method_51469() { return (class_3218) method_37908(); }

    public void setPermissionLevel(int level) { permissionLevel = level; }
    @Override public boolean method_5687(int level) { return permissionLevel >= level; }

    @Override public String method_5820() { return name; }

    /** Moves the player, across worlds when needed. */
    public void method_14251(class_3218 world, double x, double y, double z, float yaw, float pitch) {
        if (world != method_37908()) {
            method_37908().removeEntity(this);
            setWorld(world);
            world.method_8649(this);
        }
        method_5808(x, y, z, yaw, pitch);
    }

    /** What reaches the player's screen is printed as "[Name] text" ("[Name actionbar] text" above the hotbar). */
    public void method_43502(class_2561 message, boolean overlay) {
        server.print("[" + name + (overlay ? " actionbar" : "") + "] " + message.getString());
    }

    @Override public void method_43496(class_2561 message) {
        method_43502(message, false);
    }
}
