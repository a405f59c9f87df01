/*
 * Holds a stunned player in place on the server by changing how their movement packets are
 * handled. Incoming move packets from a stunned player are rebuilt with the server's current
 * position, so only the facing change is applied. The tick's floating check is also forced off
 * while stunned, so time spent held in the air is not counted as floating.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import de.sylaria.dmzbetterkiattacks.CombatPenalties;

import net.minecraft.network.protocol.game.ServerboundMovePlayerPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(ServerGamePacketListenerImpl.class)
public abstract class StunnedMovementMixin {

    @Shadow public ServerPlayer f_9743_;
    @Shadow private boolean f_9736_;

    /**
     * Exactly one read of the floating field in tick is replaced.
     */
    @Redirect(
            method = "tick",
            at = @At(value = "FIELD", opcode = Opcodes.GETFIELD,
                    target = "Lnet/minecraft/server/network/ServerGamePacketListenerImpl;clientIsFloating:Z"),
            require = 1, allow = 1
    )
    private boolean betterki$authorizedStunIsNotFloating(ServerGamePacketListenerImpl listener) {
        // Returns the field's own value only while the player is not stunned, for example floating
        // and stunned gives false.
        return f_9736_ && !CombatPenalties.stunned(f_9743_);
    }

    /**
     * Injecting after ensureRunningOnSameThread means the swap happens in the pass that actually
     * handles the packet on the server thread, not in the first call that only reschedules it.
     */
    @ModifyVariable(
            method = "handleMovePlayer",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/network/protocol/PacketUtils;ensureRunningOnSameThread(Lnet/minecraft/network/protocol/Packet;Lnet/minecraft/network/PacketListener;Lnet/minecraft/server/level/ServerLevel;)V",
                    shift = At.Shift.AFTER),
            argsOnly = true, require = 1, allow = 1
    )
    private ServerboundMovePlayerPacket betterki$restrictStunnedInput(ServerboundMovePlayerPacket packet) {
        if (!CombatPenalties.stunned(f_9743_)) return packet;
        // Replace the client's requested position with the server's, keeping
        // only the requested facing.
        return new ServerboundMovePlayerPacket.PosRot(
                f_9743_.m_20185_(), f_9743_.m_20186_(), f_9743_.m_20189_(),
                packet.m_134131_(f_9743_.m_146908_()), packet.m_134142_(f_9743_.m_146909_()),
                f_9743_.m_20096_());
    }
}
