// Stand-in for Minecraft's RegistryWrapper (intermediary class_7225): plain working replacement for this mod's host.
package net.minecraft;

public interface class_7225 {
    /** The lookup the stand-in passes around; nothing reads registries through it. */
    class_7874 EMPTY = new class_7874() {};

    interface class_7874 {}
}
