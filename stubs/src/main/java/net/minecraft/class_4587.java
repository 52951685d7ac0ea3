// Stand-in for Minecraft's MatrixStack (intermediary class_4587): plain working replacement (own code) for this mod's host.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;

/** A stack of scale triples; push copies the top, scale multiplies it. */
public class class_4587 {
    private final Deque<float[]> stack = new ArrayDeque<>();

    public class_4587() { stack.push(new float[] {1f, 1f, 1f}); }

    /** push */
    public void method_22903() { stack.push(stack.peek().clone()); }

    /** pop */
    public void method_22909() {
        if (stack.size() == 1) throw new IllegalStateException("pop on an empty matrix stack");
        stack.pop();
    }

    /** scale */
    public void method_22905(float x, float y, float z) {
        float[] top = stack.peek();
        top[0] *= x;
        top[1] *= y;
        top[2] *= z;
    }
}
