/*
 * Builds the radial-menu toggle for manual ki attack control from client-side values held in
 * OutputNetwork. The server decides whether the option is allowed. A press sends the opposite of
 * the shown state.
 */
package de.sylaria.dmzbetterkiattacks.client;

import com.dragonminez.client.gui.radial.AbstractRadialNode;
import com.dragonminez.common.stats.StatsData;

import de.sylaria.dmzbetterkiattacks.OutputNetwork;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Radial-menu toggle for manual ki attack control. Requests the current state when created. */
public final class ManualControlNode extends AbstractRadialNode {
    /**
     * Each new node asks the server again, so the flags are fresh whenever the menu builds the
     * node.
     */
    public ManualControlNode() { OutputNetwork.requestManual(); }

    public Component label(StatsData stats) {
        return Component.m_237113_("Manual Ki Attack Control: " + (active(stats) ? "ON" : "OFF"));
    }
    public String faceText(StatsData stats) { return active(stats) ? "ON" : "OFF"; }
    public ResourceLocation icon(StatsData stats) { return null; }
    public boolean active(StatsData stats) {
        // A selection the server does not allow shows as OFF even if it is stored as selected.
        return OutputNetwork.clientManualAllowed && OutputNetwork.clientManualSelected;
    }
    public boolean interactive(StatsData stats) { return OutputNetwork.clientManualAllowed; }
    public int labelColor(StatsData stats) {
        return active(stats) ? 0x2BFF00 : (OutputNetwork.clientManualAllowed ? 0xFFFFFF : 0x888888);
    }

    @Override
    public void onSelect(StatsData stats) {
        if (!interactive(stats)) return;
        // The new value is sent instead of being set locally. The shown state follows the
        // OutputNetwork fields.
        OutputNetwork.chooseManual(!active(stats));
        playClick();
    }
}
