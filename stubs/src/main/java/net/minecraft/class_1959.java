// Stand-in for Minecraft's Biome (intermediary class_1959): plain working replacement for this mod's host.
package net.minecraft;

public final class class_1959 {
}
