/*
 * Probes the installed DragonMineZ jar with ASM to find out which of its classes, methods and
 * fields exist, so the mixins can pick hooks that match that build. Each probe reads a class file
 * straight from the mod file, not through the class loader. `modern`, `manual`, `shield` and
 * `ball` start as null and hold a result once it has been computed, so each of those checks reads
 * the jar at most once. `shieldsSupported` and `ballsSupported` both depend on `manualSupported`.
 * `hasMethod` and `hasTeleportStunGate` are not cached and read the jar on every call.
 */
package de.sylaria.dmzbetterkiattacks.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import net.minecraftforge.fml.loading.FMLLoader;
import net.minecraftforge.fml.loading.moddiscovery.ModFileInfo;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.slf4j.LoggerFactory;

public final class DmzGeneration {
    /**
     * Boxed Booleans so that null can mean "not checked yet"; a checked false is kept and not
     * recomputed.
     */
    private static Boolean modern;
    private static Boolean manual;
    private static Boolean shield;
    private static Boolean ball;

    /**
     * True only when the manual checks pass and `KiBarrierEntity` declares both `getBarrierHp()F`
     * (no arguments, returns float) and `protects(Entity)Z`. The `&&` stops early, so a false from
     * `manualSupported` skips both class reads.
     */
    public static boolean shieldsSupported() {
        if (shield == null) {
            shield = manualSupported()
                    && hasMethod("com.dragonminez.common.init.entities.ki.KiBarrierEntity", "getBarrierHp", "()F")
                    && hasMethod("com.dragonminez.common.init.entities.ki.KiBarrierEntity", "protects", "(Lnet/minecraft/world/entity/Entity;)Z");
        }
        return shield;
    }

    /**
     * Same pattern as the shield check, but it tests the two boolean getters on `KiBlastEntity`.
     */
    public static boolean ballsSupported() {
        if (ball == null) {
            ball = manualSupported()
                    && hasMethod("com.dragonminez.common.init.entities.ki.KiBlastEntity", "isControllable", "()Z")
                    && hasMethod("com.dragonminez.common.init.entities.ki.KiBlastEntity", "isParked", "()Z");
        }
        return ball;
    }

    public static boolean manualSupported() {
        if (manual != null) {
            return manual;
        }
        // All three signatures must match exactly. For example, `updatePositionRelativeToOwner` on
        // `KiWaveEntity` takes `(LivingEntity, boolean)`, while the `KiLaserEntity` one takes only
        // a `LivingEntity`.
        manual = hasMethod("com.dragonminez.common.init.entities.ki.AbstractKiProjectile", "firingWindowTicks", "()I")
                && hasMethod("com.dragonminez.common.init.entities.ki.KiWaveEntity", "updatePositionRelativeToOwner", "(Lnet/minecraft/world/entity/LivingEntity;Z)V")
                && hasMethod("com.dragonminez.common.init.entities.ki.KiLaserEntity", "updatePositionRelativeToOwner", "(Lnet/minecraft/world/entity/LivingEntity;)V");
        return manual;
    }

    /**
     * Unlike `hasMethod`, this throws when DragonMineZ is absent. `className` is a dotted binary
     * name; `a.b.C` becomes the resource path `a/b/C.class`.
     */
    public static boolean hasTeleportStunGate(String className) {
        ModFileInfo mod = FMLLoader.getLoadingModList().getModFileById("dragonminez");
        if (mod == null) {
            throw new IllegalStateException("DragonMineZ is required");
        }
        try (InputStream in = Files.newInputStream(mod.getFile().findResource(className.replace('.', '/') + ".class"))) {
            ClassNode node = new ClassNode();
            // `SKIP_DEBUG` keeps method bodies, which the instruction scan below needs.
            // `hasMethod` uses `SKIP_CODE` instead.
            new ClassReader(in).accept(node, ClassReader.SKIP_DEBUG);
            // The gate exists when a handle lambda calls Status.isStunned()
            for (MethodNode method : node.methods) {
                // The prefix matches lambdas that javac generates inside a method named `handle`.
                // The descriptor limits the match to ones taking (`ServerPlayer`, `StatsData`) and
                // returning void.
                if (method.name.startsWith("lambda$handle$") && method.desc.equals("(Lnet/minecraft/server/level/ServerPlayer;Lcom/dragonminez/common/stats/StatsData;)V")) {
                    for (AbstractInsnNode instruction : method.instructions) {
                        if (instruction instanceof MethodInsnNode call
                                && call.owner.equals("com/dragonminez/common/stats/character/Status")
                                && call.name.equals("isStunned")
                                && call.desc.equals("()Z")) {
                            // Returns on the first matching call. If no method contains one,
                            // control falls through to false.
                            return true;
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot inspect DragonMineZ teleport gate " + className, e);
        }
        return false;
    }

    /**
     * Returns false when DragonMineZ is not loaded. A class file that cannot be opened makes
     * `Files.newInputStream` throw an `IOException`, which is rethrown as `IllegalStateException`.
     */
    public static boolean hasMethod(String className, String name, String descriptor) {
        ModFileInfo mod = FMLLoader.getLoadingModList().getModFileById("dragonminez");
        if (mod == null) {
            return false;
        }
        try (InputStream in = Files.newInputStream(mod.getFile().findResource(className.replace('.', '/') + ".class"))) {
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
            // Both name and descriptor must be equal, so an overload with other parameters does
            // not count.
            return node.methods.stream().anyMatch(m -> m.name.equals(name) && m.desc.equals(descriptor));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot inspect DragonMineZ API " + className, e);
        }
    }

    /**
     * The result depends on whether `GrantWishC2S` declares an int field named `dragonEntityId`.
     * When the mod is missing, it throws rather than caching a value.
     */
    public static boolean modern() {
        if (modern != null) {
            return modern;
        }
        ModFileInfo mod = FMLLoader.getLoadingModList().getModFileById("dragonminez");
        if (mod == null) {
            throw new IllegalStateException("DragonMineZ is required");
        }
        try (InputStream in = Files.newInputStream(mod.getFile().findResource("com/dragonminez/common/network/C2S/GrantWishC2S.class"))) {
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
            modern = node.fields.stream().anyMatch(f -> f.name.equals("dragonEntityId") && f.desc.equals("I"));
            // Logged once, because later calls return the cached value before reaching this line.
            LoggerFactory.getLogger("dmzbetterkiattacks").info("DragonMineZ bytecode selected {} hooks", modern ? "2.2" : "2.1.3 legacy");
            return modern;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot inspect DragonMineZ packet generation", e);
        }
    }
}
