// Stand-in for Cobblemon's TeraTypes: plain working replacement (own code) for this mod's host.
package com.cobblemon.mod.common.api.types.tera;

import com.cobblemon.mod.common.api.types.ElementalType;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/** The tera types: one per elemental type plus "stellar". */
public final class TeraTypes {
    public static final TeraTypes INSTANCE = new TeraTypes();

    private static final Map<String, TeraType> ALL = new LinkedHashMap<>();

    static {
        for (String n : new String[] {"normal", "fire", "water", "grass", "electric", "ice", "fighting", "poison",
                "ground", "flying", "psychic", "bug", "rock", "ghost", "dragon", "dark", "steel", "fairy", "stellar"}) {
            ALL.put(n, new TeraType(n));
        }
    }

    private TeraTypes() {}

    /** The tera type with this name (case-insensitive), or null. */
    public static TeraType get(String name) {
        return name == null ? null : ALL.get(name.toLowerCase(Locale.ROOT));
    }

    /** The tera type named like the elemental type; null for null. Also callable as INSTANCE.forElementalType. */
    public static TeraType forElementalType(ElementalType type) {
        return type == null ? null : get(type.getName());
    }
}
