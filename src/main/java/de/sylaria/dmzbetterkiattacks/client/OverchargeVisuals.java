/*
 * Keeps one effect cell per owner from incoming overcharge states and drives short-lived bursts,
 * impact sounds and fog darkening from them on each client tick. receive creates, updates or marks
 * cells as ending. tick fades each cell in or out, removes cells once they have fully faded, and
 * emits bursts and sounds on each state's own cadence. The strongest storm contribution is eased
 * into the shared storm value, which fog then reads. fullHud reports whether the local player's
 * own cell and charge meet its thresholds. Cells, tick counter, storm and the remembered world are
 * static and shared by all handlers.
 */
package de.sylaria.dmzbetterkiattacks.client;

import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.StatsProvider;

import de.sylaria.dmzbetterkiattacks.EffectPreferences;
import de.sylaria.dmzbetterkiattacks.OutputNetwork;
import de.sylaria.dmzbetterkiattacks.OverchargeEffects;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Client-side overcharge effects, kept in one cell per owner. Bursts and impact sounds play near the camera within
 * the user's density budget, and storm cells darken the overworld fog.
 */
@Mod.EventBusSubscriber(modid = "dmzbetterkiattacks", value = Dist.CLIENT)
public final class OverchargeVisuals {
    /**
     * Per-owner record: seen is the tick of the last update, fade runs from 0 to 1, and ending
     * makes fade fall until the cell is removed.
     */
    private static final class Cell {
        OverchargeEffects.State state;
        int seen;
        float fade;
        boolean ending;

        Cell(OverchargeEffects.State seed) {
            this.state = seed;
            this.seen = ticks;
        }
    }

    /**
     * Insertion order decides which cell draws first and so which cells get the shared burst
     * budget.
     */
    private static final Map<UUID, Cell> CELLS = new LinkedHashMap<>();
    private static int ticks;
    /**
     * Shared across all cells, so at most one impact sound starts in any 16-tick window, whichever
     * cell gets there first.
     */
    private static int soundAfter;
    /**
     * Holds the f_91073_ object last seen; an identity mismatch means cells belong to another
     * world and are dropped.
     */
    private static Object world;
    /**
     * Eased value fed to fog, moved 8% of the way toward the tick's target each tick.
     */
    private static float storm;

