/*
 * Marks every KiLaserEntity as an ordinary laser for the cooperative laser checks by answering the
 * interface method with a constant true.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import com.dragonminez.common.init.entities.ki.KiLaserEntity;

import de.sylaria.dmzbetterkiattacks.team.CooperativeLaserState;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(KiLaserEntity.class)
public abstract class LegacyLaserKindMixin implements CooperativeLaserState {
    @Override
    public boolean betterki$ordinaryLaser() { return true; }
}
