// Stand-in for Minecraft's Registry: only a type, so registry keys (Registries) can name what they hold.
package net.minecraft.core;

public interface Registry<T> {
}
