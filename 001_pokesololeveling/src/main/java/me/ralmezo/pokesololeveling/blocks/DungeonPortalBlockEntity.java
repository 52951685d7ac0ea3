/*
 * A block entity that stores a portal's TeamHQ and drives its GeckoLib animation. The team is
 * written to and read from the tag under the key "teamHQ" as its id string. A single controller
 * named "main" always plays the looping "idle" animation. The renderer model reads the team to
 * choose its resources.
 */
package me.ralmezo.pokesololeveling.blocks;

import me.ralmezo.pokesololeveling.datatypes.TeamHQ;
import me.ralmezo.pokesololeveling.registry.ModBlockEntities;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_7225;

import software.bernie.geckolib.animatable.GeoBlockEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class DungeonPortalBlockEntity extends class_2586 implements GeoBlockEntity {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private TeamHQ teamHQ;

    public DungeonPortalBlockEntity(class_2338 pos, class_2680 state, TeamHQ teamHQ) {
        super(ModBlockEntities.DUNGEON_PORTAL, pos, state);
        this.teamHQ = teamHQ;
    }

    public DungeonPortalBlockEntity(class_2338 pos, class_2680 state) {
        // The two-argument form defaults the team to MAGMA. A saved "teamHQ" tag read later
        // through method_11014 can replace it.
        this(pos, state, TeamHQ.MAGMA);
    }

    public TeamHQ getTeamHQ() {
        return this.teamHQ;
    }

    public void setTeamHQ(TeamHQ teamHQ) {
        this.teamHQ = teamHQ;
        // method_5431 runs after every change, including setting null.
        method_5431();
    }

    @Override
    protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11007(tag, registries);
        // A null team writes no key, so on load the entity keeps its constructor default.
        if (this.teamHQ != null) {
            tag.method_10582("teamHQ", this.teamHQ.getId());
        }
    }

    @Override
    protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11014(tag, registries);
        if (tag.method_10545("teamHQ")) {
            TeamHQ loaded = TeamHQ.fromId(tag.method_10558("teamHQ"));
            // An unknown id makes fromId return null, and the current team is kept instead of
            // being cleared.
            if (loaded != null) {
                this.teamHQ = loaded;
            }
        }
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar ctrls) {
        // A transition length of 0 is given to the controller.
        ctrls.add(new AnimationController<>(this, "main", 0, this::predicate));
    }

    private PlayState predicate(AnimationState<DungeonPortalBlockEntity> event) {
        // The predicate ignores the state and always requests IDLE, so the portal never changes
        // animation.
        event.getController().setAnimation(IDLE);
        return PlayState.CONTINUE;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
