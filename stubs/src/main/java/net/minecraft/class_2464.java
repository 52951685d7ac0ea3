// Stand-in for Minecraft's BlockRenderType (intermediary class_2464): plain working replacement for this mod's host.
package net.minecraft;

public enum class_2464 { field_11455, field_11456, field_11458 }
