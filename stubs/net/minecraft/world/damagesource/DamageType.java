// Stand-in for Minecraft's DamageType: a kind of damage with the tags it belongs to.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.tags.TagKey;

public class DamageType {
    private final Set<TagKey<DamageType>> tags;

    public DamageType(String msgId, Set<TagKey<DamageType>> tags) {
        this.tags = Set.copyOf(tags);
    }

    public boolean is(TagKey<DamageType> tag) {
        return tags.contains(tag);
    }
}
