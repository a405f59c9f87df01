/*
 * Changes DragonMineZ's technique charge overlay in two ways: overcharge text gets a glow and a
 * new colour, and the gauge range for normal techniques follows the configured maximum. The label
 * hook wraps both `drawString` calls in `drawChargeStatus` and reads the method's `percent`
 * argument.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.client.gui.hud.TechniqueChargeOverlay;
import com.dragonminez.common.stats.StatsData;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import de.sylaria.dmzbetterkiattacks.EffectPreferences;
import de.sylaria.dmzbetterkiattacks.ExpansionConfig;
import de.sylaria.dmzbetterkiattacks.KiConfig;
import de.sylaria.dmzbetterkiattacks.TechniquePolicy;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(value = TechniqueChargeOverlay.class, remap = false)
public abstract class HudMixin {
    @WrapOperation(
            method = "drawChargeStatus",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphics;drawString(Lnet/minecraft/client/gui/Font;Lnet/minecraft/network/chat/Component;IIIZ)I",
                    remap = true
            ),
            require = 2,
            allow = 2
    )
    private static int overchargeLabel(GuiGraphics graphics, Font font, Component text, int x, int y, int color, boolean shadow,
                                       Operation<Integer> original, @Local(argsOnly = true) float percent) {
        // Below 200 percent, or for NaN or infinite values, the text is drawn exactly as before.
        if (!Float.isFinite(percent) || percent < 200F) return original.call(graphics, font, text, x, y, color, shadow);
        // For any percent that reaches this line (200 or more), the result is 1. For example, 200
        // gives (200 - 100) / 100 = 1.
        float strength = Math.min(1F, (percent - 100F) / 100F);
        if (EffectPreferences.ENABLED.get() && ExpansionConfig.FX_ENABLED.get() && ExpansionConfig.FX_HUD.get()) {
            Minecraft mc = Minecraft.m_91087_();
            // Converts `m_46467_` plus `m_91296_` to seconds at 20 per second, or uses 0 when
            // `f_91073_` is null. Because `sin(time * π)` has a two-second period, the pulse
            // swings between 0.84 and 1.0, and the fixed 0.92 base and 0.08 amplitude keep the
            // glow from fading fully.
            double time = mc.f_91073_ == null ? 0D : (mc.f_91073_.m_46467_() + mc.m_91296_()) / 20D;
            double pulse = EffectPreferences.REDUCED_FLASHES.get() ? 1D : 0.92D + 0.08D * Math.sin(time * Math.PI);
            // At strength 1 this gives 72 times the pulse: 72 with reduced flashes, otherwise
            // about 60 to 72.
            int alpha = (int) ((18F + 54F * strength) * pulse);
            // The alpha is shifted into the top byte above the fixed RGB `0x55DCFF`.
            int glow = alpha << 24 | 0x55DCFF;
            // Four copies offset by one pixel, drawn without shadow, form an outline behind the
            // main text.
            graphics.m_280614_(font, text, x - 1, y, glow, false);
            graphics.m_280614_(font, text, x + 1, y, glow, false);
            graphics.m_280614_(font, text, x, y - 1, glow, false);
            graphics.m_280614_(font, text, x, y + 1, glow, false);
        }
        // Past the threshold the main text always uses `0xFF72E4FF`, even when the glow is turned
        // off.
        return original.call(graphics, font, text, x, y, 0xFF72E4FF, shadow);
    }

    @ModifyConstant(method = "lambda$static$0", constant = @Constant(floatValue = 75F), require = 1, allow = 1)
    private static float range(float original, int width, int height, GuiGraphics graphics, Minecraft mc, StatsData stats) {
        // For normal techniques, the constant 75 becomes the configured maximum minus 100, with a
        // floor of 1. For example, a maximum of 250 gives 150, and a maximum of 100 gives 1.
        return TechniquePolicy.normal(stats.getTechniques().getSelectedTechnique())
                ? Math.max(1F, KiConfig.max() - 100F) : original;
    }
}
