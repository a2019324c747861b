/*
 * Runs the mod outside a game by doing, in order, what the loader, Mixin and a dedicated server
 * would. main finds the mod's root from where META-INF/mods.toml sits on the classpath, then, with
 * that root open, fills FML's mod lists, asks each Mixin config plugin about each mixin and
 * constructs each @Mod class, before posting common setup and starting the server. The server
 * thread posts command registration, the started event and start and end events every tick,
 * running console lines that the main thread reads from standard input and hands over through a
 * queue.
 */
package com.solranex.c2me.example;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.jar.Manifest;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.fml.loading.LoadingModList;
import net.minecraftforge.fml.loading.moddiscovery.ModFileInfo;
import net.minecraftforge.fml.loading.moddiscovery.ModInfo;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;

/**
 * The start: plays the host's part (Forge's loader, Mixin's config handling and a dedicated server
 * with its console) so that the mod runs here as its users run it. Mixins are not woven: there is
 * no game. Arguments are the ids of the other mods to report as installed.
 */
public final class DedicatedServerHost {

    public static void main(String[] args) throws Exception {
        FMLPaths.loadAbsolutePaths(Path.of("run"));
        // The mod jar (or class folder) is the one that holds META-INF/mods.toml.
        String modsToml = DedicatedServerHost.class.getClassLoader().getResource("META-INF/mods.toml").toString();
        // A jar URL such as jar:file:/m/mod.jar!/META-INF/mods.toml keeps file:/m/mod.jar; a
        // folder URL loses META-INF/mods.toml by going up twice.
        Path modRoot = modsToml.startsWith("jar:")
                ? Path.of(URI.create(modsToml.substring(4, modsToml.indexOf("!/"))))
                : Path.of(URI.create(modsToml)).getParent().getParent();
        // A null resource is allowed and never closed, so only a jar gets a zip file system; the
        // three steps run inside because its paths stop working once it closes.
        try (FileSystem jar = Files.isDirectory(modRoot) ? null : FileSystems.newFileSystem(modRoot)) {
            Path root = jar == null ? modRoot : jar.getPath("/");
            installMods(root, args);
            applyMixinConfigs(root);
            constructMods(root);
        }
        // Posted after construction, so mod-bus listeners registered by the mod constructors can
        // receive it.
        FMLJavaModLoadingContext.get().getModEventBus().post(new FMLCommonSetupEvent());
        runServer();
    }

    /**
     * FML's mod list: the mods.toml entries of the mod jar (a version of {@code ${file.jarVersion}} is the manifest's
     * Implementation-Version), plus the mod ids given as arguments.
     */
    private static void installMods(Path root, String[] otherModIds) throws Exception {
        List<ModFileInfo> files = new ArrayList<>();
        List<ModInfo> own = new ArrayList<>();
        String jarVersion = manifest(root).getMainAttributes().getValue("Implementation-Version");
        try (Reader in = Files.newBufferedReader(root.resolve("META-INF/mods.toml"))) {
            for (Config mod : new TomlParser().parse(in).<List<Config>>get("mods")) {
                // With Implementation-Version 1.2.3, ${file.jarVersion} becomes 1.2.3; an absent
                // attribute gives the text null.
                String version = mod.<String>get("version").replace("${file.jarVersion}", String.valueOf(jarVersion));
                own.add(new ModInfo(mod.get("modId"), new DefaultArtifactVersion(version), List.of()));
            }
        }
        // The mod's own file comes first, which the skip(1) below depends on.
        files.add(new ModFileInfo(own));
        for (String id : otherModIds) {
            files.add(new ModFileInfo(List.of(new ModInfo(id, new DefaultArtifactVersion("0.0"), List.of()))));
        }
        List<ModInfo> all = new ArrayList<>(own);
        // all holds the own mods first, then the argument ids in the order given.
        files.stream().skip(1).forEach(f -> f.getMods().forEach(m -> all.add((ModInfo) m)));
        LoadingModList.of(files);
        // LoadingModList takes the files and ModList the flat list, so both views hold the same
        // mods.
        ModList.of(all);
        System.out.println("[Host] Installed mods: " + all.stream().map(m -> m.getModId() + " " + m.getVersion()).toList());
    }

    private static Manifest manifest(Path root) throws Exception {
        try (var in = Files.newInputStream(root.resolve("META-INF/MANIFEST.MF"))) {
            return new Manifest(in);
        }
    }

    /** Mixin's part: each config of the manifest's MixinConfigs gets its plugin, asked per mixin. */
    private static void applyMixinConfigs(Path root) throws Exception {
        // The manifest must have MixinConfigs; names are comma-separated and trimmed when
        // resolved.
        for (String name : manifest(root).getMainAttributes().getValue("MixinConfigs").split(",")) {
            JsonObject config;
            try (Reader in = Files.newBufferedReader(root.resolve(name.trim()))) {
                config = new JsonParser().parse(in).getAsJsonObject();
            }
            String pkg = config.get("package").getAsString();
            // The plugin is built through its no-argument constructor and gets onLoad before any
            // shouldApplyMixin.
            IMixinConfigPlugin plugin = (IMixinConfigPlugin) Class.forName(config.get("plugin").getAsString())
                    .getDeclaredConstructor().newInstance();
            plugin.onLoad(pkg);
            for (String mixin : names(config.get("mixins"))) {
                String fqcn = pkg + "." + mixin;
                // a.b.MixinX resolves to a/b/MixinX.class under the root, read to find the target
                // passed to the plugin.
                String target = mixinTarget(root.resolve(fqcn.replace('.', '/') + ".class"));
                boolean applied = plugin.shouldApplyMixin(target, fqcn);
                System.out.printf("[Mixin] %s %s -> %s%n", applied ? "applied" : "skipped", fqcn, target);
            }
            // Client mixins are only reported; the plugin is never asked about them.
            for (String mixin : names(config.get("client"))) {
                System.out.printf("[Mixin] skipped %s.%s (client only)%n", pkg, mixin);
            }
        }
    }

