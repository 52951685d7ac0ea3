// Stand-in for GeckoLib's AnimationState: plain working replacement (own code) for this mod's host.
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

/** What a controller's handler sees for one frame. */
public class AnimationState<T extends GeoAnimatable> {
    private final T animatable;
    private final float partialTick;
    private final AnimationController<T> controller;

    public AnimationState(T animatable, float partialTick, AnimationController<T> controller) {
        this.animatable = animatable;
        this.partialTick = partialTick;
        this.controller = controller;
    }

    public T getAnimatable() { return animatable; }
    public float getPartialTick() { return partialTick; }
    public AnimationController<T> getController() { return controller; }
}
