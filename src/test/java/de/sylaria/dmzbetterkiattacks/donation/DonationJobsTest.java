/*
 * Tests Full Ki Donation from end to end on a test host. The radial node and FullKiDonation.select
 * toggle a donation flag on the selected small damage ball, and joining the level holds a flagged
 * ball. FullKiDonation.pay moves the caster's whole Ki into the ball once it fires, and
 * FullKiDonation.hit hands that Ki to a party member. The player tick, death and strength then act
 * on the receiver's overflow above normal max. The Ball and Overflow classes carry the flag and
 * the overflow energy the mixins add, and overflow swaps them into a player's StatsData by
 * reflection. Host players, the NetworkHandler delivery log and DonationConfig values are shared,
 * so config changes are undone in finally blocks.
 */
package de.sylaria.dmzbetterkiattacks.donation;

import com.dragonminez.common.combat.logic.player.TargetHelper;
import com.dragonminez.common.init.entities.ki.KiBlastEntity;
import com.dragonminez.common.network.NetworkHandler;
import com.dragonminez.common.network.S2C.ProgressionSyncS2C;
import com.dragonminez.common.network.S2C.StatsSyncS2C;
import com.dragonminez.common.stats.StatsData;
import com.dragonminez.common.stats.character.Resources;
import com.dragonminez.common.stats.techniques.KiAttackData;
import de.sylaria.dmzbetterkiattacks.client.DonationNode;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.Test;
import runner.Host;
import runner.HostRunner;

import java.lang.reflect.Field;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.*;

/** Full Ki donation from the radial toggle to the overflow upkeep. */
class DonationJobsTest {
    /** KiAttackData with the flag DonationTechniqueMixin adds: it counts only on a small damage ball. */
    static final class Ball extends KiAttackData implements DonationTechnique {
        /**
         * Raw flag; it can be true while betterki$donation() is false, for example after a test
         * writes it directly or the ball's type or utility changes.
         */
        boolean flag;
        Ball(String id) { setId(id); }
        public boolean betterki$donation() { return flag && getKiType() == KiType.SMALL_BALL && getEffectiveUtility() == Utility.DAMAGE; }
        /**
         * Writes the raw flag; the node and select tests see their toggles here.
         */
        public void betterki$donation(boolean value) { flag = value; }
    }

    /** Resources with the overflow that OverflowResourcesMixin adds (receive, clear, the wrapped setter). */
    static final class Overflow extends Resources implements OverflowEnergy {
        final StatsData stats;
        /**
         * True while energy above normal max counts as overflow. The tick, strength and clear
         * logic act only while it is set.
         */
        boolean eligible;
        Overflow(StatsData stats) { super(stats); this.stats = stats; }
        public boolean betterki$overflowEligible() { return eligible; }
        /**
         * Returns 0 without changing energy when donation is off. Otherwise it writes
         * OverflowMath.receive's result through super, bypassing the override, and returns the
         * gain. Eligibility is recomputed only when energy actually rose. In the hit test, 900 of
         * 1000 plus 1500 becomes 2000, so it returns 1100 and becomes eligible.
         */
        public float betterki$receive(float amount) {
            if (!DonationConfig.ENABLED.get()) return 0;
            float before = getCurrentEnergy();
            super.setCurrentEnergy(OverflowMath.receive(before, amount, stats.getMaxEnergy(), DonationConfig.CAP.get()));
            if (getCurrentEnergy() > before) eligible = getCurrentEnergy() > stats.getMaxEnergy();
            return getCurrentEnergy() - before;
        }
        public void betterki$clearOverflow() {
            // Trims only while eligible, down to normal max, and always ends not eligible.
            if (eligible) super.setCurrentEnergy(Math.min(getCurrentEnergy(), stats.getMaxEnergy()));
            eligible = false;
        }
        /**
         * Keeps overflow from being raised by ordinary writes. Once eligible, a non-finite value
         * is ignored. A disabled config clears the overflow first, then applies the value. When
         * energy is not above max, or the new value is 1 or less, eligibility ends and the value
         * applies as is. Otherwise the write can only lower energy, and eligibility ends once it
         * reaches max. Example with max 1000 and current 1500: writing 1800 keeps 1500, writing
         * 1200 gives 1200, and writing 0.5 sets 0.5 and ends eligibility.
         */
        @Override public void setCurrentEnergy(float energy) {
            if (!eligible) { super.setCurrentEnergy(energy); return; }
            if (!Float.isFinite(energy)) return;
            if (!DonationConfig.ENABLED.get()) { betterki$clearOverflow(); super.setCurrentEnergy(energy); return; }
            if (!(getCurrentEnergy() > stats.getMaxEnergy() && energy > 1.0F)) { eligible = false; super.setCurrentEnergy(energy); return; }
            super.setCurrentEnergy(Math.min(getCurrentEnergy(), Math.max(0.0F, energy)));
            if (getCurrentEnergy() <= stats.getMaxEnergy()) eligible = false;
        }
    }

