// Stand-in for the host mod's CategoryNode: a radial entry with a fixed label that opens its children.
package com.dragonminez.client.gui.radial.nodes;

import com.dragonminez.client.gui.radial.AbstractRadialNode;
import com.dragonminez.common.stats.StatsData;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class CategoryNode extends AbstractRadialNode {
    private final Component label;

    public CategoryNode(Component label, ResourceLocation icon) {
        this.label = label;
    }

    @Override
    public Component label(StatsData stats) {
        return label;
    }
}
