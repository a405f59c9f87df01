// Stand-in for Minecraft's ResourceManagerReloadListener: called when resources reload.
package net.minecraft.server.packs.resources;

public interface ResourceManagerReloadListener {
    void onResourceManagerReload(ResourceManager manager);
}
