// Stand-in for the host mod's Status: a player's state flags and timers as set on it.
package com.dragonminez.common.stats.character;

public class Status {
    private boolean stunned;
    private boolean stunEffect;
    private boolean knockedDown;
    private boolean actionCharging;
    private boolean chargingKi;
    private boolean sharingKi;
    private int potaraPoseTimer;
    private int evasionLockTicks;

    // Stunned for any reason: the stun effect flag or another stun.
    public boolean isStunned() {
        return stunned || stunEffect;
    }

    public void setStunned(boolean stunned) {
        this.stunned = stunned;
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

    public void setKnockedDown(boolean knockedDown) {
        this.knockedDown = knockedDown;
    }

    public boolean isActionCharging() {
        return actionCharging;
    }

    public void setActionCharging(boolean actionCharging) {
        this.actionCharging = actionCharging;
    }

    public boolean isChargingKi() {
        return chargingKi;
    }

    public void setChargingKi(boolean chargingKi) {
        this.chargingKi = chargingKi;
    }

    public boolean isSharingKi() {
        return sharingKi;
    }

    public void setSharingKi(boolean sharingKi) {
        this.sharingKi = sharingKi;
    }

    public int getPotaraPoseTimer() {
        return potaraPoseTimer;
    }

    public void setPotaraPoseTimer(int potaraPoseTimer) {
        this.potaraPoseTimer = potaraPoseTimer;
    }

    public int getEvasionLockTicks() {
        return evasionLockTicks;
    }

    public void setEvasionLockTicks(int evasionLockTicks) {
        this.evasionLockTicks = evasionLockTicks;
    }
}
