// Stand-in for the host mod's KeyBinds: the key mapping the mod reads.
package com.dragonminez.client.util;

import net.minecraft.client.KeyMapping;

public final class KeyBinds {
    public static final KeyMapping INSTANT_TRANSMISSION = new KeyMapping("key.dragonminez.instant_transmission");

    private KeyBinds() {}
}
