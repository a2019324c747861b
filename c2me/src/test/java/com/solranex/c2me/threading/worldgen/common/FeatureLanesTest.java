/*
 * Tests which namespaces FeatureLanes.needsLane lanes, and that the mixin's c2me$lanedPlace holds
 * FeatureLanes' LANE lock only around placements it lanes. FeatureLanes keeps its results in
 * static fields reached by reflection, and the installed ModList and the force property are global
 * too, so each test saves all four beforehand and puts them back afterwards. install swaps in a
 * fresh mod list and wipes both static fields before each case. Levels are dynamic proxies that
 * answer any call with the next object down, ending in a feature-to-key lookup.
 */
package com.solranex.c2me.threading.worldgen.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.solranex.c2me.threading.worldgen.mixin.lanes.MixinChunkGeneratorFeatureLanes;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.moddiscovery.ModInfo;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Which mods' features decorate one at a time, and the lane they take. */
class FeatureLanesTest {

    private static final String FORCE = "c2me.lanes.forceLostCities";

    private ModList savedMods;
    private Object savedUnsafe;
    private Map<String, Boolean> savedCache;
    private String savedForce;

    @SuppressWarnings("unchecked")
    private static Map<String, Boolean> cache() throws Exception {
        return (Map<String, Boolean>) field("NS_CACHE").get(null);
    }

    private static Field field(final String name) throws Exception {
        final Field f = FeatureLanes.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @BeforeEach
    void save() throws Exception {
        savedMods = ModList.get();
        savedUnsafe = field("unsafeNamespaces").get(null);
        // Copied, because install and restore clear the live map that cache() returns.
        savedCache = new HashMap<>(cache());
        savedForce = System.getProperty(FORCE);
    }

    @AfterEach
    void restore() throws Exception {
        // A null saved list is restored as an empty mod list.
        ModList.of(savedMods == null ? List.of() : savedMods.getMods());
        field("unsafeNamespaces").set(null, savedUnsafe);
        cache().clear();
        cache().putAll(savedCache);
        // Clearing when the property was unset keeps a force set by a test from leaking into later
        // tests.
        if (savedForce == null) System.clearProperty(FORCE);
        else System.setProperty(FORCE, savedForce);
    }

    /** Installs these mods and forgets the lanes worked out for the mods before. */
    private static void install(final ModInfo... mods) throws Exception {
        ModList.of(List.of(mods));
        field("unsafeNamespaces").set(null, null);
        cache().clear();
    }

    private static ModInfo mod(final String id, final String version, final String... deps) {
        return new ModInfo(id, new DefaultArtifactVersion(version), List.of(deps));
    }

    /** A level whose feature registry names each feature by the given map (null: no key). */
    private static WorldGenLevel level(final Map<PlacedFeature, String> keys) {
        // Every Registry call, whatever the method, looks up its first argument; a feature with no
        // key gives null.
        final Registry<?> registry = proxy(Registry.class, args -> {
            final String key = keys.get(args[0]);
            return key == null ? null : new ResourceLocation(key);
        });
        // The level and the access ignore the method and its arguments, so whichever call
        // FeatureLanes uses to reach the registry gets it.
        final RegistryAccess access = proxy(RegistryAccess.class, args -> registry);
        return proxy(WorldGenLevel.class, args -> access);
    }

    private static <T> T proxy(final Class<T> type, final java.util.function.Function<Object[], Object> answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> answer.apply(args)));
    }

    @Test
    void decorationOfARiskyModsFeatureRunsInTheLane() throws Exception {
        install(mod("lostcities", "1.20.1-7.4.0"));
        final PlacedFeature city = new PlacedFeature();
        final PlacedFeature tree = new PlacedFeature();
        // A PlacedFeature not in this map, like the fresh one below, gets no key.
        final WorldGenLevel level = level(Map.of(city, "lostcities:city", tree, "minecraft:tree"));
        final ReentrantLock lane = (ReentrantLock) field("LANE").get(null);
        final Method place = MixinChunkGeneratorFeatureLanes.class.getDeclaredMethod("c2me$lanedPlace", PlacedFeature.class,
                WorldGenLevel.class, ChunkGenerator.class, RandomSource.class, BlockPos.class, Operation.class);
        place.setAccessible(true);
        // An anonymous subclass gives an instance to invoke the private mixin method on.
        final Object mixin = new MixinChunkGeneratorFeatureLanes() {};

        // The operation's result reports whether the calling thread holds LANE during placement,
        // so true means laned.
        final Operation<Boolean> inLane = args -> lane.isHeldByCurrentThread();
        // lostcities 7.4.0 is laned; a minecraft feature and a keyless one place outside the lane.
        assertEquals(true, place.invoke(mixin, city, level, null, null, null, inLane));
        assertEquals(false, place.invoke(mixin, tree, level, null, null, null, inLane));
        assertEquals(false, place.invoke(mixin, new PlacedFeature(), level, null, null, null, inLane));
        // a placement that throws still leaves the lane
        final Operation<Boolean> fails = args -> { throw new IllegalStateException("placement failed"); };
        // Reflection wraps the placement's exception in InvocationTargetException; its cause shows
        // it passed through unchanged.
        final InvocationTargetException e = assertThrows(InvocationTargetException.class,
                () -> place.invoke(mixin, city, level, null, null, null, fails));
        assertInstanceOf(IllegalStateException.class, e.getCause());
        // isLocked rather than isHeldByCurrentThread, so a lock left held by any thread fails
        // here.
        assertFalse(lane.isLocked());
    }

    @Test
    void riskyRootsAndTheirDirectDependentsAreLaned() throws Exception {
        // blueprint and lostcities 7.4.2 are roots; addon and citybits depend on one directly,
        // addonaddon only through addon, other on minecraft.
        install(mod("blueprint", "6.0"), mod("lostcities", "1.20.1-7.4.2"), mod("addon", "1", "blueprint"),
                mod("addonaddon", "1", "addon"), mod("citybits", "1", "lostcities"), mod("other", "1", "minecraft"));
        for (final String ns : List.of("blueprint", "lostcities", "addon", "citybits")) assertTrue(FeatureLanes.needsLane(ns), ns);
        // Dependence counts one step only: addonaddon stays unlaned though addon is laned; an
        // empty namespace is not laned.
        for (final String ns : List.of("addonaddon", "other", "minecraft", "")) assertFalse(FeatureLanes.needsLane(ns), ns);
    }

    @Test
    void lostCities75AndNewerRunsParallelUnlessForced() throws Exception {
        // version -> whether Lost Cities is laned
        final Map<String, Boolean> cases = Map.of("1.20.1-7.5.2", false, "7.4.9", true, "8", false, "1.20.1-beta", true);
        // Each case installs its own mod list, so the unspecified order of Map.of does not matter.
        for (final Map.Entry<String, Boolean> c : cases.entrySet()) {
            install(mod("lostcities", c.getKey()));
            assertEquals(c.getValue(), FeatureLanes.needsLane("lostcities"), c.getKey());
        }
        System.setProperty(FORCE, "true");
        // Installed after the property is set, and install wipes the stored results, so the force
        // is taken into account.
        install(mod("lostcities", "1.20.1-7.5.2"));
        assertTrue(FeatureLanes.needsLane("lostcities"));
    }
}
