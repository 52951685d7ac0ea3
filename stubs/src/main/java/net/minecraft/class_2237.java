// Stand-in for Minecraft's BlockWithEntity (intermediary class_2237): plain working replacement for this mod's host.
package net.minecraft;

import com.mojang.serialization.MapCodec;

public abstract class class_2237 extends class_2248 implements class_2343 {

    protected class_2237(class_4970.class_2251 settings) {
        super(settings);
    }

    @Override protected abstract MapCodec<? extends class_2237> method_53969();

    @Override protected class_2464 method_9604(class_2680 state) { return class_2464.field_11455; }
}
