// Stand-in for Minecraft's ClientPlayPacketListener (intermediary class_2602): plain working replacement for this mod's host.
package net.minecraft;

public interface class_2602 {
}
