/*
 * Extends the Ki actions radial menu. When an AbstractRadialNode builds its children, a
 * KiActionsNode's list gets OutputNode, ManualControlNode and DonationNode appended at the end.
 * Every other node's list is returned exactly as built.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.client.gui.radial.AbstractRadialNode;
import com.dragonminez.client.gui.radial.RadialNode;
import com.dragonminez.client.gui.radial.nodes.KiActionsNode;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import de.sylaria.dmzbetterkiattacks.client.DonationNode;
import de.sylaria.dmzbetterkiattacks.client.ManualControlNode;
import de.sylaria.dmzbetterkiattacks.client.OutputNode;

import java.util.ArrayList;
import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = AbstractRadialNode.class, remap = false)
public abstract class OutputMenuMixin {

    @ModifyExpressionValue(method = "children",
            at = @At(value = "INVOKE",
                    target = "Lcom/dragonminez/client/gui/radial/AbstractRadialNode;buildChildren(Lcom/dragonminez/common/stats/StatsData;)Ljava/util/List;"),
            require = 1, allow = 1)
    private List<RadialNode> output(final List<RadialNode> original) {
        if (!((Object) this instanceof KiActionsNode)) return original;
        // A new list is built instead of adding to the returned one, so the native list is never
        // modified.
        final ArrayList<RadialNode> nodes = new ArrayList<>(original);
        // Each node is added only when no instance of its type is present, so a list that already
        // contains one never shows a duplicate entry.
        if (nodes.stream().noneMatch(n -> n instanceof OutputNode)) nodes.add(new OutputNode());
        if (nodes.stream().noneMatch(n -> n instanceof ManualControlNode)) nodes.add(new ManualControlNode());
        if (nodes.stream().noneMatch(n -> n instanceof DonationNode)) nodes.add(new DonationNode());
        return nodes;
    }
}