    /**
     * A random eight-character suffix gives every test its own player.
     */
    static ServerPlayer player() { return Host.join("donor-" + UUID.randomUUID().toString().substring(0, 8), 0); }

    /**
     * Registers the ball under the id and makes it the selected technique, which is where pay and
     * select read it. A later call with another id takes over the selection.
     */
    static Ball ball(ServerPlayer player, String id, boolean on) {
        Ball ball = new Ball(id);
        ball.flag = on;
        StatsData stats = FullKiDonation.stats(player);
        stats.getTechniques().getUnlockedTechniques().put(id, ball);
        stats.getTechniques().setSelectedTechniqueId(id);
        return ball;
    }

    /** Gives the player's stats the overflow-capable resources the mixin would give them. */
    static Overflow overflow(ServerPlayer player, float max, float current) throws Exception {
        StatsData stats = FullKiDonation.stats(player);
        Overflow resources = new Overflow(stats);
        Field field = StatsData.class.getDeclaredField("resources");
        field.setAccessible(true);
        field.set(stats, resources);
        stats.setMaxEnergy(max);
        resources.setCurrentEnergy(current);
        return resources;
    }

    /**
     * Starts with damage 40, firing and moving along +x, so the tests can see what the join
     * handling changes.
     */
    static KiBlastEntity blast(ServerPlayer owner, String technique) {
        KiBlastEntity blast = new KiBlastEntity(owner.m_284548_(), owner);
        blast.setTechniqueId(technique);
        blast.setFiring(true);
        blast.setKiDamage(40);
        blast.m_20256_(new Vec3(1, 0, 0));
        return blast;
    }

    /** A joined, fired and paid donation ball carrying the owner's whole Ki. */
    static KiBlastEntity paid(ServerPlayer owner, float ki) {
        ball(owner, "gift", true);
        FullKiDonation.stats(owner).getResources().setCurrentEnergy(ki);
        KiBlastEntity blast = blast(owner, "gift");
        owner.m_284548_().m_7967_(blast);
        blast.setFiring(true);
        FullKiDonation.pay(owner, (KiAttackData) FullKiDonation.stats(owner).getTechniques().getSelectedTechnique());
        return blast;
    }

    /**
     * Matches any delivery of the type to that entity. The log accumulates, so tests clear it
     * before the step they check.
     */
    static boolean sentTo(Class<?> type, Entity target) {
        return NetworkHandler.deliveries().stream().anyMatch(d -> type.isInstance(d.message()) && d.target() == target);
    }

    @Test
    void radialNodeToggleTravelsOnTheDonationChannelToTheSelectedBall() {
        ServerPlayer player = player();
        SimpleChannel.clientSender = player;
        Ball ball = ball(player, "ki_ball", false);
        StatsData stats = FullKiDonation.stats(player);
        DonationNode node = new DonationNode();
        assertEquals("Full Ki Donation: OFF", node.label(stats).getString());
        // Cleared so the sync checked below can only come from this select.
        NetworkHandler.deliveries().clear();
        node.onSelect(stats);
        assertTrue(ball.flag);
        assertTrue(sentTo(ProgressionSyncS2C.class, player));
        assertEquals("Full Ki Donation: ON", node.label(stats).getString());
        // The label is 0x2BFF00 while the flag is on; further down it is 0x888888 once the ball
        // has HEAL utility.
        assertEquals(0x2BFF00, node.labelColor(stats));
        node.onSelect(stats);
        assertFalse(ball.flag);
        assertEquals(2, node.clicks());
    }

