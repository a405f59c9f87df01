/*
 * Getter/setter pairs for an integer manual phase, an integer window and a solo-push flag, plus
 * drain and sync hooks. updateHand does nothing unless an implementor overrides it.
 */
package de.sylaria.dmzbetterkiattacks.team;

public interface NativeManualState {
    int betterki$manualPhase();
    void betterki$manualPhase(int phase);
    int betterki$manualWindow();
    void betterki$manualWindow(int window);
    boolean betterki$soloPush();
    void betterki$soloPush(boolean push);
    void betterki$drainNative();
    void betterki$syncManualState();
    default void betterki$updateHand() {}
}
