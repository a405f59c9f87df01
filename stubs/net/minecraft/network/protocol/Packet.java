// Stand-in for Minecraft's Packet: only a type, for what the server sends (the mod never names it in code;
// the world-level stand-ins pass packets as Packet<?>).
package net.minecraft.network.protocol;

public interface Packet<T> {
}