    @Test
    void selectRefusesWhileChargingOtherKindsAndEnablingWhenDisabled() {
        ServerPlayer player = player();
        SimpleChannel.clientSender = player;
        Ball ball = ball(player, "ki_ball", false);
        StatsData stats = FullKiDonation.stats(player);
        DonationNode node = new DonationNode();

        // While a technique charges, both the node and the server select refuse, and a refused
        // node click is not counted.
        stats.getTechniques().setTechniqueCharging(true);
        node.onSelect(stats);
        FullKiDonation.select(player, true);
        assertFalse(ball.flag);
        assertEquals(0, node.clicks());
        stats.getTechniques().setTechniqueCharging(false);

        // Only a small ball with DAMAGE utility can be flagged; a medium ball and a HEAL small
        // ball are both refused.
        ball.setKiType(KiAttackData.KiType.MEDIUM_BALL);
        FullKiDonation.select(player, true);
        assertFalse(ball.flag);
        ball.setKiType(KiAttackData.KiType.SMALL_BALL);
        ball.setUtility(KiAttackData.Utility.HEAL);
        FullKiDonation.select(player, true);
        assertFalse(ball.flag);
        assertEquals(0x888888, node.labelColor(stats));
        ball.setUtility(KiAttackData.Utility.DAMAGE);

        boolean old = DonationConfig.ENABLED.get();
        DonationConfig.ENABLED.set(false);
        try {
            FullKiDonation.select(player, true);
            assertFalse(ball.flag);
            ball.flag = true;
            // With donation disabled, enabling is refused but turning a flag off still works.
            FullKiDonation.select(player, false); // old flags can still be cleared
            assertFalse(ball.flag);
        } finally {
            DonationConfig.ENABLED.set(old);
        }
    }

    @Test
    void donationBallJoiningTheLevelIsMarkedAndHeld() {
        ServerPlayer owner = player();
        ball(owner, "gift", true);
        KiBlastEntity blast = blast(owner, "gift");
        owner.m_284548_().m_7967_(blast);
        // Joining turns the blast into a held heal ball: no damage, no firing, the configured
        // charge time as cast time, a 99999 max life, and velocity set to Vec3.f_82478_.
        assertTrue(FullKiDonation.projectile(blast));
        assertTrue(blast.isHeal());
        assertEquals(0, blast.getKiDamage());
        assertFalse(blast.isFiring());
        assertEquals(DonationConfig.CHARGE_TICKS.get(), blast.getCastTime());
        assertEquals(99999, blast.getMaxLife());
        assertEquals(Vec3.f_82478_, blast.m_20184_());
    }

    @Test
    void joinMarksOnlyDonationTechniquesAndHoldsOnlyUnpaidBalls() {
        ServerPlayer owner = player();
        ball(owner, "plain", false);
        KiBlastEntity plain = blast(owner, "plain");
        owner.m_284548_().m_7967_(plain);
        assertFalse(FullKiDonation.projectile(plain));
        assertEquals(40, plain.getKiDamage());
        assertTrue(plain.isFiring());

        ball(owner, "gift", true);
        KiBlastEntity again = blast(owner, "gift"); // a paid ball joining again keeps flying
        // The BetterKiDonationPaid tag makes join skip the hold, so the ball keeps its firing
        // state and its +x velocity.
        again.getPersistentData().m_128379_("BetterKiDonationPaid", true);
        owner.m_284548_().m_7967_(again);
        assertTrue(FullKiDonation.projectile(again));
        assertTrue(again.isFiring());
        assertEquals(new Vec3(1, 0, 0), again.m_20184_());
    }

