// Stand-in for Minecraft's Options: the key mappings and the hide-GUI flag the mod reads.
package net.minecraft.client;

public class Options {
    public KeyMapping f_92085_ = new KeyMapping("key.forward");
    public KeyMapping f_92087_ = new KeyMapping("key.back");
    public KeyMapping f_92095_ = new KeyMapping("key.attack");
    public boolean f_92062_;
}
