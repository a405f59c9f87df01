// Stand-in for GeckoLib's Animation: a named animation clip and its length in ticks.
package software.bernie.geckolib.core.animation;

public record Animation(String name, double length) {}