    @Test
    void payMovesTheCastersWholeKiIntoTheFiringBallOnce() {
        ServerPlayer owner = player();
        NetworkHandler.deliveries().clear();
        KiBlastEntity blast = paid(owner, 800);
        CompoundTag tag = blast.getPersistentData();
        assertTrue(tag.m_128471_("BetterKiDonationPaid"));
        // The whole 800 moves into the ball, and the owner's energy is set to 0 and synced.
        assertEquals(800, tag.m_128457_("BetterKiDonationEnergy"));
        assertEquals(0, FullKiDonation.stats(owner).getResources().getCurrentEnergy());
        assertTrue(sentTo(StatsSyncS2C.class, owner));

        FullKiDonation.stats(owner).getResources().setCurrentEnergy(500);
        // A second pay on the already paid ball changes neither the stored 800 nor the owner's new
        // 500.
        FullKiDonation.pay(owner, (KiAttackData) FullKiDonation.stats(owner).getTechniques().getSelectedTechnique());
        assertEquals(800, tag.m_128457_("BetterKiDonationEnergy"));
        assertEquals(500, FullKiDonation.stats(owner).getResources().getCurrentEnergy());
    }

    @Test
    void payTakesOnlyAFiringBallAndStoresNonFiniteKiAsZero() {
        ServerPlayer owner = player();
        Ball gift = ball(owner, "gift", true);
        FullKiDonation.stats(owner).getResources().setCurrentEnergy(Float.NaN);
        KiBlastEntity held = blast(owner, "gift");
        owner.m_284548_().m_7967_(held); // held, not firing
        // The ball is still held, so this pay leaves it unpaid.
        FullKiDonation.pay(owner, gift);
        assertFalse(held.getPersistentData().m_128471_("BetterKiDonationPaid"));
        held.setFiring(true);
        FullKiDonation.pay(owner, gift);
        // A NaN balance is stored as 0 in the ball, and the owner is left with 0.
        assertEquals(0, held.getPersistentData().m_128457_("BetterKiDonationEnergy"));
        assertEquals(0, FullKiDonation.stats(owner).getResources().getCurrentEnergy());
    }

    @Test
    void hitHandsTheKiToAFriendlyPlayerUpToTheOverflowCap() throws Exception {
        ServerPlayer owner = player(), friend = player();
        // Sharing a party name makes the friend a valid receiver.
        TargetHelper.setParty(owner, "z");
        TargetHelper.setParty(friend, "z");
        Overflow resources = overflow(friend, 1000, 900);
        KiBlastEntity blast = paid(owner, 1500);
        NetworkHandler.deliveries().clear();
        FullKiDonation.hit(blast, friend);
        // The friend takes 1100 of the 1500, up to the 2000 cap. The ball's stored energy still
        // ends at 0, and the ball is removed.
        assertEquals(2000, resources.getCurrentEnergy());
        assertTrue(blast.m_213877_());
        assertTrue(blast.getPersistentData().m_128471_("BetterKiDonationConsumed"));
        assertEquals(0, blast.getPersistentData().m_128457_("BetterKiDonationEnergy"));
        assertTrue(sentTo(StatsSyncS2C.class, friend));
    }

    @Test
    void hitPassesOverSelfAndFoesButDropsTheKiOfAGoneOwner() throws Exception {
        ServerPlayer owner = player(), foe = player(), friend = player();
        TargetHelper.setParty(owner, "q");
        TargetHelper.setParty(friend, "q");
        Overflow resources = overflow(friend, 1000, 100);
        KiBlastEntity blast = paid(owner, 700);
        // A foe outside the party and the owner are both passed over, leaving the ball unconsumed.
        FullKiDonation.hit(blast, foe);
        FullKiDonation.hit(blast, owner);
        assertFalse(blast.m_213877_());
        assertFalse(blast.getPersistentData().m_128471_("BetterKiDonationConsumed"));

        KiBlastEntity unpaid = blast(owner, "gift");
        owner.m_284548_().m_7967_(unpaid);
        unpaid.setFiring(true);
        // The unpaid ball is firing but carries no payment, so hitting the friend changes nothing.
        FullKiDonation.hit(unpaid, friend);
        assertFalse(unpaid.m_213877_());
        assertEquals(100, resources.getCurrentEnergy());

        // With the owner disconnected, the hit consumes the ball but the friend's 100 stays
        // unchanged.
        owner.setDisconnected(true);
        FullKiDonation.hit(blast, friend);
        owner.setDisconnected(false);
        assertTrue(blast.m_213877_());
        assertEquals(100, resources.getCurrentEnergy());
    }

