/*
 * Keeps generated trainer sites intact by deciding, per block, whether it is an original block of
 * a dojo or camp piece. That decision cancels player breaking and strips protected positions from
 * explosions, while tagged trainers are shielded from ki and explosion damage. protects fills a
 * per-level, per-chunk cache of TrainerSitePiece lazily; chunk load and unload events drop entries
 * so they get rebuilt, and level unload and server stop drop whole levels. Operators can skip the
 * break check through a persistent flag set by a command.
 */
package de.sylaria.dmzbetterkiattacks.worldgen;

import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Runtime protection for generated trainer sites (dojo and training camp). */
@Mod.EventBusSubscriber(modid = "dmzbetterkiattacks")
public final class StructureProtection {
    /**
     * This is the key in the player's persistent data: the bypass command writes it and breaking
     * reads it.
     */
    private static final String BYPASS = "BetterKiStructureBreakBypass";
    /** Trainer-site pieces per level, keyed by chunk. */
    private static final Map<ServerLevel, Map<Long, List<TrainerSitePiece>>> CACHE =
            new IdentityHashMap<>();

    /**
     * Returns true only for a server level with protection enabled, a position passing m_46805_, a
     * state for which m_60795_ is false, and a matching site piece that reports the block as
     * original.
     */
    public static boolean protects(Level world, BlockPos pos) {
        if (!(world instanceof ServerLevel level) || !StructureProtectionConfig.ENABLED.get()
                || !level.m_46805_(pos)) return false;
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) return false;
        ChunkPos chunk = new ChunkPos(pos);
        // A chunk with no pieces caches an empty list, so the structure lookup runs once per chunk
        // until its entry is dropped; List.copyOf keeps cached lists immutable.
        List<TrainerSitePiece> pieces = CACHE.computeIfAbsent(level, l -> new HashMap<>())
                .computeIfAbsent(chunk.m_45588_(), key -> {
                    ArrayList<TrainerSitePiece> found = new ArrayList<>();
                    for (StructureStart start : level.m_215010_().m_220477_(chunk,
                            s -> s instanceof TrainerSiteStructure)) {
                        for (StructurePiece piece : start.m_73602_()) if (piece instanceof TrainerSitePiece site) found.add(site);
                    }
                    return List.copyOf(found);
                });
        for (TrainerSitePiece site : pieces) {
            // The dojo or camp flag is checked per piece, so turning one site type off leaves the
            // other protected.
            if ((site.dojoSite() ? StructureProtectionConfig.DOJO.get()
                    : StructureProtectionConfig.CAMP.get()) && site.originalBlock(pos, state)) return true;
        }
        return false;
    }
    public static boolean ki(Level level, BlockPos pos) {
        // Ki protection needs both the KI flag and a protected block.
        return StructureProtectionConfig.KI.get() && protects(level, pos);
    }

    @SubscribeEvent
    public static void breaking(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !StructureProtectionConfig.BREAK.get()) return;
        Player player = event.getPlayer();
        // The bypass applies only when adminBypass is on, the player passes m_20310_(2) and the
        // player's bypass flag is true.
        if (StructureProtectionConfig.ADMIN.get() && player.m_20310_(2)
                && player.getPersistentData().m_128471_(BYPASS)) return;
        if (protects(level, event.getPos())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void explosion(ExplosionEvent.Detonate event) {
        // The explosion's m_253049_ picks the flag. Only protected positions are removed from the
        // affected list, so other blocks in the same blast still break.
        boolean ki = event.getExplosion().m_253049_() instanceof AbstractKiProjectile;
        if (ki ? StructureProtectionConfig.KI.get() : StructureProtectionConfig.EXPLOSIONS.get())
            event.getAffectedBlocks().removeIf(pos -> protects(event.getLevel(), pos));
    }

    /** Protect local trainers without deleting or despawning persistent world state. */
    @SubscribeEvent
    public static void trainerHurt(LivingAttackEvent event) {
        if (event.getEntity().m_9236_().m_5776_()
                || !StructureProtectionConfig.ENABLED.get()) return;
        String site = event.getEntity().getPersistentData().m_128461_("BetterKiTrainerSite");
        // Only these two site values are protected, each behind its own flag.
        boolean protectedSite = site.equals("tien_dojo") && StructureProtectionConfig.DOJO.get()
                || site.equals("broly_training_camp") && StructureProtectionConfig.CAMP.get();
        if (!protectedSite) return;
        DamageSource source = event.getSource();
        // This binds as ki ? KI : (tag && EXPLOSIONS): ki-projectile damage follows KI alone.
        // Other damage is cancelled only when it carries DamageTypeTags.f_268415_ and EXPLOSIONS
        // is on.
        if (source.m_7640_() instanceof AbstractKiProjectile ? StructureProtectionConfig.KI.get()
                : source.m_269533_(DamageTypeTags.f_268415_) && StructureProtectionConfig.EXPLOSIONS.get())
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void chunk(ChunkEvent.Unload event) {
        // Dropping the chunk's entry makes the next protects call rescan it.
        if (event.getLevel() instanceof ServerLevel level) {
            Map<Long, List<TrainerSitePiece>> entries = CACHE.get(level);
            if (entries != null) entries.remove(event.getChunk().m_7697_().m_45588_());
        }
    }
    @SubscribeEvent
    public static void loaded(ChunkEvent.Load event) {
        // The entry is also dropped on load, so the next query rebuilds it from the loaded chunk.
        if (event.getLevel() instanceof ServerLevel level) {
            Map<Long, List<TrainerSitePiece>> entries = CACHE.get(level);
            if (entries != null) entries.remove(event.getChunk().m_7697_().m_45588_());
        }
    }
    /**
     * CACHE is keyed by identity, so each ServerLevel instance owns one entry, removed with it.
     */
    @SubscribeEvent public static void unload(LevelEvent.Unload event) { CACHE.remove(event.getLevel()); }
    @SubscribeEvent public static void stopped(ServerStoppedEvent event) { CACHE.clear(); }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        // Registers /betterkiattacks structureprotection bypass <enabled> for sources with
        // permission level 2.
        event.getDispatcher().register(Commands.m_82127_("betterkiattacks")
                .then(Commands.m_82127_("structureprotection")
                        .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("bypass").then(Commands.m_82129_("enabled",
                        BoolArgumentType.bool()).executes(context -> {
            // With adminBypass off the command fails, matching breaking, which ignores the flag in
            // that case.
            if (!StructureProtectionConfig.ADMIN.get())
                throw new SimpleCommandExceptionType(Component.m_237113_(
                        "Structure protection admin bypass is disabled in server config.")).create();
            ServerPlayer player = context.getSource().m_81375_();
            boolean enabled = BoolArgumentType.getBool(context, "enabled");
            player.getPersistentData().m_128379_(BYPASS, enabled);
            context.getSource().m_288197_(() -> Component.m_237113_(
                    "Trainer structure block-breaking bypass: " + enabled), false);
            return 1;
        })))));
    }
}