    private static List<String> names(JsonElement list) {
        List<String> out = new ArrayList<>();
        if (list != null) for (JsonElement e : (JsonArray) list) out.add(e.getAsString());
        return out;
    }

    /** The first target of the class's {@code @Mixin}, read with ASM as Mixin does. */
    private static String mixinTarget(Path classFile) throws Exception {
        ClassNode node = new ClassNode();
        // SKIP_CODE, since only the class's annotations are needed.
        new ClassReader(Files.readAllBytes(classFile)).accept(node, ClassReader.SKIP_CODE);
        List<AnnotationNode> annotations = new ArrayList<>();
        // Both invisible and visible annotations are searched, so the retention @Mixin is compiled
        // with does not matter.
        if (node.invisibleAnnotations != null) annotations.addAll(node.invisibleAnnotations);
        if (node.visibleAnnotations != null) annotations.addAll(node.visibleAnnotations);
        for (AnnotationNode a : annotations) {
            if (!a.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")) continue;
            // ASM stores annotation values as alternating name and value, hence the step of two.
            for (int i = 0; i < a.values.size(); i += 2) {
                Object first = ((List<?>) a.values.get(i + 1)).get(0);
                // value holds Class literals as ASM Types, so
                // Lnet/minecraft/server/level/ChunkMap; gives net.minecraft.server.level.ChunkMap;
                // targets holds strings whose slashes become dots.
                if (a.values.get(i).equals("value")) return ((Type) first).getClassName();
                if (a.values.get(i).equals("targets")) return ((String) first).replace('/', '.');
            }
        }
        throw new IllegalStateException(classFile + " has no @Mixin target");
    }

    /** FML's part: each mod id's {@code @Mod} class, the first one scanned, constructed once. */
    private static void constructMods(Path root) throws Exception {
        Map<String, String> classById = new LinkedHashMap<>();
        List<Path> classes;
        try (Stream<Path> walk = Files.walk(root)) {
            // Sorted paths make "first" the same on every run when two classes declare one mod id.
            classes = walk.filter(p -> p.toString().endsWith(".class")).sorted().toList();
        }
        for (Path file : classes) {
            ClassNode node = new ClassNode();
            new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
            // Only visible annotations are read, where a runtime-retained @Mod appears.
            if (node.visibleAnnotations == null) continue;
            for (AnnotationNode a : node.visibleAnnotations) {
                if (a.desc.equals("Lnet/minecraftforge/fml/common/Mod;")) {
                    // values.get(1) is the first attribute's value, taken as the mod id;
                    // putIfAbsent keeps the first class per id.
                    classById.putIfAbsent((String) a.values.get(1), node.name.replace('/', '.'));
                }
            }
        }
        for (Map.Entry<String, String> mod : classById.entrySet()) {
            System.out.println("[Host] Constructing mod " + mod.getKey() + " (" + mod.getValue() + ")");
            Class.forName(mod.getValue()).getDeclaredConstructor().newInstance();
        }
    }

    /** The server's part: lifecycle events, 20 ticks a second, and a console running commands. */
    private static void runServer() throws Exception {
        // Console lines cross here from the main thread, which reads them, to the server thread,
        // which runs them.
        BlockingQueue<String> console = new LinkedBlockingQueue<>();
        Thread server = new Thread(() -> {
            CommandDispatcher<CommandSourceStack> dispatcher = new Commands().m_82094_();
            CommandSourceStack source = new CommandSourceStack(4, c -> System.out.println(c.getString()));
            // Commands are registered before the started event and before any console line is run.
            MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
            MinecraftForge.EVENT_BUS.post(new ServerStartedEvent());
            System.out.println("[Host] Done! Type a command (e.g. c2me status), or stop");
            // Ticks are scheduled in fixed 50 ms steps from this start rather than from each
            // tick's end.
            long nextTick = System.nanoTime();
            for (boolean running = true; running; ) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
                // Checking running leaves the lines queued after stop unrun.
                for (String line; running && (line = console.poll()) != null; ) {
                    line = line.strip();
                    // A leading slash is dropped: /c2me status runs as c2me status.
                    if (line.startsWith("/")) line = line.substring(1);
                    if (line.equals("stop")) {
                        running = false;
                    } else if (!line.isEmpty()) {
                        try {
                            dispatcher.execute(line, source);
                        } catch (CommandSyntaxException e) {
                            System.out.println(e.getMessage());
                        }
                    }
                }
                MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
                nextTick += TimeUnit.MILLISECONDS.toNanos(50);
                // A tick that overruns gives no wait, so later ticks run back to back until the
                // schedule is met: a 120 ms tick lets the next two start without sleeping.
                long wait = nextTick - System.nanoTime();
                if (wait > 0) {
                    try {
                        TimeUnit.NANOSECONDS.sleep(wait);
                    } catch (InterruptedException e) {
                        // An interrupt ends the loop, and the stopping event is still posted.
                        running = false;
                    }
                }
            }
            System.out.println("[Host] Stopping the server");
            MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent());
        }, "Server thread");
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Reading ends at end of input or once the server thread has finished.
        for (String line; server.isAlive() && (line = in.readLine()) != null; ) {
            console.add(line);
        }
        // A stop follows end of input so the server thread shuts down; join then waits for the
        // stopping event's handlers.
        console.add("stop");
        server.join();
    }
}
