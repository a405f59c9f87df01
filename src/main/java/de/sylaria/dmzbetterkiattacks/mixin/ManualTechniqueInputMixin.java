/*
 * On the client, turns a fresh press of a technique slot key into a stop request for the manual
 * attack running under that slot's technique. It hooks handleTechniqueSlotInput at the first read
 * of activeChargeSlot and reads that method's local array of held slot keys. After sending the
 * stop, it marks the slot as held in wasSlotKeyDown, so DMZ's state already records the press as
 * held.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.stats.StatsData;
import com.llamalad7.mixinextras.sugar.Local;

import de.sylaria.dmzbetterkiattacks.OutputNetwork;

import java.util.UUID;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.dragonminez.client.events.ClientStatsEvents", remap = false)
public abstract class ManualTechniqueInputMixin {
    @Shadow @Final private static boolean[] wasSlotKeyDown;

    @Inject(method = "handleTechniqueSlotInput",
            at = @At(value = "FIELD",
                    target = "Lcom/dragonminez/client/events/ClientStatsEvents;activeChargeSlot:I",
                    opcode = Opcodes.GETSTATIC, ordinal = 0),
            require = 1, allow = 1)
    private static void betterki$stopAssignedSlot(StatsData stats, boolean stunned,
                                                   CallbackInfo callback, @Local boolean[] slotDown) {
        // Nothing can be stopped when the client knows of no manual attacks.
        if (OutputNetwork.clientManualAttacks.isEmpty()) return;
        String[] slots = stats.getTechniques().getEquippedSlots();
        // At most eight slots are checked, and fewer when fewer are equipped. A slot counts only
        // on its first down tick and only when it holds a non-empty technique id.
        for (int slot = 0; slot < Math.min(8, slots.length); slot++) {
            if (slotDown[slot] && !wasSlotKeyDown[slot]
                    && slots[slot] != null && !slots[slot].isEmpty()) {
                // The map is keyed by technique id. A missing entry means that technique has no
                // manual attack to stop.
                UUID id = OutputNetwork.clientManualAttacks.get(slots[slot]);
                if (id != null) {
                    OutputNetwork.stopManual(slot, id);
                    wasSlotKeyDown[slot] = true;
                }
            }
        }
    }
}
