// Stand-in for GeckoLib's Color: plain working replacement (own code) for this mod's host.
package software.bernie.geckolib.util;

/** An ARGB colour packed in one int. */
public final class Color {
    public static final Color WHITE = new Color(0xFFFFFFFF);

    private final int argb;

    public Color(int argb) { this.argb = argb; }

    public int getColor() { return argb; }

    @Override public boolean equals(Object o) { return o instanceof Color c && c.argb == argb; }
    @Override public int hashCode() { return argb; }
    @Override public String toString() { return String.format("Color[#%08X]", argb); }
}
