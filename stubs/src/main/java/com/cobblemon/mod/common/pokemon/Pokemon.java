// Stand-in for Cobblemon's Pokemon: plain working replacement (own code) for this mod's host.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.moves.MoveSet;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.tera.TeraType;
import com.cobblemon.mod.common.api.types.tera.TeraTypes;
import com.cobblemon.mod.common.entity.npc.NPCEntity;

import java.util.UUID;

import net.minecraft.class_1799;

/** One Pokemon: species, level, types, gimmick data, moves, EVs. */
public class Pokemon {
    public static final int MAX_LEVEL = 100;

    /**
     * In this stub the UUID is fixed when the Pokemon is made and cannot be changed, unlike
     * Cobblemon's Pokemon, whose UUID can be reassigned.
     */
    private final UUID uuid = UUID.randomUUID();
    private final Species species;
    private final ElementalType primaryType;
    private final MoveSet moveSet = new MoveSet();
    private final EVs evs = new EVs();
    private int level;
    private int dmaxLevel;
    private boolean gmaxFactor;
    private TeraType teraType;
    private Ability ability = new Ability("none");
    private Nature nature = new Nature("hardy");
    private class_1799 heldItem = class_1799.field_8037;
    private NPCEntity ownerNPC;

    /** A new Pokemon with a fresh UUID; its tera type starts as its primary type. */
    public Pokemon(Species species, ElementalType primaryType, int level) {
        this.species = species;
        this.primaryType = primaryType;
        this.teraType = TeraTypes.forElementalType(primaryType);
        setLevel(level);
    }

    public UUID getUuid() {
        return uuid;
    }

    public Species getSpecies() {
        return species;
    }

    public int getLevel() {
        return level;
    }

    /** Sets the level, clamped to 1..100. */
    public void setLevel(int level) {
        this.level = Math.max(1, Math.min(MAX_LEVEL, level));
    }

    public ElementalType getPrimaryType() {
        return primaryType;
    }

    public int getDmaxLevel() {
        return dmaxLevel;
    }

    /** Dynamax level, clamped to 0..10. */
    public void setDmaxLevel(int dmaxLevel) {
        this.dmaxLevel = Math.max(0, Math.min(10, dmaxLevel));
    }

    public boolean getGmaxFactor() {
        return gmaxFactor;
    }

    public void setGmaxFactor(boolean gmaxFactor) {
        this.gmaxFactor = gmaxFactor;
    }

    public TeraType getTeraType() {
        return teraType;
    }

    public void setTeraType(TeraType teraType) {
        this.teraType = teraType;
    }

    public MoveSet getMoveSet() {
        return moveSet;
    }

    public EVs getEvs() {
        return evs;
    }

    public class_1799 heldItem() {
        return heldItem;
    }

    public void setHeldItem(class_1799 stack) {
        this.heldItem = stack == null ? class_1799.field_8037 : stack;
    }

    public Ability getAbility() {
        return ability;
    }

    public void setAbility(Ability ability) {
        this.ability = ability;
    }

    public Nature getNature() {
        return nature;
    }

    public void setNature(Nature nature) {
        this.nature = nature;
    }

    /** True when an NPC owns this Pokemon. */
    public boolean isNPCOwned() {
        return ownerNPC != null;
    }

    public NPCEntity getOwnerNPC() {
        return ownerNPC;
    }

    public void setOwnerNPC(NPCEntity ownerNPC) {
        this.ownerNPC = ownerNPC;
    }

    @Override
    public String toString() {
        return species.getName() + " lvl" + level;
    }
}
