/*
 * Brackets Character Slots' static snapshot restore for a player: the profile pre-restore step
 * runs before restore starts, and CharacterProfiles is notified with the snapshot tag after it
 * finishes. The target is a pseudo target from an optional mod, and require = 1 makes both
 * injections mandatory once the mixin is applied.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import de.sylaria.dmzbetterkiattacks.CharacterProfiles;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Notifies the character profiles before and after a Character Slots snapshot is restored. */
@Pseudo @Mixin(targets = "com.inmopx.dmzcharacterslots.snapshot.PlayerSnapshotService",
        remap = false)
public abstract class CharacterSnapshotMixin {
    @Inject(method = "restore", at = @At("HEAD"), require = 1)
    private static void before(ServerPlayer player, CompoundTag snapshot, CallbackInfo ci) {
        CharacterProfiles.beforeRestore(player);
    }

    /**
     * RETURN injects at each normal return of restore, so a restore that throws never reaches
     * restored.
     */
    @Inject(method = "restore", at = @At("RETURN"), require = 1)
    private static void after(ServerPlayer player, CompoundTag snapshot,
            CallbackInfo ci) {
        CharacterProfiles.restored(player, snapshot);
    }
}
