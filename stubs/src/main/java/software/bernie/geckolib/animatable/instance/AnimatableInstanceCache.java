// Stand-in for GeckoLib's AnimatableInstanceCache: plain working replacement (own code) for this mod's host.
package software.bernie.geckolib.animatable.instance;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animation.AnimatableManager;

/** Holds the one animation manager of one animatable; the manager is made on first use. */
public class AnimatableInstanceCache {
    private final GeoAnimatable animatable;
    private AnimatableManager<?> manager;

    public AnimatableInstanceCache(GeoAnimatable animatable) {
        if (animatable == null) throw new IllegalArgumentException("animatable is null");
        this.animatable = animatable;
    }

    public GeoAnimatable getAnimatable() { return animatable; }

    /** Lazy: the animatable is usually still being constructed when the cache is made. */
    public synchronized AnimatableManager<?> getManager() {
        if (manager == null) manager = new AnimatableManager<>(animatable);
        return manager;
    }
}
