// Stand-in for Minecraft's ChunkPos: a 16x16 column position, only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

public class ChunkPos {
    public final int f_45578_;
    public final int f_45579_;

    public ChunkPos(int x, int z) {
        this.f_45578_ = x;
        this.f_45579_ = z;
    }

    public ChunkPos(BlockPos pos) {
        this(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    public long m_45588_() {
        return (long) f_45578_ & 0xFFFFFFFFL | ((long) f_45579_ & 0xFFFFFFFFL) << 32;
    }

    public int m_45604_() {
        return (f_45578_ << 4) + 8;
    }

    public int m_45605_() {
        return (f_45579_ << 4) + 8;
    }

    public BlockPos m_45615_() {
        return new BlockPos(f_45578_ << 4, 0, f_45579_ << 4);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ChunkPos pos && pos.f_45578_ == f_45578_ && pos.f_45579_ == f_45579_;
    }

    @Override
    public int hashCode() {
        // Hashes as 31 times x plus z rather than with Minecraft's own mixing, so only equality
        // matches the real class.
        return 31 * f_45578_ + f_45579_;
    }
}
