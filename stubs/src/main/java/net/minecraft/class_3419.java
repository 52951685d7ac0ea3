// Stand-in for Minecraft's SoundCategory (intermediary class_3419): plain working replacement for this mod's host.
package net.minecraft;

public enum class_3419 { field_15250, field_15245 }
