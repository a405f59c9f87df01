// Stand-in for the host mod's KiActionsNode: the "Ki Actions" category of the radial menu (no native children here).
package com.dragonminez.client.gui.radial.nodes;

import net.minecraft.network.chat.Component;

public class KiActionsNode extends CategoryNode {
    public KiActionsNode() {
        super(Component.m_237113_("Ki Actions"), null);
    }
}
