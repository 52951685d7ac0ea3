// Stand-in for Minecraft's StateManager (intermediary class_2689): plain working replacement for this mod's host.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

public class class_2689<O, S extends class_2688<O, S>> {
    private final List<S> states;

    private class_2689(List<S> states) {
        this.states = states;
    }

    public S method_11664() { return states.get(0); }
    public List<S> method_11662() { return states; }

    public static class class_2690<O, S extends class_2688<O, S>> {
        private final O owner;
        private final List<class_2769<?>> properties = new ArrayList<>();

        public class_2690(O owner) {
            this.owner = owner;
        }

        /**
         * Adds properties without checks, while Minecraft's builder rejects duplicate or badly
         * named properties and properties with fewer than two values.
         */
        public class_2690<O, S> method_11667(class_2769<?>... added) {
            properties.addAll(List.of(added));
            return this;
        }

        /** Every combination of property values becomes one state; each state can find the others. */
        public class_2689<O, S> build(BiFunction<O, Map<class_2769<?>, Comparable<?>>, S> factory) {
            List<Map<class_2769<?>, Comparable<?>>> combos = new ArrayList<>();
            combos.add(new HashMap<>());
            for (class_2769<?> property : properties) {
                List<Map<class_2769<?>, Comparable<?>>> next = new ArrayList<>();
                for (Map<class_2769<?>, Comparable<?>> combo : combos) {
                    for (Comparable<?> value : property.method_11898()) {
                        Map<class_2769<?>, Comparable<?>> m = new HashMap<>(combo);
                        m.put(property, value);
                        next.add(m);
                    }
                }
                combos = next;
            }
            Map<Map<class_2769<?>, Comparable<?>>, S> table = new HashMap<>();
            List<S> states = new ArrayList<>();
            for (Map<class_2769<?>, Comparable<?>> combo : combos) {
                S state = factory.apply(owner, combo);
                table.put(combo, state);
                states.add(state);
            }
            for (S state : states) state.table = table;
            return new class_2689<>(states);
        }
    }
}
