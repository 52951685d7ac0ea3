// Stand-in for Minecraft's Packet (intermediary class_2596): plain working replacement for this mod's host.
package net.minecraft;

public interface class_2596<T> {
}
