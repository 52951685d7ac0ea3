// Stand-in for Minecraft's Entity (intermediary class_1297): plain working replacement for this mod's host.
package net.minecraft;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public abstract class class_1297 implements class_2165 {
    private UUID uuid = UUID.randomUUID();
    private class_1937 world;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private class_5529 removalReason;

    protected class_1297(class_1937 world) {
        this.world = world;
    }

    public UUID method_5667() { return uuid; }
    protected void setUuid(UUID uuid) { this.uuid = uuid; }

    public class_1937 method_37908() { return world; }
    protected void setWorld(class_1937 world) { this.world = world; }

    public MinecraftServer method_5682() { return world == null ? null : world.getServer(); }

    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public int method_31477() { return (int) Math.floor(x); }
    public int method_31479() { return (int) Math.floor(z); }
    public class_2338 method_24515() { return class_2338.ofFloored(x, y, z); }

    /**
     * Every entity gets a 0.6 by 1.8 box above its feet here, where Minecraft sizes the box from
     * the entity type's dimensions.
     */
    public class_238 method_5829() {
        return new class_238(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3);
    }

    public double method_5858(class_1297 other) {
        double dx = x - other.x, dy = y - other.y, dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public void method_5650(class_5529 reason) {
        removalReason = reason;
        if (world != null) world.removeEntity(this);
    }

    public boolean method_31481() { return removalReason != null; }

    public boolean method_5687(int level) { return false; }

    public String method_5820() { return getClass().getSimpleName(); }

    /** Only players read chat. */
    @Override public void method_43496(class_2561 message) {}

    public enum class_5529 { field_26998, field_26999 }
}
