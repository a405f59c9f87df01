// Stand-in for the host mod's Status: a player's state flags and timers; only the stun effect flag is set here.
package com.dragonminez.common.stats.character;

public class Status {
    private boolean stunEffect;
    private boolean knockedDown;
    private boolean actionCharging;
    private boolean chargingKi;
    private boolean sharingKi;
    private int potaraPoseTimer;
    private int evasionLockTicks;

    // Only the stun effect flag is set here, so it alone stuns.
    public boolean isStunned() {
        return stunEffect;
    }

    public boolean isStunEffect() {
        return stunEffect;
    }

    public void setStunEffect(boolean stunEffect) {
        this.stunEffect = stunEffect;
    }

    public boolean isKnockedDown() {
        return knockedDown;
    }

    public boolean isActionCharging() {
        return actionCharging;
    }

    public boolean isChargingKi() {
        return chargingKi;
    }

    public boolean isSharingKi() {
        return sharingKi;
    }

    public int getPotaraPoseTimer() {
        return potaraPoseTimer;
    }

    public int getEvasionLockTicks() {
        return evasionLockTicks;
    }
}
