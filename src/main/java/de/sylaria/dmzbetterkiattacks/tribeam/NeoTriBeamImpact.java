/*
 * Applies a Tri-Beam blast's impact on the server once. It fixes a shot axis and an origin near
 * the contact point, then queues a directional carve volume. It damages the directly hit entity
 * plus living entities inside that volume's cross-section near the origin, and for the Neo variant
 * it drives survivors downward. It ends with a sound and m_146870_() on the blast.
 */
package de.sylaria.dmzbetterkiattacks.tribeam;

import com.dragonminez.common.init.entities.ki.KiBlastEntity;

import java.util.LinkedHashSet;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class NeoTriBeamImpact {
    private NeoTriBeamImpact() {}
    /**
     * Unlike LegacyNeoTriBeam.handles, this has no generation check, so it applies on both
     * generations.
     */
    public static boolean handles(KiBlastEntity attack) { return ("neo_kikoho".equals(attack.getTechniqueId()) || "kikoho".equals(attack.getTechniqueId())) && NeoTriBeamConfig.ENABLED.get(); }

    public static void hit(KiBlastEntity attack, BlockPos surface, Entity direct) {
        // The persistent flag makes a second hit on the same blast a no-op.
        if (attack.m_9236_().m_5776_() || !attack.isFiring() || attack.m_213877_() || attack.getPersistentData().m_128471_("BetterKiNeoImpact")) return;
        attack.getPersistentData().m_128379_("BetterKiNeoImpact", true);

        // The direction falls back from velocity, to the owner's m_20154_(), to +Z, and is
        // normalised below. The fallback applies when a squared length is under 1e-10.
        Vec3 v = attack.m_20184_(); if (v.m_82556_() < 1.0e-10 && attack.m_19749_() != null) v = attack.m_19749_().m_20154_();
        v = v.m_82556_() < 1.0e-10 ? new Vec3(0,0,1) : v.m_82541_();
        Vec3 c = attack.m_20182_().m_82520_(0, attack.m_20206_()*0.5, 0);
        Vec3 target = direct == null ? Vec3.m_82512_(surface) : direct.m_20182_();
        // project the contact point onto the shot axis, pulled back slightly toward the shooter
        Vec3 origin = c.m_82549_(v.m_82490_(target.m_82546_(c).m_82526_(v)-0.75));
        TriBeamVolume volume = TriBeamCarves.volume(attack, origin);
        TriBeamCarves.enqueue(attack, volume);
        boolean neo = "neo_kikoho".equals(attack.getTechniqueId());
        LinkedHashSet<Entity> hit = new LinkedHashSet<>(); if (direct != null) hit.add(direct);
        // The radius is clamped to at least 0.5, and the search box extends one block past it on
        // every side.
        double maxRadius = Math.max(0.5, volume.radius());
        for (LivingEntity living : attack.m_9236_().m_45976_(LivingEntity.class, new AABB(origin, origin).m_82400_(maxRadius+1))) {
            Vec3 rel = living.m_20182_().m_82520_(0, living.m_20206_()*0.5, 0).m_82546_(origin);
            // The entity's centre must lie within 1 + its width of the origin along the axis, and
            // inside the volume's cross-section.
            if (Math.abs(rel.m_82526_(v)) <= 1 + living.m_20205_() && volume.crossSection(rel)) hit.add(living);
        }
        for (Entity entity : hit) {
            if (!attack.shouldDamage(entity)) continue;
            // The configured multiplier applies only to the Neo variant. The plain variant keeps
            // its native damage.
            float damage = attack.getKiDamage() * (neo ? NeoTriBeamConfig.DAMAGE.get().floatValue() : 1);
            // Surviving targets of the Neo variant have their velocity replaced by a purely
            // downward one, and they are flagged so the change is applied.
            if (attack.applyDamageOrHeal(entity, damage)) { attack.onSuccessfulHit(entity); if (neo && entity.m_6084_()) { entity.m_20334_(0, -NeoTriBeamConfig.DOWNWARD_SPEED.get(), 0); entity.f_19812_ = true; if (entity instanceof LivingEntity l) l.f_19864_ = true; } }
        }
        attack.m_9236_().m_5594_(null, surface, SoundEvents.f_11913_, SoundSource.PLAYERS, 2, .7f);
        // Called last, after every read of the attack's position, data and damage is finished.
        attack.m_146870_();
    }
}
