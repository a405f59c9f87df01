package runner;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

import java.nio.file.Path;

/** Test fixture: the host runner's start, once per test JVM, with the client side in the same process. */
public final class Host {
    public static final Path RUN = Path.of("target/test-run");

    public static ServerPlayer up() {
        try {
            HostRunner.boot(Dist.CLIENT, RUN);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (HostRunner.server == null) HostRunner.startServer("Operator");
        return HostRunner.player;
    }

    /** Another player logging in to the running server. */
    public static ServerPlayer join(String name, int permission) {
        up();
        ServerPlayer player = new ServerPlayer(HostRunner.server, HostRunner.server.m_129783_(), name);
        player.setPermissionLevel(permission);
        HostRunner.server.addPlayer(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }
}
