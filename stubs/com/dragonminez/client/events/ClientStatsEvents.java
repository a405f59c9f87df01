// Stand-in for the host mod's ClientStatsEvents: the static state and methods the mod's client mixins target.
package com.dragonminez.client.events;

import com.dragonminez.common.stats.StatsData;

import net.minecraft.client.Minecraft;

public final class ClientStatsEvents {
    static int activeChargeSlot = -1;
    private static final boolean[] wasSlotKeyDown = new boolean[8];
    private static long triBeamFollowUpUntil;

    private ClientStatsEvents() {}

    public static void setTriBeamFollowUpWindow(int ticks) {
        Minecraft minecraft = Minecraft.m_91087_();
        triBeamFollowUpUntil = minecraft.f_91073_ == null ? 0L : minecraft.f_91073_.m_46467_() + ticks;
    }

    // The slot keys themselves are not modelled: only the charging slot counts as held.
    static void handleTechniqueSlotInput(StatsData stats, boolean stunned) {
        boolean[] slotDown = new boolean[wasSlotKeyDown.length];
        if (!stunned && activeChargeSlot >= 0 && activeChargeSlot < slotDown.length) slotDown[activeChargeSlot] = true;
        System.arraycopy(slotDown, 0, wasSlotKeyDown, 0, slotDown.length);
    }
}
