/*
 * Reports through CooperativeLaserState whether a ki laser is ordinary, meaning it is neither a
 * chain shot nor flagged as a strike.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.init.entities.ki.KiLaserEntity;

import de.sylaria.dmzbetterkiattacks.team.CooperativeLaserState;

import net.minecraft.network.syncher.EntityDataAccessor;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(KiLaserEntity.class)
public abstract class ModernLaserKindMixin implements CooperativeLaserState {
    @Shadow(remap = false) @Final private static EntityDataAccessor<Boolean> STRIKE;
    @Shadow(remap = false) private boolean chainShot;

    @Override
    public boolean betterki$ordinaryLaser() {
        // The strike flag comes from the synced entity data, while the chain-shot flag comes from
        // a plain field.
        return !chainShot && !((KiLaserEntity) (Object) this).m_20088_().m_135370_(STRIKE);
    }
}
