// Host runner: does Forge's part of starting this mod on a dedicated server (stand-in start).
// Run from the project root: mvn -q compile exec:java < example/commands.txt
package runner;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import de.sylaria.dmzbetterkiattacks.BetterKiAttacks;
import de.sylaria.dmzbetterkiattacks.mixin.AuditPlugin;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLLoader;
import net.minecraftforge.registries.RegisterEvent;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

public final class HostRunner {
    private static final Logger LOG = LoggerFactory.getLogger("HostRunner");
    private static boolean booted;
    public static MinecraftServer server;
    public static ServerPlayer player;
    public static CommandDispatcher<CommandSourceStack> dispatcher;

    public static void main(String[] args) throws Exception {
        boot(Dist.DEDICATED_SERVER, Path.of("run"));
        startServer("Operator");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.startsWith("/")) {
                System.out.println("> " + line);
                String error = command(player, line);
                if (error != null) System.out.println(error);
            }
            tick();
        }
        stop();
    }

    /** Constructs the mod, joins its subscribers, fires the registry events, loads the configs and audits the mixins. */
    public static synchronized void boot(Dist dist, Path runDir) throws Exception {
        if (booted) return;
        booted = true;
        FMLLoader.setDist(dist);
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        new BetterKiAttacks();
        Path root = Path.of(BetterKiAttacks.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        for (String name : classNames(root)) {
            Class<?> type = Class.forName(name, false, HostRunner.class.getClassLoader());
            Mod.EventBusSubscriber sub = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null || !sub.modid().equals("dmzbetterkiattacks") || !Arrays.asList(sub.value()).contains(dist)) continue;
            sub.bus().bus().get().register(type);
        }
        // One RegisterEvent fills every deferred register at once; Forge posts one per registry.
        modBus.post(new RegisterEvent());
        modBus.post(new EntityAttributeCreationEvent());
        for (ModConfig config : ModLoadingContext.get().getConfigs()) {
            config.load(runDir.resolve("config"));
            modBus.post(new ModConfigEvent.Loading(config));
        }
        auditMixins();
    }

    private static List<String> classNames(Path root) throws Exception {
        try (Stream<Path> files = Files.walk(root.resolve("de/sylaria/dmzbetterkiattacks"))) {
            return files.filter(p -> p.toString().endsWith(".class")).sorted()
                    .map(p -> root.relativize(p).toString().replace('/', '.').replaceAll("\\.class$", "")).toList();
        }
    }

    private static void auditMixins() throws Exception {
        JsonObject config;
        try (InputStream in = HostRunner.class.getResourceAsStream("/dmzbetterkiattacks.mixins.json")) {
            config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        String pkg = config.get("package").getAsString();
        AuditPlugin plugin = (AuditPlugin) Class.forName(config.get("plugin").getAsString()).getConstructor().newInstance();
        plugin.onLoad(pkg);
        List<JsonElement> mixins = new ArrayList<>();
        config.getAsJsonArray("mixins").forEach(mixins::add);
        // Mixin applies the client list only on the client; this audit reads it on any dist and
        // only asks the plugin, applying no mixin.
        config.getAsJsonArray("client").forEach(mixins::add);
        for (JsonElement element : mixins) {
            String mixin = pkg + "." + element.getAsString();
            for (String target : targets(mixin)) {
                try {
                    LOG.info("AuditPlugin: {} -> {}: {}", mixin, target,
                            plugin.shouldApplyMixin(target, mixin) ? "apply" : "skip");
                } catch (RuntimeException e) {
                    LOG.info("AuditPlugin: {} -> {}: {}", mixin, target, e.getMessage());
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static List<String> targets(String mixin) throws Exception {
        ClassNode node = new ClassNode();
        try (InputStream in = HostRunner.class.getResourceAsStream("/" + mixin.replace('.', '/') + ".class")) {
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
        }
        List<String> targets = new ArrayList<>();
        for (AnnotationNode annotation : node.invisibleAnnotations) {
            if (!annotation.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")) continue;
            for (int i = 0; i < annotation.values.size(); i += 2) {
                Object value = annotation.values.get(i + 1);
                if (annotation.values.get(i).equals("value"))
                    for (Type type : (List<Type>) value) targets.add(type.getClassName());
                if (annotation.values.get(i).equals("targets"))
                    for (String name : (List<String>) value) targets.add(name.replace('/', '.'));
            }
        }
        return targets;
    }

    /** A server with an overworld and one operator player. */
    public static void startServer(String name) {
        server = new MinecraftServer();
        net.minecraftforge.server.ServerLifecycleHooks.setCurrentServer(server);
        ServerLevel overworld = new ServerLevel(server, Level.f_46428_);
        player = new ServerPlayer(server, overworld, name);
        player.setPermissionLevel(4);
        dispatcher = new CommandDispatcher<>();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
        server.addPlayer(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** Runs a typed line as the player's command; returns the error text, or null. */
    public static String command(ServerPlayer source, String line) {
        try {
            dispatcher.execute(line.substring(1), new CommandSourceStack(source));
            return null;
        } catch (CommandSyntaxException e) {
            return e.getMessage();
        } catch (RuntimeException e) {
            return "An unexpected error occurred trying to execute that command: " + e.getMessage();
        }
    }

    /** One server tick with its tick events. */
    public static void tick() {
        // START events for the server, every level and every player all come before server.tick(),
        // and END events come after it; in Forge each level's and player's start and end events
        // surround that level's or player's own tick.
        for (TickEvent.Phase phase : TickEvent.Phase.values()) {
            if (phase == TickEvent.Phase.END) server.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(phase, server));
            for (ServerLevel level : server.m_129785_()) MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(phase, level));
            for (ServerPlayer each : server.m_6846_().m_11314_()) MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(phase, each));
        }
    }

    public static void stop() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
    }
}