    public static void receive(OverchargeEffects.State state) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            return;
        }
        // A world switch clears cells before the new state is stored, so states from different
        // worlds never mix.
        if (world != minecraft.f_91073_) {
            CELLS.clear();
            world = minecraft.f_91073_;
            storm = 0.0f;
        }
        // A state with no flags only asks an existing cell to fade out; it never creates a cell.
        if (state.flags() == 0) {
            Cell cell = CELLS.get(state.owner());
            if (cell != null) {
                cell.ending = true;
            }
            return;
        }
        // At most 16 cells: new owners are ignored once full, while owners already tracked keep
        // updating.
        if (!CELLS.containsKey(state.owner()) && CELLS.size() >= 16) {
            return;
        }
        Cell cell = CELLS.computeIfAbsent(state.owner(), owner -> new Cell(state));
        // Overwrites the seed state for existing cells and revives a fading cell, because ending
        // is cleared.
        cell.state = state;
        cell.seen = ticks;
        cell.ending = false;
    }

    /**
     * True only when effects are enabled, the local player's cell is live with bit 2 set, and both
     * the technique charge and clientSelected are at least 200.
     */
    public static boolean fullHud() {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || !EffectPreferences.ENABLED.get()) {
            return false;
        }
        Cell cell = CELLS.get(minecraft.f_91074_.m_20148_());
        if (cell == null || cell.ending || (cell.state.flags() & 2) == 0) {
            return false;
        }
        StatsData data = StatsProvider.get(StatsCapability.INSTANCE, minecraft.f_91074_).orElse(null);
        return data != null
                && (data.getTechniques().isTechniqueCharging() || data.getTechniques().isTechniqueChargeActive())
                && data.getTechniques().getTechniqueChargePercent() >= 200
                && OutputNetwork.clientSelected >= 200;
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        CELLS.clear();
        world = null;
        storm = 0.0f;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        ticks++;
        // A null or different world clears all cells and storm, and that tick does nothing else.
        if (minecraft.f_91073_ == null || world != minecraft.f_91073_) {
            CELLS.clear();
            world = minecraft.f_91073_;
            storm = 0.0f;
            return;
        }
        if (minecraft.f_91074_ == null || minecraft.m_91104_()) {
            return;
        }
        // Density scales how many bursts fit in one tick; density 0.5 gives 4, so a first cell
        // takes 3 and a second gets 1.
        int meshBudget = (int) (8 * EffectPreferences.DENSITY.get());
        float targetStorm = 0.0f;
        RandomSource random = minecraft.f_91073_.f_46441_;
        Vec3 cameraPos = minecraft.f_91063_.m_109153_().m_90583_();
        Iterator<Cell> iterator = CELLS.values().iterator();
        while (iterator.hasNext()) {
            Cell cell = iterator.next();
            OverchargeEffects.State state = cell.state;
            // A cell with no update for more than 65 ticks starts fading on its own.
            if (ticks - cell.seen > 65) {
                cell.ending = true;
            }
            // The local player's own cell also ends as soon as it dies or its charge falls below
            // 200 or stops.
            if (state.owner().equals(minecraft.f_91074_.m_20148_())) {
                StatsData data = StatsProvider.get(StatsCapability.INSTANCE, minecraft.f_91074_).orElse(null);
                if (data == null
                        || !minecraft.f_91074_.m_6084_()
                        || data.getTechniques().getTechniqueChargePercent() < 200
                        || (!data.getTechniques().isTechniqueCharging() && !data.getTechniques().isTechniqueChargeActive())) {
                    cell.ending = true;
                }
            }
            // Fade rises 0.05 per tick (20 ticks to full) and falls 0.10 per tick, so a full cell
            // is removed 10 ticks after it starts ending.
            cell.fade = Math.max(0.0f, Math.min(1.0f, cell.fade + (cell.ending ? -0.10f : 0.05f)));
            if (cell.ending && cell.fade == 0.0f) {
                iterator.remove();
                continue;
            }
            // With effects disabled cells still fade and expire, but nothing is emitted.
            if (!EffectPreferences.ENABLED.get()) {
                continue;
            }
            Player owner = minecraft.f_91073_.m_46003_(state.owner());
            Vec3 pos = owner == null ? state.position() : owner.m_20182_();
            double distance = pos.m_82554_(cameraPos);
            // Strength drops linearly to zero at the state's radius; radius 32 at distance 16 with
            // full fade gives 0.5.
            float local = (float) Math.max(0.0, 1.0 - distance / state.radius()) * cell.fade;
            if (local <= 0.0f) {
                continue;
            }
            int flags = state.flags();
            // Storm bit 0x10 counts only in the Level.f_46428_ dimension, and the strongest cell
            // wins.
            if ((flags & 0x10) != 0 && minecraft.f_91073_.m_46472_() == Level.f_46428_) {
                targetStorm = Math.max(targetStorm, local);
            }
            // Ending cells still feed the storm while they fade, but emit no new bursts or sounds.
            if (cell.ending) {
                continue;
            }
            boolean reducedFlashes = EffectPreferences.REDUCED_FLASHES.get();
            // Reduced flashes double every cadence: pulseTicks 10 fires every 20 ticks, and values
            // under 6 are raised to 6 first.
            int dilation = reducedFlashes ? 2 : 1;
            int period = Math.max(6, state.pulseTicks());
            int bolt = Math.max(6, state.lightningTicks());
            boolean localPulse = ticks % (period * dilation) == 0;
            boolean localBolt = ticks % (bolt * dilation) == 0;
            // Pulse and lightning bits only take part on their own cadence ticks.
            int allowed = (localPulse ? flags & 8 : 0) | (localBolt ? flags & 0x24 : 0);
            // Bursts need a cadence bit, a camera within 64 blocks and leftover budget; each
            // spawns in a 1.8-block ring around the owner.
            if (allowed != 0 && distance < 64.0 && meshBudget > 0) {
                int count = Math.min(meshBudget, reducedFlashes ? 1 : 3);
                for (int i = 0; i < count; i++) {
                    double theta = random.m_188500_() * Math.PI * 2.0;
                    Vec3 target = pos.m_82520_(Math.cos(theta) * 1.8, 0.5 + random.m_188500_() * 2.5, Math.sin(theta) * 1.8);
                    EnergyBurstMeshes.emit(target, reducedFlashes ? 1.2f : 3.5f, 0x65DDFF, random.m_188505_(), allowed);
                }
                meshBudget -= count;
            }
            // The sound uses the pulse cadence and bit 0x40, with volume scaled by local strength.
            if (localPulse && (flags & 0x40) != 0 && ticks >= soundAfter) {
                SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("dragonminez", "ki_explosion_impact"));
                if (sound != null) {
                    minecraft.f_91073_.m_7785_(pos.f_82479_, pos.f_82480_ + 1.0, pos.f_82481_, sound, SoundSource.PLAYERS,
                            (float) (EffectPreferences.VOLUME.get() * local * 0.65), 0.85f + random.m_188501_() * 0.2f, false);
                }
                soundAfter = ticks + 16;
            }
        }
        storm += (targetStorm - storm) * 0.08f;
    }

    @SubscribeEvent
    public static void fog(ViewportEvent.ComputeFogColor event) {
        if (!EffectPreferences.ENABLED.get()) {
            return;
        }
        // Full storm multiplies each fog channel by 0.78; zero storm leaves the fog unchanged.
        float darkening = 1.0f - storm * 0.22f;
        event.setRed(event.getRed() * darkening);
        event.setGreen(event.getGreen() * darkening);
        event.setBlue(event.getBlue() * darkening);
    }
}
