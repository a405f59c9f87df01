// Stand-in for the host mod's TechniqueChargeSyncS2C: an entity's technique charge percent and whether it is charging.
package com.dragonminez.common.network.S2C;

public class TechniqueChargeSyncS2C {
    public TechniqueChargeSyncS2C(int entityId, float chargePercent, boolean charging) {
    }
}
