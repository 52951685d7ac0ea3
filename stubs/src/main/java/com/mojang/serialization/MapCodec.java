// Stand-in for Mojang's DataFixerUpper MapCodec: a minimal decoder from a string map (own code).
package com.mojang.serialization;

import java.util.Map;
import java.util.function.Function;

public abstract class MapCodec<A> {
    public abstract A decode(Map<String, String> input);

    public static <A> MapCodec<A> of(Function<Map<String, String>, A> decoder) {
        return new MapCodec<A>() {
            @Override
            public A decode(Map<String, String> input) {
                return decoder.apply(input);
            }
        };
    }
}
