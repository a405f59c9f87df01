// Stand-in for GeckoLib's Animation: one animation clip.
package software.bernie.geckolib.core.animation;

public class Animation {}
