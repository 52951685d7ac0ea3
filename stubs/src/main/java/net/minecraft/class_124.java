// Stand-in for Minecraft's Formatting (intermediary class_124): plain working replacement for this mod's host.
package net.minecraft;

public enum class_124 {
    field_1065('6');

    final char code;

    class_124(char code) {
        this.code = code;
    }
}
