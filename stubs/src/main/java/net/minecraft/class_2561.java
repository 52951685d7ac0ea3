// Stand-in for Minecraft's Text (intermediary class_2561): plain working replacement for this mod's host.
package net.minecraft;

public interface class_2561 {

    static class_5250 method_43470(String text) {
        return new class_5250(text);
    }

    /** The text with its formatting codes, as the client would draw it. */
    String getString();
}
