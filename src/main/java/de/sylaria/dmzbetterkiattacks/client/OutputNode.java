/*
 * Builds a radial category whose children are the max ki output percentages the server allows.
 * Visibility, the allowed list and the current selection are all read from OutputNetwork's client
 * fields. A child press sends its value, and the entry shows as active only once the stored
 * selection matches it.
 */
package de.sylaria.dmzbetterkiattacks.client;

import com.dragonminez.client.gui.radial.AbstractRadialNode;
import com.dragonminez.client.gui.radial.RadialNode;
import com.dragonminez.client.gui.radial.nodes.CategoryNode;
import com.dragonminez.common.stats.StatsData;

import de.sylaria.dmzbetterkiattacks.OutputNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Radial category listing the allowed max ki output percentages; shown only when enabled for the client. */
public final class OutputNode extends CategoryNode {
    public OutputNode() { super(Component.m_237113_("Max Ki Output"), null); }

    @Override
    public boolean visible(StatsData stats) { return OutputNetwork.clientEnabled; }

    @Override
    protected List<RadialNode> buildChildren(StatsData stats) {
        List<RadialNode> nodes = new ArrayList<>();
        // Children are rebuilt from the allowed list in its order, with one entry per value,
        // duplicates included. An empty list gives an empty category.
        for (int value : OutputNetwork.clientAllowed) nodes.add(new Choice(value));
        return nodes;
    }

    private static final class Choice extends AbstractRadialNode {
        private final int value;

        Choice(int value) { this.value = value; }
        public Component label(StatsData stats) { return Component.m_237113_(value + "%"); }
        public ResourceLocation icon(StatsData stats) { return null; }
        /**
         * A value of 75 is labelled "75%" and turns green only when the stored selection is
         * exactly 75.
         */
        public boolean active(StatsData stats) { return OutputNetwork.clientSelected == value; }
        public int labelColor(StatsData stats) { return active(stats) ? 0x2BFE00 : 0xFFFFFF; }

        @Override
        public void onSelect(StatsData stats) {
            // The value is sent even when it is already selected, since there is no active check
            // here.
            OutputNetwork.choose(value);
            playClick();
        }
    }
}
