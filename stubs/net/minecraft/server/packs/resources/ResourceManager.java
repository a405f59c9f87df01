// Stand-in for Minecraft's ResourceManager: handed to reload listeners, holds nothing.
package net.minecraft.server.packs.resources;

public interface ResourceManager {
}
