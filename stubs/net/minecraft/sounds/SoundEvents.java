// Stand-in for Minecraft's SoundEvents: the sounds this mod names. The mod gives no hint of their real
// ids, so each carries its field name as id.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent f_11913_ = new SoundEvent(new ResourceLocation("minecraft", "f_11913_"));
    public static final SoundEvent f_11983_ = new SoundEvent(new ResourceLocation("minecraft", "f_11983_"));

    private SoundEvents() {
    }
}
