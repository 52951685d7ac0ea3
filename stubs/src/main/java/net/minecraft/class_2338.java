// Stand-in for Minecraft's BlockPos (intermediary class_2338): plain working replacement for this mod's host.
package net.minecraft;

public class class_2338 extends class_2382 {

    public class_2338(int x, int y, int z) {
        super(x, y, z);
    }

    public static class_2338 ofFloored(double x, double y, double z) {
        return new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public class_2338 method_10074() { return new class_2338(method_10263(), method_10264() - 1, method_10260()); }
    public class_2338 method_10084() { return new class_2338(method_10263(), method_10264() + 1, method_10260()); }

    public class_2338 method_10093(class_2350 dir) {
        return new class_2338(method_10263() + dir.method_10148(), method_10264() + dir.method_10164(), method_10260() + dir.method_10165());
    }

    @Override public String toString() {
        return "BlockPos{x=" + method_10263() + ", y=" + method_10264() + ", z=" + method_10260() + "}";
    }
}
