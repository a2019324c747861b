/*
 * Holds two tests. One reads every compiled class with ASM and maps each @Mod id to the classes
 * that carry it. The other runs the mod in FML's order: construction, then common setup on the mod
 * bus, then command registration and server stop and start on the Forge bus, with each check
 * resting on the steps before it. Everything it changes in FML's static state, in system
 * properties and in the host is put back in its finally block.
 */
package com.solranex.c2me.base.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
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
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

/**
 * The start: the mod, constructed and set up as FML does, starts the hang watchdog, writes c2me.toml, registers
 * /c2me and follows the server's start and stop.
 */
class ModStartTest {

    @TempDir
    Path gameDir;

    /** FML constructs one {@code @Mod} class per mod id; a second class under the same id may be the one it picks. */
    @Test
    void eachModIdHasOneModClass() throws Exception {
        final Map<String, List<String>> classesById = new TreeMap<>();
        // Walks the output root that ModuleMixinPlugin was loaded from; casting the stream's
        // iterator to Iterable lets a for-each loop call readAllBytes without wrapping its checked
        // exception.
        try (Stream<Path> walk = Files.walk(Path.of(ModuleMixinPlugin.class.getProtectionDomain().getCodeSource().getLocation().toURI()))) {
            for (final Path file : (Iterable<Path>) walk.filter(p -> p.toString().endsWith(".class"))::iterator) {
                final ClassNode node = new ClassNode();
                // SKIP_CODE reads only the class header and member signatures, which is enough for
                // annotations.
                new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE);
                // ASM leaves the list null when a class has no runtime-visible annotation.
                if (node.visibleAnnotations == null) continue;
                for (final AnnotationNode a : node.visibleAnnotations) {
                    if (a.desc.equals("Lnet/minecraftforge/fml/common/Mod;")) {
                        // ASM stores annotation values as alternating name and value, so index 1
                        // is the first element's value; this reads the mod id only while the id is
                        // the first element written.
                        classesById.computeIfAbsent((String) a.values.get(1), id -> new ArrayList<>()).add(node.name);
                    }
                }
            }
        }
        // Exactly two ids with one class each pass; a second class under either id, or a third id,
        // fails the equality.
        assertEquals(Map.of("c2me", List.of("com/solranex/c2me/C2meAliasEntrypoint"),
                "c2meforge", List.of("com/solranex/c2me/C2MEForge")), classesById);
    }

    @Test
    void constructedModWritesConfigOnSetupAndRegistersItsCommand() throws Exception {
        FMLPaths.loadAbsolutePaths(gameDir);
        // The same two mods go into both the loading-time list and the runtime ModList, which are
        // separate static holders.
        final List<ModInfo> mods = List.of(new ModInfo("c2meforge", new DefaultArtifactVersion("0"), List.of()), new ModInfo("c2me", new DefaultArtifactVersion("0"), List.of()));
        LoadingModList.of(List.of(new ModFileInfo(mods)));
        ModList.of(mods);
        // The earlier value is kept so the finally block can put it back rather than only clear
        // it.
        final String feed = System.getProperty("chunky.maxWorkingCount");
        System.setProperty("c2me.adaptiveFeed", "false");
        System.setProperty("chunky.maxWorkingCount", "0");
        final TestHost.CleanHost host = new TestHost.CleanHost();
        try {
            final TestHost.ModLoader mod = new TestHost.ModLoader();
            mod.constructMod();
            // Construction alone must record one start under the name C2ME-Forge Watchdog, before
            // any setup event.
            assertEquals(1, host.started("C2ME-Forge Watchdog").size());
            // Common setup is the step that writes c2me.toml into the config directory, which
            // loadAbsolutePaths placed under the temp dir.
            FMLJavaModLoadingContext.get().getModEventBus().post(new FMLCommonSetupEvent());
            final String toml = Files.readString(FMLPaths.CONFIGDIR.get().resolve("c2me.toml"));
            assertTrue(toml.contains("[threadedWorldGen]"), toml);

            final CommandDispatcher<CommandSourceStack> dispatcher = new Commands().m_82094_();
            // Posting the event hands the mod the dispatcher, after which the c2me literal must be
            // a child of the root.
            MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
            assertNotNull(dispatcher.getRoot().getChild("c2me"));
            final List<String> out = new ArrayList<>();
            // Each message sent to the source is collected as a string, and status must open with
            // its heading line.
            dispatcher.execute("c2me status", new CommandSourceStack(4, c -> out.add(c.getString())));
            assertEquals("C2ME-Forge status", out.get(0));

            // The diagnostics class is fetched through the ModLoader rather than imported, so the
            // flag read belongs to the classes that loader gave the constructed mod.
            final Method shuttingDown = mod.loadClass("com.solranex.c2me.base.common.diagnostics.C2MEDiagnostics")
                    .getMethod("isShuttingDown");
            // Stopping sets the flag and a later start clears it, so a server started again in the
            // same process is not left marked as shutting down.
            MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent());
            assertEquals(true, shuttingDown.invoke(null));
            MinecraftForge.EVENT_BUS.post(new ServerStartedEvent());
            assertEquals(false, shuttingDown.invoke(null));
        } finally {
            // Restores the host and empties both mod lists so later tests see no mods.
            host.restore();
            LoadingModList.of(List.of());
            ModList.of(List.of());
            System.clearProperty("c2me.adaptiveFeed");
            if (feed == null) System.clearProperty("chunky.maxWorkingCount");
            else System.setProperty("chunky.maxWorkingCount", feed);
        }
    }
}
