// Stand-in for Minecraft's Blocks: the vanilla blocks this mod names, registered under ids made from their field names.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class Blocks {
    public static final Block f_50016_ = register("f_50016_");
    public static final Block f_50005_ = register("f_50005_");
    public static final Block f_50069_ = register("f_50069_");
    public static final Block f_50075_ = register("f_50075_");
    public static final Block f_50132_ = register("f_50132_");
    public static final Block f_50143_ = register("f_50143_");
    public static final Block f_50147_ = register("f_50147_");
    public static final Block f_50215_ = register("f_50215_");
    public static final Block f_50222_ = register("f_50222_");
    public static final Block f_50334_ = register("f_50334_");
    public static final Block f_50335_ = register("f_50335_");
    public static final Block f_50386_ = register("f_50386_");
    public static final Block f_50403_ = register("f_50403_");
    public static final Block f_50470_ = register("f_50470_");
    public static final Block f_50546_ = register("f_50546_");
    public static final Block f_50652_ = register("f_50652_");
    public static final Block f_50681_ = register("f_50681_");
    public static final Block f_50683_ = register("f_50683_");
    public static final Block f_50730_ = register("f_50730_");
    public static final Block f_50741_ = register("f_50741_");

    private static Block register(String name) {
        // Each block is a plain Block with one default state and no properties, unlike the vanilla
        // block classes.
        Block block = new Block();
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", name), block);
        return block;
    }
}
