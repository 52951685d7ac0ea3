// Stand-in for GeckoLib's AnimationController: plain working replacement (own code) for this mod's host.
package software.bernie.geckolib.animation;

import software.bernie.geckolib.animatable.GeoAnimatable;

/** A named animation slot whose handler picks the animation each frame. */
public class AnimationController<T extends GeoAnimatable> {
    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    private final T animatable;
    private final String name;
    private final int transitionTicks;
    private final AnimationStateHandler<T> handler;
    private RawAnimation currentAnimation;

    public AnimationController(T animatable, String name, int transitionTicks, AnimationStateHandler<T> handler) {
        if (animatable == null) throw new IllegalArgumentException("animatable is null");
        if (name == null || name.isEmpty()) throw new IllegalArgumentException("controller name is empty");
        if (handler == null) throw new IllegalArgumentException("handler is null for controller " + name);
        this.animatable = animatable;
        this.name = name;
        this.transitionTicks = transitionTicks;
        this.handler = handler;
    }

    /** Null (or an animation with no stages) stops the controller. */
    public void setAnimation(RawAnimation animation) {
        currentAnimation = animation == null || animation.getAnimationStages().isEmpty() ? null : animation;
    }

    public RawAnimation getCurrentRawAnimation() { return currentAnimation; }
    public String getName() { return name; }
    public int getTransitionTicks() { return transitionTicks; }
    public T getAnimatable() { return animatable; }

    /** One frame: runs the handler; the animation it set is kept, STOP clears it. */
    public PlayState process(float partialTick) {
        PlayState result = handler.handle(new AnimationState<>(animatable, partialTick, this));
        if (result == null) throw new IllegalStateException("handler of controller " + name + " returned null");
        if (result == PlayState.STOP) currentAnimation = null;
        return result;
    }

    @Override public String toString() { return "AnimationController[" + name + ", " + currentAnimation + "]"; }
}
