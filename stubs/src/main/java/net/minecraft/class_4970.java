// Stand-in for Minecraft's AbstractBlock (intermediary class_4970): plain working replacement for this mod's host.
package net.minecraft;

import java.util.Map;
import java.util.function.Function;
import java.util.function.ToIntFunction;

import com.mojang.serialization.MapCodec;

public abstract class class_4970 {
    protected final class_2251 settings;

    protected class_4970(class_2251 settings) {
        this.settings = settings;
    }

    /** A codec that rebuilds the block from default settings. */
    protected static <B extends class_2248> MapCodec<B> method_54094(Function<class_2251, B> factory) {
        return MapCodec.of(fields -> factory.apply(class_2251.method_9637()));
    }

    protected abstract MapCodec<? extends class_2248> method_53969();

    protected class_2464 method_9604(class_2680 state) { return class_2464.field_11458; }

    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        return class_1269.field_5811;
    }

    public float getHardness() { return settings.hardness; }

    public static class class_2251 {
        float hardness;
        float resistance;
        class_3620 mapColor = class_3620.field_16008;
        ToIntFunction<class_2680> luminance = state -> 0;
        boolean opaque = true;
        boolean dropsNothing;
        boolean solid = true;
        boolean replaceable;
        boolean air;
        class_3611 fluid = class_3612.field_15906;

        public static class_2251 method_9637() { return new class_2251(); }
        public class_2251 method_31710(class_3620 color) { mapColor = color; return this; }
        /**
         * Negative resistance is kept as given, while Minecraft clamps it to zero.
         */
        public class_2251 method_9629(float hardness, float resistance) { this.hardness = hardness; this.resistance = resistance; return this; }
        public class_2251 method_9631(ToIntFunction<class_2680> luminance) { this.luminance = luminance; return this; }
        public class_2251 method_22488() { opaque = false; return this; }
        public class_2251 method_42327() { dropsNothing = true; return this; }
        /** Host: blocks such as air and water that placement may replace. */
        public class_2251 replaceable() { replaceable = true; solid = false; return this; }
        /**
         * Also marks the block replaceable and not solid, while Minecraft's air() only sets the
         * air flag.
         */
        public class_2251 air() { air = true; return replaceable(); }
        public class_2251 fluid(class_3611 fluid) { this.fluid = fluid; return replaceable(); }
    }

    public abstract static class class_4971 extends class_2688<class_2248, class_2680> {

        protected class_4971(class_2248 owner, Map<class_2769<?>, Comparable<?>> entries) {
            super(owner, entries);
        }

        public class_2248 method_26204() { return owner; }
        public boolean method_26215() { return owner.settings.air; }
        public boolean method_45474() { return owner.settings.replaceable; }
        public boolean method_51367() { return owner.settings.solid; }
        public class_3610 method_26227() { return new class_3610(owner.settings.fluid); }
        public class_2464 method_26217() { return owner.method_9604((class_2680) this); }
        public int method_26213() { return owner.settings.luminance.applyAsInt((class_2680) this); }

        /** Right-click on the block with nothing the item did. */
        public class_1269 method_55781(class_1937 world, class_1657 player, class_3965 hit) {
            return owner.method_55766((class_2680) this, world, hit.method_17777(), player, hit);
        }
    }
}
