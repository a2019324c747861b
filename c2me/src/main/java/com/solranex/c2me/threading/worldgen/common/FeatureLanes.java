package com.solranex.c2me.threading.worldgen.common;

import com.mojang.logging.LogUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import net.minecraftforge.fml.ModList;
import net.minecraftforge.forgespi.language.IModInfo;

import org.slf4j.Logger;

/**
 * Feature-decoration lanes: decoration of features from the risky mods and
 * every mod depending on them is serialized through a single lock, while the
 * rest of decoration stays parallel.
 */
public final class FeatureLanes {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Mods whose decoration (together with that of their dependents) is
     * serialized.
     */
    private static final Set<String> RISKY_ROOTS = Set.of("blueprint", "lostcities");
    /**
     * Stays null until the first unsafe() call, then holds one set for the rest of the process.
     */
    private static volatile Set<String> unsafeNamespaces = null;
    private static final ReentrantLock LANE = new ReentrantLock();
    /**
     * Filled only while the unsafe set is non-empty.
     */
    private static final Map<String, Boolean> NS_CACHE = new ConcurrentHashMap<>();
    /**
     * Read only by stall reports. The lock itself tracks ownership.
     */
    private static volatile Thread holder;
    /** The feature that currently holds the lane, shown in stall reports. */
    private static volatile Object holderFeature;

    /**
     * Whether the installed Lost Cities is version 7.5 or newer. Any failure to
     * read or parse the version keeps the serial path.
     */
    private static boolean lostCitiesThreadSafe() {
        if (Boolean.getBoolean("c2me.lanes.forceLostCities")) return false; // system property forces the serial path
        try {
            return ModList.get().getModContainerById("lostcities").map(c -> {
                final String v = c.getModInfo().getVersion().toString();
                // "1.20.1-7.5.2" becomes "7.5.2", giving major 7 and minor 5, so true. "7.4" gives
                // false. Without '-', the whole string is parsed. An unparsable major throws and
                // ends up as false.
                final String[] p = v.substring(v.lastIndexOf('-') + 1).split("\\.");
                final int major = Integer.parseInt(p[0].replaceAll("\\D", ""));
                final int minor = p.length > 1 ? Integer.parseInt(p[1].replaceAll("\\D.*", "")) : 0;
                return major > 7 || (major == 7 && minor >= 5);
            }).orElse(false);
        } catch (final Throwable t) {
            return false;
        }
    }

    private static Set<String> resolveUnsafeNamespaces() {
        final Set<String> out = new HashSet<>();
        final Set<String> roots = new HashSet<>(RISKY_ROOTS);
        if (roots.contains("lostcities") && lostCitiesThreadSafe()) {
            roots.remove("lostcities");
            LOGGER.info("[EXP-015 feature-lanes] Lost Cities 7.5+ generates thread-safely: its decoration stays parallel");
        }
        try {
            for (final IModInfo mod : ModList.get().getMods()) {
                final String id = mod.getModId();
                // Only direct dependencies are checked. A mod that depends on a dependent of a
                // root stays parallel.
                if (roots.contains(id)) { out.add(id); continue; }
                for (final IModInfo.ModVersion dep : mod.getDependencies()) {
                    if (roots.contains(dep.getModId())) { out.add(id); break; }
                }
            }
        } catch (final Throwable t) {
            LOGGER.warn("[EXP-015 feature-lanes] mod scan failed; lanes disabled", t);
        }
        if (!out.isEmpty()) {
            LOGGER.info("[EXP-015 feature-lanes] serializing decoration for {} namespaces (dependents of {}): {}",
                    out.size(), roots, out);
        }
        return out;
    }

    /**
     * Double-checked locking, so the mod scan runs at most once even under concurrent first calls.
     */
    private static Set<String> unsafe() {
        Set<String> s = unsafeNamespaces;
        if (s == null) {
            synchronized (FeatureLanes.class) {
                s = unsafeNamespaces;
                if (s == null) unsafeNamespaces = s = resolveUnsafeNamespaces();
            }
        }
        return s;
    }

    /** Is this feature's namespace one of the serialized mods? */
    public static boolean needsLane(final String namespace) {
        final Set<String> s = unsafe();
        // With nothing to serialize, every feature skips the lane.
        if (s.isEmpty()) return false;
        final Boolean cached = NS_CACHE.get(namespace);
        if (cached != null) return cached;
        final boolean v = s.contains(namespace);
        NS_CACHE.put(namespace, v);
        return v;
    }

    private static final AtomicBoolean STALL_REPORTED = new AtomicBoolean();

    /**
     * Acquires the lane. A waiter that gets no lane within 30 s reports the
     * stall (once, with the holder's stack) and then keeps waiting.
     */
    public static void enterLane(final Object feature) {
        if (!LANE.tryLock()) {
            boolean got = false;
            try {
                // tick = 50 ms; 30 s is an obvious stall, not system noise.
                got = LANE.tryLock(30L, TimeUnit.SECONDS);
            } catch (final InterruptedException e) {
                // The interrupt flag is restored. got stays false, so the thread reports and then
                // waits without interruption.
                Thread.currentThread().interrupt();
            }
            if (!got) {
                reportStall(feature);
                // After a timeout this waits with no limit, so the caller always leaves holding
                // the lane.
                LANE.lock();
            }
        }
        // Set only after acquiring, so a report names the actual owner.
        holder = Thread.currentThread();
        holderFeature = feature;
    }

    /**
     * Must run on the thread that entered, once per enterLane. Otherwise unlock throws
     * IllegalMonitorStateException.
     */
    public static void exitLane() {
        holder = null;
        holderFeature = null;
        LANE.unlock();
    }

    private static void reportStall(final Object waitingFeature) {
        if (!STALL_REPORTED.compareAndSet(false, true)) return; // once per process
        // Read once, because the holder may release between the timeout and this line.
        final Thread h = holder;
        final StringBuilder stack = new StringBuilder();
        if (h != null) {
            for (final StackTraceElement e : h.getStackTrace()) stack.append("\n\tat ").append(e);
        }
        LOGGER.warn("[EXP-015 feature-lanes] {} has waited 30 s for the feature lane to place {}; "
                        + "it is held by {} placing {}. A feature that waits on another chunk while holding the lane cannot finish "
                        + "(vanilla would hang the same way). Holder's stack:{}",
                Thread.currentThread().getName(), shorten(waitingFeature),
                h != null ? h.getName() : "(released meanwhile)", shorten(holderFeature), stack);
    }

    private static String shorten(final Object o) {
        final String s = String.valueOf(o);
        // A 250-character string comes back as 203 characters: 200 plus "...".
        return s.length() > 200 ? s.substring(0, 200) + "..." : s;
    }

    private FeatureLanes() {
    }

}
