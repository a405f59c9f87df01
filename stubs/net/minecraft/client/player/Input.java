// Stand-in for Minecraft's Input: the local player's movement impulses and key flags the mod reads and writes.
package net.minecraft.client.player;

public class Input {
    // Strafe impulse (left positive).
    public float f_108566_;
    // Forward impulse (forward positive).
    public float f_108567_;
    // Forward key held.
    public boolean f_108568_;
    // Back key held.
    public boolean f_108569_;
    // Left key held.
    public boolean f_108570_;
    // Right key held.
    public boolean f_108571_;
    // Jump key held.
    public boolean f_108572_;
}
