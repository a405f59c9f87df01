/*
 * Adds the Omega Blaster ki technique to the DragonMineZ data. register builds the technique
 * template and stores it in PredefinedTechniques.REGISTRY. On legacy generations, ensureOffering
 * writes the technique's cost and trainer offering into the skills config. The grant command
 * copies the template into a player's unlocked techniques, and it throws if register has not run
 * first. When an Omega blast that is not yet firing joins the level, control passes to
 * OmegaAttack.tick.
 */
package de.sylaria.dmzbetterkiattacks.omega;

import com.dragonminez.common.config.ConfigManager;
import com.dragonminez.common.config.SkillsConfig;
import com.dragonminez.common.init.entities.ki.KiBlastEntity;
import com.dragonminez.common.network.NetworkHandler;
import com.dragonminez.common.network.S2C.ProgressionSyncS2C;
import com.dragonminez.common.network.S2C.StatsSyncS2C;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.StatsProvider;
import com.dragonminez.common.stats.techniques.KiAttackData;
import com.dragonminez.common.stats.techniques.PredefinedTechniques;
import com.google.gson.Gson;

import de.sylaria.dmzbetterkiattacks.mixin.DmzGeneration;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "dmzbetterkiattacks")
public final class OmegaTechnique {
    private OmegaTechnique() {
    }

    @SubscribeEvent
    public static void serverStarted(ServerStartedEvent e) {
        // Only the legacy generation gets these config entries. On the modern generation nothing
        // is written here.
        if (!DmzGeneration.modern()) ensureOffering();
    }

    /**
     * Each of the three steps writes only when the config differs, and the result is true if any
     * step changed something. A second call on an unchanged config therefore returns false.
     */
    public static boolean ensureOffering() {
        var skills = ConfigManager.getSkillsConfig();
        boolean changed = false;
        if (!skills.getKiSkills().contains("betterki_omega_blaster")) {
            skills.getKiSkills().add("betterki_omega_blaster");
            changed = true;
        }

        var cost = new SkillsConfig.SkillCosts(List.of(OmegaConfig.TRAINER_PRICE.get()), List.of("ALL"));
        var gson = new Gson();
        // Compares JSON trees instead of the objects, so a stored cost counts as equal when its
        // serialized fields match. A missing entry serializes to a JSON null and gets replaced.
        // The cost is the configured trainer price, open to all races.
        if (!gson.toJsonTree(cost).equals(gson.toJsonTree(skills.getSkills().get("betterki_omega_blaster")))) {
            skills.getSkills().put("betterki_omega_blaster", cost);
            changed = true;
        }

        // Copies into a new ArrayList because the List.of() fallback cannot be modified. The copy
        // is put back only when the technique was missing from it.
        var offerings = new ArrayList<String>(skills.getSkillOfferings().getOrDefault("betterki_broly", List.of()));
        if (!offerings.contains("betterki_omega_blaster")) {
            offerings.add("betterki_omega_blaster");
            skills.getSkillOfferings().put("betterki_broly", offerings);
            changed = true;
        }
        return changed;
    }

    @SubscribeEvent
    public static void joined(EntityJoinLevelEvent e) {
        // Only Omega blasts that have not begun firing are handed to OmegaAttack.tick, once, when
        // they enter the level.
        if (!e.getLevel().m_5776_() && e.getEntity() instanceof KiBlastEntity blast && OmegaAttack.is(blast) && !blast.isFiring()) {
            OmegaAttack.tick(blast);
        }
    }

    /**
     * Builds the shared template. calculateDerivedValues runs last so it sees every field set
     * above. Calling register again replaces the registry entry under the same id.
     */
    public static void register() {
        var technique = new KiAttackData();
        technique.setId("betterki_omega_blaster"); technique.setName("Omega Blaster"); technique.setAuthor("Broly"); technique.setKiType(KiAttackData.KiType.GIANT_BALL);
        technique.setUtility(KiAttackData.Utility.DAMAGE); technique.setDamageMultiplier(3); technique.setSize(8); technique.setSpeed(.25F); technique.setCastTime(100); technique.setCooldown(15);
        technique.setColorInterior(0x87FF31); technique.setColorExterior(0x26C600); technique.setColorOutline(0xD2FF98); technique.getAllowedRaces().add("ALL"); technique.setAnimation("ki.betterki_omega"); technique.calculateDerivedValues();
        PredefinedTechniques.REGISTRY.put("betterki_omega_blaster", technique);
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent e) {
        e.getDispatcher().register(Commands.m_82127_("betterkiattacks").then(Commands.m_82127_("omega").requires(s -> s.m_6761_(2)).then(Commands.m_82127_("grant").executes(c -> {
            ServerPlayer p = c.getSource().m_81375_();
            // Throws IllegalStateException when the player has no stats capability, which makes
            // the command fail.
            StatsData data = StatsProvider.get(StatsCapability.INSTANCE, p).orElseThrow(IllegalStateException::new);
            // A player who already has the technique only gets the skill level set to 1. The
            // command then returns 0 and sends no sync packets or message.
            if (data.getTechniques().getUnlockedTechniques().containsKey("betterki_omega_blaster")) {
                data.getSkills().setSkillLevel("betterki_omega_blaster", 1);
                return 0;
            }
            KiAttackData original = PredefinedTechniques.REGISTRY.get("betterki_omega_blaster");
            if (original == null) throw new IllegalStateException("Omega technique not registered");
            KiAttackData copy = new KiAttackData();
            // Stores a new KiAttackData loaded from the template's saved form rather than the
            // registry object itself. The player's entry and the template are therefore separate
            // instances.
            copy.load(original.save());
            data.getTechniques().getUnlockedTechniques().put("betterki_omega_blaster", copy);
            data.getSkills().setSkillLevel("betterki_omega_blaster", 1);
            // Both sync packets go out after the change so the client receives the new technique
            // and skill level.
            NetworkHandler.sendToPlayer(new StatsSyncS2C(p), p);
            NetworkHandler.sendToPlayer(new ProgressionSyncS2C(p), p);
            c.getSource().m_288197_(() -> Component.m_237113_("Omega Blaster unlocked."), false);
            return 1;
        }))));
    }
}
