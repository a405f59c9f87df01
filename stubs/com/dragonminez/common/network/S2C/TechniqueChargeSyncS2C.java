// Stand-in for the host mod's TechniqueChargeSyncS2C: an entity's technique charge percent and whether it is charging.
package com.dragonminez.common.network.S2C;

public class TechniqueChargeSyncS2C {
    public final int entityId;
    public final float chargePercent;
    public final boolean charging;

    public TechniqueChargeSyncS2C(int entityId, float chargePercent, boolean charging) {
        this.entityId = entityId;
        this.chargePercent = chargePercent;
        this.charging = charging;
    }
}
