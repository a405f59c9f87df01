// Stand-in for Minecraft's Attribute: an entity stat, known by identity.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
}