    @Test
    void playerTickClampsOverflowToTheCapThenDecaysItToNormalMax() throws Exception {
        ServerPlayer player = player();
        Overflow resources = overflow(player, 1000, 2500);
        resources.eligible = true;
        HostRunner.tick();
        assertEquals(1999.875F, resources.getCurrentEnergy()); // clamped to 2 x 1000, less 1000 * 0.0025 / 20
        // Through the override this lowers 1999.875 to 1000.1, which is still above max, so the
        // ball stays eligible. The next tick then brings it down to exactly 1000.
        resources.setCurrentEnergy(1000.1F);
        HostRunner.tick();
        assertEquals(1000, resources.getCurrentEnergy());
        resources.setCurrentEnergy(1200); // not eligible: the tick leaves it alone
        HostRunner.tick();
        assertEquals(1200, resources.getCurrentEnergy());
    }

    @Test
    void playerTickClearsOverflowWhenDonationIsDisabled() throws Exception {
        ServerPlayer player = player();
        Overflow resources = overflow(player, 1000, 1600);
        resources.eligible = true;
        boolean old = DonationConfig.ENABLED.get();
        DonationConfig.ENABLED.set(false);
        try {
            // With donation disabled, a tick cuts an eligible 1600 back to the 1000 max.
            HostRunner.tick();
        } finally {
            DonationConfig.ENABLED.set(old);
        }
        assertEquals(1000, resources.getCurrentEnergy());
    }

    @Test
    void deathClearsOverflow() throws Exception {
        ServerPlayer player = player();
        Overflow resources = overflow(player, 1000, 900);
        // 900 plus 600 gives 1500, which is above max and makes the player eligible. The death
        // event then trims it to 1000.
        resources.betterki$receive(600);
        MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(player));
        assertEquals(1000, resources.getCurrentEnergy());
    }

    @Test
    void strengthFollowsOverflowOnlyWhileEligibleAndEnabled() throws Exception {
        ServerPlayer player = player();
        StatsData stats = FullKiDonation.stats(player);
        stats.getResources().setCurrentEnergy(1800);
        assertEquals(1.0, FullKiDonation.strength(stats)); // resources without overflow
        Overflow resources = overflow(player, 1000, 1800);
        assertEquals(1.0, FullKiDonation.strength(stats)); // not eligible
        resources.eligible = true;
        // While eligible, strength is current over max: 1800 / 1000 = 1.8.
        assertEquals(1.8, FullKiDonation.strength(stats), 1e-6);
        double cap = DonationConfig.STRENGTH_CAP.get();
        boolean old = DonationConfig.ENABLED.get();
        DonationConfig.STRENGTH_CAP.set(1.5);
        try {
            // The same ratio is capped by STRENGTH_CAP, here 1.5. Disabling donation drops it to
            // 1.0.
            assertEquals(1.5, FullKiDonation.strength(stats), 1e-6);
            DonationConfig.ENABLED.set(false);
            assertEquals(1.0, FullKiDonation.strength(stats));
        } finally {
            DonationConfig.STRENGTH_CAP.set(cap);
            DonationConfig.ENABLED.set(old);
        }
    }

    @Test
    void chargingReadsTheDonationFlagOfTheChargingTechniqueOnly() {
        ServerPlayer player = player();
        StatsData stats = FullKiDonation.stats(player);
        ball(player, "gift", true);
        ball(player, "other", false);
        assertFalse(FullKiDonation.charging(stats)); // nothing charging
        // The charging technique id decides, not the selection. The ball registered last, other,
        // is the selected one here.
        stats.getTechniques().setChargingTechniqueId("other");
        assertFalse(FullKiDonation.charging(stats));
        stats.getTechniques().setChargingTechniqueId("gift");
        assertTrue(FullKiDonation.charging(stats));
        KiAttackData plain = new KiAttackData();
        // A plain KiAttackData under the charging id reads as not donating.
        stats.getTechniques().getUnlockedTechniques().put("gift", plain);
        assertFalse(FullKiDonation.charging(stats));
    }
}
