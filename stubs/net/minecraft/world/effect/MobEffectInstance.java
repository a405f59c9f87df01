// Stand-in for Minecraft's MobEffectInstance: an effect with duration, amplifier and display flags.
package net.minecraft.world.effect;

public class MobEffectInstance {
    private final MobEffect effect;
    private final int amplifier;
    private final boolean ambient;
    private final boolean visible;
    private final boolean showIcon;
    private int duration;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible,
            boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffect m_19544_() {
        return effect;
    }

    public int m_19557_() {
        return duration;
    }

    public int amplifier() {
        return amplifier;
    }

    public boolean ambient() {
        return ambient;
    }

    public boolean visible() {
        return visible;
    }

    public boolean showIcon() {
        return showIcon;
    }

    // One tick passes; false once the effect has run out. A negative duration never ends.
    public boolean tick() {
        if (duration < 0) return true;
        if (duration > 0) duration--;
        return duration > 0;
    }
}
