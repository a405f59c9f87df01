// Stand-in for the host mod's RadialNode: an entry of the radial menu.
package com.dragonminez.client.gui.radial;

import com.dragonminez.common.stats.StatsData;

import java.util.List;

import net.minecraft.network.chat.Component;

public interface RadialNode {
    Component label(StatsData stats);

    boolean visible(StatsData stats);

    void onSelect(StatsData stats);

    List<RadialNode> children(StatsData stats);
}
