// Stand-in for Minecraft's CommandRegistryAccess (intermediary class_7157): plain working replacement for this mod's host.
package net.minecraft;

public interface class_7157 {
}
