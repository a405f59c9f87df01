// Stand-in for the host mod's StatsData: a player's resources, status, techniques and stat values as set on it.
package com.dragonminez.common.stats;

import com.dragonminez.common.stats.character.Character;
import com.dragonminez.common.stats.character.Cooldowns;
import com.dragonminez.common.stats.character.Resources;
import com.dragonminez.common.stats.character.Skills;
import com.dragonminez.common.stats.character.Status;
import com.dragonminez.common.stats.techniques.Techniques;

/**
 * The parts are made once and handed out as the same objects, so edits through them stick.
 * Resources gets this instance, and the Ki cost modifier has no setter, so it stays 1.0.
 */
public class StatsData {
    private final Resources resources = new Resources(this);
    private final Status status = new Status();
    private final Techniques techniques = new Techniques();
    private final Cooldowns cooldowns = new Cooldowns();
    private final Skills skills = new Skills();
    private final Character character = new Character();
    private float maxEnergy = 1000.0F;
    private double kiDamage = 10.0;
    private double kiAttackDamageModifier = 1.0;
    private double kiAttackCostModifier = 1.0;

    public Resources getResources() {
        return resources;
    }

    public Status getStatus() {
        return status;
    }

    public Techniques getTechniques() {
        return techniques;
    }

    public Cooldowns getCooldowns() {
        return cooldowns;
    }

    public Skills getSkills() {
        return skills;
    }

    public Character getCharacter() {
        return character;
    }

    public float getMaxEnergy() {
        return maxEnergy;
    }

    public void setMaxEnergy(float maxEnergy) {
        this.maxEnergy = maxEnergy;
    }

    public double getKiDamage() {
        return kiDamage;
    }

    public void setKiDamage(double kiDamage) {
        this.kiDamage = kiDamage;
    }

    public double getKiAttackDamageModifier() {
        return kiAttackDamageModifier;
    }

    public void setKiAttackDamageModifier(double kiAttackDamageModifier) {
        this.kiAttackDamageModifier = kiAttackDamageModifier;
    }

    public double getKiAttackCostModifier() {
        return kiAttackCostModifier;
    }
}
