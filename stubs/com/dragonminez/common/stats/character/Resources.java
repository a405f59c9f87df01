// Stand-in for the host mod's Resources: a player's current Ki energy as set on it.
package com.dragonminez.common.stats.character;

import com.dragonminez.common.stats.StatsData;

public class Resources {
    private final StatsData statsData;
    private float currentEnergy;

    public Resources(StatsData statsData) {
        this.statsData = statsData;
    }

    public float getCurrentEnergy() {
        return currentEnergy;
    }

    public void setCurrentEnergy(float currentEnergy) {
        this.currentEnergy = currentEnergy;
    }

    // Takes the amount away, never going below zero.
    public void removeEnergy(float amount) {
        currentEnergy = Math.max(0.0F, currentEnergy - amount);
    }
}
