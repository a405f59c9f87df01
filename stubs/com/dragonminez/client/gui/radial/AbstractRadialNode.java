// Stand-in for the host mod's AbstractRadialNode: base radial entry; children() lists the visible built children,
// and playClick() counts the click sounds that would play.
package com.dragonminez.client.gui.radial;

import com.dragonminez.common.stats.StatsData;

import java.util.List;

public abstract class AbstractRadialNode implements RadialNode {
    private int clicks;

    @Override
    public boolean visible(StatsData stats) {
        return true;
    }

    @Override
    public void onSelect(StatsData stats) {}

    @Override
    public List<RadialNode> children(StatsData stats) {
        List<RadialNode> built = buildChildren(stats);
        return built.stream().filter(node -> node.visible(stats)).toList();
    }

    protected List<RadialNode> buildChildren(StatsData stats) {
        return List.of();
    }

    protected void playClick() {
        clicks++;
    }

    public int clicks() {
        return clicks;
    }
}
