// Stand-in for the host mod's KiAttackData: a Ki attack technique's settings as set on it, saved to and loaded from NBT.
package com.dragonminez.common.stats.techniques;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.dragonminez.common.stats.StatsData;

import net.minecraft.nbt.CompoundTag;

public class KiAttackData extends TechniqueData {
    public enum KiType { SMALL_BALL, MEDIUM_BALL, GIANT_BALL, BARRAGE, WAVE, BEAM, SHIELD, EXPLOSION, DISK, AREA, LASER }

    public enum Utility { DAMAGE, HEAL }

    public enum SecondaryEffectType { NONE }

    private KiType kiType = KiType.SMALL_BALL;
    private Utility utility = Utility.DAMAGE;
    private SecondaryEffectType secondaryEffectType = SecondaryEffectType.NONE;
    private float damageMultiplier = 1.0F;
    private float size = 1.0F;
    private float speed = 1.0F;
    private int castTime;
    private int cooldown;
    private int armorPenetration;
    private int colorInterior;
    private int colorExterior;
    private int colorOutline;
    private String animation = "";
    private double kiCost;
    private boolean requiresFullCharge;
    private final List<String> allowedRaces = new ArrayList<>();

    public KiType getKiType() {
        return kiType;
    }

    public void setKiType(KiType kiType) {
        this.kiType = kiType;
    }

    public void setUtility(Utility utility) {
        this.utility = utility;
    }

    public Utility getEffectiveUtility() {
        return utility;
    }

    public SecondaryEffectType getSecondaryEffectType() {
        return secondaryEffectType;
    }

    public void setDamageMultiplier(float damageMultiplier) {
        this.damageMultiplier = damageMultiplier;
    }

    public float getConfiguredDamageMultiplier() {
        return damageMultiplier;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setCastTime(int castTime) {
        this.castTime = castTime;
    }

    // A technique without cast time fires at once.
    public boolean isInstantCast() {
        return castTime <= 0;
    }

    public void setCooldown(int cooldown) {
        this.cooldown = cooldown;
    }

    public void setArmorPenetration(int armorPenetration) {
        this.armorPenetration = armorPenetration;
    }

    public void setColorInterior(int colorInterior) {
        this.colorInterior = colorInterior;
    }

    public void setColorExterior(int colorExterior) {
        this.colorExterior = colorExterior;
    }

    public void setColorOutline(int colorOutline) {
        this.colorOutline = colorOutline;
    }

    public List<String> getAllowedRaces() {
        return allowedRaces;
    }

    public void setAnimation(String animation) {
        this.animation = animation;
    }

    // The stand-in derives nothing; every value stays as it was set.
    public void calculateDerivedValues() {
    }

    public void setKiCost(double kiCost) {
        this.kiCost = kiCost;
    }

    // The Ki cost before the stats' cost modifier and the charge multiplier.
    public double getCalculatedCost(StatsData stats) {
        return kiCost;
    }

    // Cost scale for a charge percent: 100 % costs the base cost once.
    public static double costMultiplier(float chargePercent) {
        return Math.max(0.0F, chargePercent) / 100.0;
    }

    public boolean requiresFullCharge() {
        return requiresFullCharge;
    }

    @Override
    public CompoundTag save() {
        CompoundTag tag = super.save();
        tag.m_128359_("KiType", kiType.name());
        tag.m_128359_("Utility", utility.name());
        tag.m_128359_("SecondaryEffect", secondaryEffectType.name());
        tag.m_128350_("DamageMultiplier", damageMultiplier);
        tag.m_128350_("Size", size);
        tag.m_128350_("Speed", speed);
        tag.m_128405_("CastTime", castTime);
        tag.m_128405_("Cooldown", cooldown);
        tag.m_128405_("ArmorPenetration", armorPenetration);
        tag.m_128405_("ColorInterior", colorInterior);
        tag.m_128405_("ColorExterior", colorExterior);
        tag.m_128405_("ColorOutline", colorOutline);
        tag.m_128359_("Animation", animation);
        tag.m_128359_("KiCost", Double.toString(kiCost));
        tag.m_128379_("RequiresFullCharge", requiresFullCharge);
        tag.m_128359_("AllowedRaces", String.join(",", allowedRaces));
        return tag;
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        kiType = KiType.valueOf(tag.m_128461_("KiType"));
        utility = Utility.valueOf(tag.m_128461_("Utility"));
        secondaryEffectType = SecondaryEffectType.valueOf(tag.m_128461_("SecondaryEffect"));
        damageMultiplier = tag.m_128457_("DamageMultiplier");
        size = tag.m_128457_("Size");
        speed = tag.m_128457_("Speed");
        castTime = tag.m_128451_("CastTime");
        cooldown = tag.m_128451_("Cooldown");
        armorPenetration = tag.m_128451_("ArmorPenetration");
        colorInterior = tag.m_128451_("ColorInterior");
        colorExterior = tag.m_128451_("ColorExterior");
        colorOutline = tag.m_128451_("ColorOutline");
        animation = tag.m_128461_("Animation");
        kiCost = Double.parseDouble(tag.m_128461_("KiCost"));
        requiresFullCharge = tag.m_128471_("RequiresFullCharge");
        allowedRaces.clear();
        String races = tag.m_128461_("AllowedRaces");
        if (!races.isEmpty()) allowedRaces.addAll(Arrays.asList(races.split(",")));
    }
}
