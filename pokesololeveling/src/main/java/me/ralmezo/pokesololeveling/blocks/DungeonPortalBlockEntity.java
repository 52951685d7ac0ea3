/*
 * Holds a portal's team and optional required rank, writes both to NBT and restores them on load,
 * and plays a looping idle animation through GeckoLib. Each setter stores its value and then calls
 * markUpdated, so the change is flagged and, when the level's field_9236 is unset, pushed through
 * method_8413. The block supplies the team at creation, and the two-argument constructor falls
 * back to TeamHQ.MAGMA.
 */
package me.ralmezo.pokesololeveling.blocks;

import me.ralmezo.pokesololeveling.datatypes.DungeonRank;
import me.ralmezo.pokesololeveling.datatypes.TeamHQ;
import me.ralmezo.pokesololeveling.registry.ModBlockEntities;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_7225;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Block entity for the Dungeon Portal family.
 *
 * <p>Stores the {@link TeamHQ} identity and optional {@link DungeonRank}.
 * NBT keys: {@code teamHQ}, {@code requiredRank}.</p>
 */
public class DungeonPortalBlockEntity extends class_2586 implements GeoBlockEntity {

    /**
     * Each instance gets its own animation cache, while all instances share the IDLE definition.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");

    private TeamHQ teamHQ;
    private DungeonRank requiredRank;

    public DungeonPortalBlockEntity(class_2338 pos, class_2680 state, TeamHQ teamHQ) {
        super(ModBlockEntities.DUNGEON_PORTAL, pos, state);
        this.teamHQ = teamHQ;
    }

    /**
     * The team starts as MAGMA until a saved tag or setTeamHQ replaces it.
     */
    public DungeonPortalBlockEntity(class_2338 pos, class_2680 state) {
        this(pos, state, TeamHQ.MAGMA);
    }

    public TeamHQ getTeamHQ() { return teamHQ; }
    public void setTeamHQ(TeamHQ teamHQ) { this.teamHQ = teamHQ; markUpdated(); }

    public DungeonRank getRequiredRank() { return requiredRank; }
    public void setRequiredRank(DungeonRank rank) { this.requiredRank = rank; markUpdated(); }

    private void markUpdated() {
        method_5431();
        // Skipped when field_11863 is null or its field_9236 is set, though method_5431 still
        // runs; the same state is passed as both old and new.
        if (field_11863 != null && !field_11863.field_9236) {
            field_11863.method_8413(method_11016(), method_11010(), method_11010(), 2);
        }
    }

    @Override
    protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11007(tag, registries);
        // Null fields are left out of the tag, so on load a missing key keeps whatever value the
        // entity already holds.
        if (teamHQ != null) tag.method_10582("teamHQ", teamHQ.getId());
        if (requiredRank != null) tag.method_10582("requiredRank", requiredRank.name());
    }

    @Override
    protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11014(tag, registries);
        if (tag.method_10545("teamHQ")) {
            TeamHQ loaded = TeamHQ.fromId(tag.method_10558("teamHQ"));
            // An id that TeamHQ.fromId cannot resolve leaves the current team, such as the MAGMA
            // default, in place instead of clearing it.
            if (loaded != null) this.teamHQ = loaded;
        }
        // The rank is written with name() and read back through DungeonRank.fromString, whose
        // result is stored as is, even if null.
        if (tag.method_10545("requiredRank"))
            this.requiredRank = DungeonRank.fromString(tag.method_10558("requiredRank"));
    }

    @Override public class_2487 method_16887(class_7225.class_7874 registries) {
        return method_38244(registries);
    }

    @Nullable @Override public class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }

    @Override public void registerControllers(AnimatableManager.ControllerRegistrar ctrls) {
        // A single controller named main with a transition of 0 ticks, driven by predicate each
        // time GeckoLib evaluates it.
        ctrls.add(new AnimationController<>(this, "main", 0, this::predicate));
    }

    private PlayState predicate(AnimationState<DungeonPortalBlockEntity> event) {
        // Always selects the looping idle animation and continues, so the portal never stops
        // animating.
        event.getController().setAnimation(IDLE);
        return PlayState.CONTINUE;
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
