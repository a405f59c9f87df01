// Stand-in for the host mod's character data: the resolved model scaling (x, y, z).
package com.dragonminez.common.stats.character;

public class Character {
    private Float[] resolvedModelScaling = {1.0F, 1.0F, 1.0F};

    public Float[] getResolvedModelScaling() {
        return resolvedModelScaling;
    }
}
