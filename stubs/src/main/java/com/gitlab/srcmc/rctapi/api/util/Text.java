// Stand-in for RCT API's Text: plain working replacement (own code) for this mod's host.
package com.gitlab.srcmc.rctapi.api.util;

/** A plain display text. */
public final class Text {
    private final String value;

    private Text(String value) {
        this.value = value;
    }

    public static Text literal(String value) {
        return new Text(value == null ? "" : value);
    }

    public String getString() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
