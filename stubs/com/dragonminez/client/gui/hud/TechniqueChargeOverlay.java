// Stand-in for the host mod's TechniqueChargeOverlay: the charge status label (HudMixin target), two strings drawn.
package com.dragonminez.client.gui.hud;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class TechniqueChargeOverlay {
    private TechniqueChargeOverlay() {}

    public static void drawChargeStatus(GuiGraphics graphics, Font font, int x, int y, float percent) {
        graphics.m_280614_(font, Component.m_237113_("Charge"), x, y, 0xFFFFFF, true);
        graphics.m_280614_(font, Component.m_237113_(Math.round(percent) + "%"), x, y + 10, 0xFFFFFF, true);
    }
}
