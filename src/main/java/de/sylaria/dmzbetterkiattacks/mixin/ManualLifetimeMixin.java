/*
 * Gives every ki projectile the manual-attack state behind NativeManualState. It holds a synced
 * integer phase and a synced solo-push flag in the entity data, plus a firing window kept in a
 * plain field. Code that changes the phase or flag calls betterki$syncManualState to send both
 * values to clients. betterki$drainNative charges the owning player's energy at the projectile's
 * lifetime drain rate. The firingWindowTicks hook lets a stored or remembered original window
 * replace the one DMZ reports.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.StatsProvider;

import de.sylaria.dmzbetterkiattacks.ManualAttacks;
import de.sylaria.dmzbetterkiattacks.team.AttackCarry;
import de.sylaria.dmzbetterkiattacks.team.NativeManualState;

import java.util.List;

import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(AbstractKiProjectile.class)
public abstract class ManualLifetimeMixin implements NativeManualState {
    @Shadow(remap = false)
    private float kiLifetimeDrainPerTick;

    @Shadow(remap = false)
    private float kiDrainAccumulator;

    /**
     * Starts at 0 from defineSynchedData. The hand-anchoring mixins treat phase 1 as the phase in
     * which the projectile follows its owner.
     */
    @Unique
    private static final EntityDataAccessor<Integer> betterki$MANUAL_PHASE =
            SynchedEntityData.m_135353_(AbstractKiProjectile.class, EntityDataSerializers.f_135028_);

    /**
     * Not synced and read only on the server in firingWindowTicks. A value of zero or less means
     * no stored window, so the fallbacks are tried.
     */
    @Unique
    private int betterki$window;

    @Unique
    private static final EntityDataAccessor<Boolean> betterki$SOLO_PUSH =
            SynchedEntityData.m_135353_(AbstractKiProjectile.class, EntityDataSerializers.f_135035_);

    /**
     * Registered at the end of defineSynchedData, so both keys exist with defaults 0 and false
     * before any getter or setter reads them. Reading an unregistered key would throw.
     */
    @Inject(method = "defineSynchedData", at = @At("TAIL"))
    private void betterki$defineManual(CallbackInfo callback) {
        SynchedEntityData data = ((AbstractKiProjectile) (Object) this).m_20088_();
        data.m_135372_(betterki$MANUAL_PHASE, 0);
        data.m_135372_(betterki$SOLO_PUSH, false);
    }

    @Override public boolean betterki$soloPush() {
        return ((AbstractKiProjectile) (Object) this).m_20088_().m_135370_(betterki$SOLO_PUSH);
    }

    @Override public void betterki$soloPush(boolean allowed) {
        ((AbstractKiProjectile) (Object) this).m_20088_().m_135381_(betterki$SOLO_PUSH, allowed);
    }

    @Override
    public int betterki$manualPhase() {
        return ((AbstractKiProjectile) (Object) this).m_20088_().m_135370_(betterki$MANUAL_PHASE);
    }

    @Override
    public void betterki$manualPhase(int phase) {
        ((AbstractKiProjectile) (Object) this).m_20088_().m_135381_(betterki$MANUAL_PHASE, phase);
    }

    /**
     * Does nothing on a client level. On the server it sends both values in one entity-data packet
     * through the chunk source to the players tracking the projectile.
     */
    @Override
    public void betterki$syncManualState() {
        AbstractKiProjectile projectile = (AbstractKiProjectile) (Object) this;
        if (!(projectile.m_9236_() instanceof ServerLevel level)) return;
        level.m_7726_().m_8394_(projectile, new ClientboundSetEntityDataPacket(
                projectile.m_19879_(), List.of(
                        SynchedEntityData.DataValue.m_252847_(betterki$MANUAL_PHASE, betterki$manualPhase()),
                        SynchedEntityData.DataValue.m_252847_(betterki$SOLO_PUSH, betterki$soloPush()))));
    }

    @Override
    public int betterki$manualWindow() {
        return betterki$window;
    }

    @Override
    public void betterki$manualWindow(int ticks) {
        betterki$window = ticks;
    }

    /**
     * Drains only on the server, while firing, with a positive drain rate and a player owner.
     */
    @Override
    public void betterki$drainNative() {
        AbstractKiProjectile projectile = (AbstractKiProjectile) (Object) this;
        if (projectile.m_9236_().m_5776_() || !projectile.isFiring()
                || kiLifetimeDrainPerTick <= 0f) return;
        if (!(projectile.m_19749_() instanceof Player owner)) return;
        // Fractional drain accumulates across calls, and only whole units are removed. Example: at
        // 0.4 per tick the accumulator reads 0.4, then 0.8, then 1.2 on the third call; that call
        // removes 1 energy and leaves 0.2.
        kiDrainAccumulator += kiLifetimeDrainPerTick;
        int whole = (int) kiDrainAccumulator;
        if (whole <= 0) return;
        kiDrainAccumulator -= whole;
        StatsProvider.get(StatsCapability.INSTANCE, owner)
                .ifPresent(stats -> stats.getResources().removeEnergy(whole));
    }

    /**
     * On the server, reports the stored manual window, or else the original
     * window known to ManualAttacks or AttackCarry, whenever one is positive.
     */
    @Inject(method = "firingWindowTicks", at = @At("HEAD"), cancellable = true, remap = false)
    private void betterki$originalWindow(CallbackInfoReturnable<Integer> callback) {
        AbstractKiProjectile projectile = (AbstractKiProjectile) (Object) this;
        if (projectile.m_9236_().m_5776_()) return;
        // The stored window wins. If it is not positive, ManualAttacks is asked, then AttackCarry.
        // When all three are zero or less, or on a client, DMZ's own method runs unchanged.
        int original = betterki$window > 0 ? betterki$window
                : ManualAttacks.originalWindow(projectile);
        if (original <= 0) original = AttackCarry.originalWindow(projectile);
        if (original > 0) callback.setReturnValue(original);
    }
}
