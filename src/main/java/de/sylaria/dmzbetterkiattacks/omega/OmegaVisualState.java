package de.sylaria.dmzbetterkiattacks.omega;

public interface OmegaVisualState {
    float betterki$omegaVisualSize(float partialTick);
}
