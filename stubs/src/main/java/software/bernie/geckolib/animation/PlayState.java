// Stand-in for GeckoLib's PlayState: plain working replacement (own code) for this mod's host.
package software.bernie.geckolib.animation;

/** What a controller's handler returns each frame: keep playing, or stop. */
public enum PlayState {
    CONTINUE,
    STOP
}
