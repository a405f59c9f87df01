// Stand-in for Minecraft's MobEffect: an effect kind; instances are compared by identity.
package net.minecraft.world.effect;

public class MobEffect {
    public MobEffect() {
    }
}
