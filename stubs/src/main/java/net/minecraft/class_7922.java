// Stand-in for Minecraft's DefaultedRegistry (intermediary class_7922): plain working replacement for this mod's host.
package net.minecraft;

public interface class_7922<T> extends class_2378<T> {
}
