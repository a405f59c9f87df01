// Stand-in for Minecraft's NBT Tag: any NBT value, only the members this mod calls.
package net.minecraft.nbt;

public interface Tag {
    Tag m_6426_();
}
