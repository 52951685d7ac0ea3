// Stand-in for Cobblemon's ElementalType: plain working replacement (own code) for this mod's host.
package com.cobblemon.mod.common.api.types;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** One of the 18 Pokemon types; one shared instance per name. */
public final class ElementalType {
    private static final Map<String, ElementalType> ALL = new LinkedHashMap<>();

    static {
        for (String n : new String[] {"normal", "fire", "water", "grass", "electric", "ice", "fighting", "poison",
                "ground", "flying", "psychic", "bug", "rock", "ghost", "dragon", "dark", "steel", "fairy"}) {
            ALL.put(n, new ElementalType(n));
        }
    }

    private final String name;

    private ElementalType(String name) {
        this.name = name;
    }

    /** The type with this name (case-insensitive), or null if there is none. */
    public static ElementalType of(String name) {
        return name == null ? null : ALL.get(name.toLowerCase(Locale.ROOT));
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
