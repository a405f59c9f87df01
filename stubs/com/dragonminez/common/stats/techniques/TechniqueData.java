// Stand-in for the host mod's TechniqueData: a learnable technique with its id, name and author.
package com.dragonminez.common.stats.techniques;

import net.minecraft.nbt.CompoundTag;

public class TechniqueData {
    private String id = "";
    private String name = "";
    private String author = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Id", id);
        tag.m_128359_("Name", name);
        tag.m_128359_("Author", author);
        return tag;
    }

    public void load(CompoundTag tag) {
        id = tag.m_128461_("Id");
        name = tag.m_128461_("Name");
        author = tag.m_128461_("Author");
    }
}
