// Stand-in for GeckoLib: only what this mod calls.
package software.bernie.geckolib.animation;

public enum PlayState { CONTINUE, STOP }
