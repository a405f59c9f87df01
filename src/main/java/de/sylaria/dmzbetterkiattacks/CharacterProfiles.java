/*
 * Hooks that run around a DragonMinez character snapshot swap. Before the restore, they end every
 * live attack, shield, manual attack and cooperative link the player owns. After the restore, they
 * copy this mod's per-profile timers and flags from the snapshot and resync them to the client.
 */
package de.sylaria.dmzbetterkiattacks;

import com.dragonminez.common.init.entities.ki.AbstractKiProjectile;

import de.sylaria.dmzbetterkiattacks.clash.LiveClashes;
import de.sylaria.dmzbetterkiattacks.team.AttackIndex;
import de.sylaria.dmzbetterkiattacks.team.CooperativeShields;
import de.sylaria.dmzbetterkiattacks.team.NativeCooperativeGroup;
import de.sylaria.dmzbetterkiattacks.tribeam.LegacyNeoTriBeam;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/** DragonMinez character snapshot hooks. */
public final class CharacterProfiles {

    private CharacterProfiles() {}

    public static void beforeRestore(ServerPlayer player) {
        LegacyNeoTriBeam.close(player);
        // The owned attacks are collected before the shields and manual attacks are stopped. The
        // loop checks m_213877_ before discarding, so an attack that was already removed is
        // skipped.
        List<AbstractKiProjectile> attacks = AttackIndex.owned(player);
        CooperativeShields.stopAll(player);
        ManualAttacks.stopAll(player);
        for (AbstractKiProjectile attack : attacks) {
            LiveClashes.withdraw(player, attack.m_20148_());
            NativeCooperativeGroup<?> group = NativeCooperativeGroup.lookup(attack.m_20148_());
            // The group is left by the player's UUID, while the lookup uses the attack's UUID.
            if (group != null) group.leave(player.m_20148_());
            if (!attack.m_213877_()) attack.m_146870_();
        }
    }

    public static void restored(ServerPlayer player, CompoundTag snapshot) {
        // If the snapshot has no ForgeData compound, m_128469_ returns an empty tag. Every key
        // then tests absent, and all five are removed from the current data.
        CompoundTag saved = snapshot.m_128469_("ForgeData");
        CompoundTag current = player.getPersistentData();
        for (String key : new String[] {
                "dmzbetterkiattacks_manual_control",
                "dmzbetterkiattacks_max_output",
                "dmzbetterkiattacks_exhaust_until",
                "dmzbetterkiattacks_stun_until",
                "dmzbetterkiattacks_external_stun_until"
        }) {
            // Profile state follows the profile: a missing key is removed, not kept from the
            // outgoing profile. Values are copied so the profiles never share a tag.
            if (saved.m_128441_(key)) current.m_128365_(key, saved.m_128423_(key).m_6426_());
            else current.m_128473_(key);
        }
        // Both syncs run after the copy loop, so the client receives the restored values rather
        // than those of the outgoing profile.
        OutputNetwork.sync(player);
        OutputNetwork.syncManual(player);
    }
}
