// Stand-in for the host mod's Techniques: a player's unlocked techniques, equipped slots, selection and charge state as set on it.
package com.dragonminez.common.stats.techniques;

import java.util.LinkedHashMap;
import java.util.Map;

public class Techniques {
    private final Map<String, TechniqueData> unlockedTechniques = new LinkedHashMap<>();
    private final String[] equippedSlots = new String[8];
    private String selectedTechniqueId;
    private String chargingTechniqueId;
    private float techniqueChargePercent;
    private boolean techniqueCharging;
    private boolean techniqueChargeActive;

    public Map<String, TechniqueData> getUnlockedTechniques() {
        return unlockedTechniques;
    }

    public String[] getEquippedSlots() {
        return equippedSlots;
    }

    public TechniqueData getSelectedTechnique() {
        return selectedTechniqueId == null ? null : unlockedTechniques.get(selectedTechniqueId);
    }

    public void setSelectedTechniqueId(String selectedTechniqueId) {
        this.selectedTechniqueId = selectedTechniqueId;
    }

    public String getChargingTechniqueId() {
        return chargingTechniqueId;
    }

    public void setChargingTechniqueId(String chargingTechniqueId) {
        this.chargingTechniqueId = chargingTechniqueId;
    }

    public float getTechniqueChargePercent() {
        return techniqueChargePercent;
    }

    public void setTechniqueChargePercent(float techniqueChargePercent) {
        this.techniqueChargePercent = techniqueChargePercent;
    }

    public boolean isTechniqueCharging() {
        return techniqueCharging;
    }

    public void setTechniqueCharging(boolean techniqueCharging) {
        this.techniqueCharging = techniqueCharging;
    }

    public boolean isTechniqueChargeActive() {
        return techniqueChargeActive;
    }

    // Ends the running charge: nothing charges and the percent is back to zero.
    public void clearTechniqueCharge() {
        chargingTechniqueId = null;
        techniqueChargePercent = 0.0F;
        techniqueCharging = false;
        techniqueChargeActive = false;
    }
}
