/*
 * Phases of an Omega blast, stored by ordinal, so reordering constants changes what saved phases
 * mean.
 */
package de.sylaria.dmzbetterkiattacks.omega;

public enum OmegaState {
    CHARGING,
    THROWN_SMALL,
    EXPANDING,
    ACTIVE,
    ENDING,
    CLASH;

    public static float expandedSize(float base, float charge, float cap) {
        if (!Float.isFinite(base) || !Float.isFinite(charge) || !Float.isFinite(cap))
            throw new IllegalArgumentException("Non-finite Omega size");
        // Charge scales base by 1 to 2 times: 250% charge on a base of 5 gives 10.
        return Math.max(OmegaAttack.SMALL, Math.min(cap, base * Math.max(1f, Math.min(2f, charge / 100f))));
    }

    public static float growth(float from, float to, int age, int duration) {
        // Age is normalized into [0, 1], with duration floored at 1, then eased by smoothstep.
        float t = Math.max(0f, Math.min(1f, (float) age / Math.max(1, duration)));
        float smooth = t * t * (3f - 2f * t);
        return from + (to - from) * smooth;
    }
}
