/*
 * Carries this mod's state between server and client over one network channel. Server-side methods
 * send per-player snapshots: output limit, stun, manual control with its sustained attacks,
 * charging masks and overcharge effect states. Client-side methods send the player's choices back.
 * Each client-bound handler copies its message into the volatile client* fields, which the client
 * reads as the latest known server state; until the first sync arrives they keep their defaults.
 * Server-bound handlers act only when a sending player is present and pass the request to
 * PlayerOutput, PlayerManualControl or ManualAttacks, whose changes lead back to sync or
 * syncManual.
 */
package de.sylaria.dmzbetterkiattacks;

import de.sylaria.dmzbetterkiattacks.client.OverchargeVisuals;
import de.sylaria.dmzbetterkiattacks.team.CooperativeShields;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class OutputNetwork
{
    /**
     * Both sides report version "5" and accept only "5", so a client and server whose channel
     * versions differ are refused at connection.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("dmzbetterkiattacks", "output"), () -> "5", value -> value.equals("5"), value -> value.equals("5"));
    /**
     * The client fields are volatile so that values written by the packet handlers on the main
     * thread are seen by reads on any other thread.
     */
    public static volatile boolean clientManualAllowed;
    public static volatile boolean clientManualSelected;
    public static volatile boolean clientChargingMovement;
    /**
     * Starts empty and is replaced as a whole by each ManualState message, never changed in place.
     */
    public static volatile Map<String, UUID> clientManualAttacks = Map.of();
    public static volatile int clientChargingMask;
    public static volatile int clientFiringMask;
    /**
     * Defaults used until the first State message arrives: a selection of 200 out of these six
     * steps, with output enabled.
     */
    public static volatile int clientSelected = 200;
    public static volatile int[] clientAllowed = {100, 110, 125, 150, 175, 200};
    public static volatile boolean clientEnabled = true;
    public static volatile int clientStunTicks;
    public static volatile boolean clientStunTeleportAllowed;

    public static void init()
    {
        // Each message type has its own id, 0 to 7 here. The encoder and decoder must handle
        // fields in the same order: owner, then x, y and z as doubles, then flags, radius,
        // lightningTicks and pulseTicks.
        CHANNEL.messageBuilder(OverchargeEffects.State.class, 7, NetworkDirection.PLAY_TO_CLIENT).encoder((message, buffer) -> {
            buffer.m_130077_(message.owner());
            buffer.writeDouble(message.position().f_82479_);
            buffer.writeDouble(message.position().f_82480_);
            buffer.writeDouble(message.position().f_82481_);
            buffer.m_130130_(message.flags());
            buffer.m_130130_(message.radius());
            buffer.m_130130_(message.lightningTicks());
            buffer.m_130130_(message.pulseTicks());
        }).decoder(buffer -> new OverchargeEffects.State(buffer.m_130259_(), new Vec3(buffer.readDouble(), buffer.readDouble(), buffer.readDouble()), buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_(), buffer.m_130242_())).consumerMainThread((message, context) -> {
            // The visuals call runs only on the client dist, so the client-only class is not
            // loaded on a dedicated server.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> OverchargeVisuals.receive(message));
            context.get().setPacketHandled(true);
        }).add();
        CHANNEL.messageBuilder(ChargingState.class, 6, NetworkDirection.PLAY_TO_CLIENT).encoder((message, buffer) -> buffer.m_130130_(message.charging).m_130130_(message.firing)).decoder(buffer -> new ChargingState(buffer.m_130242_(), buffer.m_130242_())).consumerMainThread((message, context) -> {
            // The firing mask is stored as sent, and movement while charging is flagged whenever
            // any charging bit is set, e.g. a charging mask of 0 gives false.
            clientChargingMask = message.charging; clientFiringMask = message.firing; clientChargingMovement = message.charging != 0; context.get().setPacketHandled(true);
        }).add();
        CHANNEL.messageBuilder(ManualChoice.class, 3, NetworkDirection.PLAY_TO_SERVER).encoder((message, buffer) -> buffer.writeByte(message.choice)).decoder(buffer -> new ManualChoice(buffer.readByte())).consumerMainThread((message, context) -> {
            ServerPlayer player = context.get().getSender();
            // With no sender the message has no effect. Choice 0 turns manual control off, 1 turns
            // it on and 2 only asks for a fresh ManualState; any other byte is ignored but still
            // marked handled.
            if (player != null)
                if (message.choice == 0 || message.choice == 1) PlayerManualControl.select(player, message.choice == 1);
                else if (message.choice == 2) syncManual(player);
            context.get().setPacketHandled(true);
        }).add();
        CHANNEL.messageBuilder(ManualState.class, 4, NetworkDirection.PLAY_TO_CLIENT).encoder((message, buffer) -> {
            buffer.writeBoolean(message.allowed); buffer.writeBoolean(message.selected); buffer.m_130130_(message.attacks.size());
            // Each entry is written as an id string limited to 256 followed by its owner UUID, and
            // the decoder reads with the same 256 limit.
            message.attacks.forEach((id, owner) -> {buffer.m_130072_(id, 256); buffer.m_130077_(owner);});
        }).decoder(buffer -> {
            boolean allowed = buffer.readBoolean(); boolean selected = buffer.readBoolean(); int count = buffer.m_130242_();
            // A negative count or one above 16 makes decoding throw, so a bad count fails the
            // packet instead of driving the loop.
            if (count < 0 || count > 16) throw new IllegalArgumentException("Invalid manual attack count");
            LinkedHashMap<String, UUID> attacks = new LinkedHashMap<>();
            for (int i = 0; i < count; ++i) attacks.put(buffer.m_130136_(256), buffer.m_130259_());
            // Map.copyOf makes the stored client map unmodifiable, so readers of
            // clientManualAttacks cannot alter it.
            return new ManualState(allowed, selected, Map.copyOf(attacks));
        }).consumerMainThread((message, context) -> {
            clientManualAllowed = message.allowed; clientManualSelected = message.selected; clientManualAttacks = message.attacks; context.get().setPacketHandled(true);
        }).add();
        CHANNEL.messageBuilder(ManualStop.class, 5, NetworkDirection.PLAY_TO_SERVER).encoder((message, buffer) -> {buffer.m_130130_(message.slot); buffer.m_130077_(message.attack);})
                .decoder(buffer -> new ManualStop(buffer.m_130242_(), buffer.m_130259_())).consumerMainThread((message, context) -> {
                    ServerPlayer player = context.get().getSender(); if (player != null) ManualAttacks.stop(player, message.slot, message.attack); context.get().setPacketHandled(true);
                }).add();
        CHANNEL.messageBuilder(Choice.class, 0, NetworkDirection.PLAY_TO_SERVER).encoder((message, buffer) -> buffer.m_130130_(message.value)).decoder(buffer -> new Choice(buffer.m_130242_())).consumerMainThread((message, context) -> {
            // The value arrives unchecked; PlayerOutput.select rejects anything outside the
            // allowed list and answers accepted values with sync.
            ServerPlayer player = context.get().getSender(); if (player != null) PlayerOutput.select(player, message.value); context.get().setPacketHandled(true);
        }).add();
        CHANNEL.messageBuilder(State.class, 1, NetworkDirection.PLAY_TO_CLIENT).encoder((message, buffer) -> {buffer.writeBoolean(message.enabled); buffer.m_130130_(message.selected); buffer.m_130089_(message.allowed);})
                .decoder(buffer -> new State(buffer.readBoolean(), buffer.m_130242_(), buffer.m_130116_(6))).consumerMainThread((message, context) -> {
                    // The allowed array is cloned, so the stored client copy is independent of the
                    // message's array.
                    clientEnabled = message.enabled; clientSelected = message.selected; clientAllowed = message.allowed.clone(); context.get().setPacketHandled(true);
                }).add();
        CHANNEL.messageBuilder(Stun.class, 2, NetworkDirection.PLAY_TO_CLIENT).encoder((message, buffer) -> {buffer.m_130130_(message.ticks); buffer.writeBoolean(message.teleportAllowed);})
                .decoder(buffer -> new Stun(buffer.m_130242_(), buffer.readBoolean())).consumerMainThread((message, context) -> {
                    // Ticks are clamped to 0..2400, e.g. -5 becomes 0 and 5000 becomes 2400.
                    // Teleport counts as allowed only while the clamped stun is above zero.
                    clientStunTicks = Math.max(0, Math.min(2400, message.ticks));
                    clientStunTeleportAllowed = clientStunTicks > 0 && message.teleportAllowed;
                    context.get().setPacketHandled(true);
                }).add();
    }

    /**
     * Sends one effect state to one viewer; OverchargeEffects uses a state with zero flags and
     * radius to end an owner's effect on that viewer.
     */
    public static void effect(ServerPlayer player, OverchargeEffects.State state)
    {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), state);
    }

    /**
     * Client-side senders build the matching server-bound record, and the server decides whether
     * to act on it.
     */
    public static void choose(int value)
    {
        CHANNEL.sendToServer(new Choice(value));
    }

    public static void chooseManual(boolean enabled)
    {
        CHANNEL.sendToServer(new ManualChoice(enabled ? 1 : 0));
    }

    /**
     * Choice 2 makes the server reply with syncManual without changing the setting.
     */
    public static void requestManual()
    {
        CHANNEL.sendToServer(new ManualChoice(2));
    }

    public static void stopManual(int slot, UUID attack)
    {
        CHANNEL.sendToServer(new ManualStop(slot, attack));
    }

    public static void syncManual(ServerPlayer player)
    {
        // Sends whether manual control is allowed server-wide, this player's own choice, and the
        // sustained attacks currently active for them.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ManualState(PlayerManualControl.allowed(), PlayerManualControl.selected(player), activeSustained(player)));
    }

    private static Map<String, UUID> activeSustained(ServerPlayer player)
    {
        // Manual attacks keep their insertion order first, and a cooperative shield under the same
        // key replaces that entry's owner.
        LinkedHashMap<String, UUID> active = new LinkedHashMap<>(ManualAttacks.active(player));
        active.putAll(CooperativeShields.active(player));
        return active;
    }

    public static void stun(ServerPlayer player, int ticks, boolean teleportAllowed)
    {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new Stun(ticks, teleportAllowed));
    }

    public static void sync(ServerPlayer player)
    {
        // Sends the effective selection from PlayerOutput.selected rather than the raw saved
        // value, so the client gets an allowed step, or 100 when the list is empty.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new State(ExpansionConfig.OUTPUT.get(), PlayerOutput.selected(player), ExpansionConfig.allowed()));
    }

    public static void syncChargingMovement(ServerPlayer player)
    {
        // mask(false) fills the charging mask and mask(true) the firing mask, in the order
        // ChargingState declares them.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ChargingState(MovementSettings.mask(false), MovementSettings.mask(true)));
    }

    private record ChargingState(int charging, int firing)
    {
    }

    private record Choice(int value)
    {
    }

    private record Stun(int ticks, boolean teleportAllowed)
    {
    }

    /**
     * Output-limit snapshot for the client, separate from OverchargeEffects.State, which carries
     * effect data.
     */
    private record State(boolean enabled, int selected, int[] allowed)
    {
    }

    private record ManualChoice(int choice)
    {
    }

    private record ManualState(boolean allowed, boolean selected, Map<String, UUID> attacks)
    {
    }

    private record ManualStop(int slot, UUID attack)
    {
    }
}
