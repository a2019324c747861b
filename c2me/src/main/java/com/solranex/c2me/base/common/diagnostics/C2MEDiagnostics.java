/*
 * Collects compatibility incidents reported by callers, deduplicates them in a concurrent map, and
 * later writes them to a text report. record picks the culprit frame from a stack, maps its class
 * to a mod id, counts the hit and logs one announcement. recordGenException unwraps async wrapper
 * exceptions before calling record. writeReport dumps every stored incident with its count. A
 * separate volatile flag, set by markShuttingDown and cleared by markStarted, lets watchdogs tell
 * shutdown from a hang.
 */
package com.solranex.c2me.base.common.diagnostics;

import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Records <em>other mods'</em> compatibility problems detected while C2ME manages chunks (deadlocks, worldgen errors,
 * thread-unsafe access) and writes a human-readable report a server owner can send to the affected mod's author.
 *
 * <p>Each incident records WHICH mod is at fault (mapped from the stack via the loaded-mod list), plain-English guidance,
 * and an actionable {@code @Redirect}/gate idea for the author.
 *
 * <p>Dedup: per (kind, culprit class, culprit method), so a recurring issue at the same place counts up instead of
 * spamming. The report is written to {@code <gameDir>/c2me-forge-diagnostics.txt}.
 *
 * <p>Disable with {@code -Dc2me.diagnostics=false}.
 */
public final class C2MEDiagnostics {

    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger("C2ME-Forge");

    /**
     * Any value other than "false" (case-insensitive), including a missing property, leaves
     * diagnostics on. It is read once, when the class loads.
     */
    public static final boolean ENABLED = !"false".equalsIgnoreCase(System.getProperty("c2me.diagnostics", "true"));

    /** Identifies the mod (NOT vanilla / Forge / C2ME / common libs) to blame — the first frame whose class isn't in one of these. */
    private static final String[] NON_CULPRIT_PREFIXES = {
            "java.", "jdk.", "sun.", "net.minecraft.", "net.minecraftforge.", "com.mojang.", "org.spongepowered.",
            "cpw.mods.", "com.solranex.c2me.", "it.unimi.", "com.google.", "io.github.llamalad7.", "org.apache.",
            "com.electronwill.",
    };

    /**
     * Keyed by the signature built in record. An entry is created once; afterwards only its
     * counter changes.
     */
    private static final Map<String, Incident> INCIDENTS = new ConcurrentHashMap<>();
    /**
     * Sum of occurrences over all incidents, so it exceeds INCIDENTS.size() when a signature
     * recurs; hasIncidents reads it.
     */
    private static final AtomicInteger TOTAL = new AtomicInteger();
    /**
     * Never reset, so the announcement appears at most once per process lifetime.
     */
    private static volatile boolean announced = false;
    /** Set during server shutdown so watchdogs can go silent (a clean shutdown is not a deadlock). */
    private static volatile boolean shuttingDown = false;

    private C2MEDiagnostics() {
    }

    public static void markShuttingDown() { shuttingDown = true; }
    /**
     * markStarted clears the flag that markShuttingDown sets.
     */
    public static void markStarted()      { shuttingDown = false; }
    public static boolean isShuttingDown() { return shuttingDown; }

    /**
     * Each constant carries the report title, the phrase printed after "The mod 'x' ", and the
     * hint shown to the mod author.
     */
    public enum Kind {
        SERVER_FREEZE("Server freeze / deadlock",
                "did something on the wrong thread that made the game freeze while C2ME was managing chunks",
                "The mod blocked the server thread waiting on a chunk during C2ME's async worldgen. Suggested compat: make the offending call non-blocking (e.g. @Redirect a synchronous getBlockEntity/getChunk to a non-blocking getChunk(status, load=false) that returns null when the chunk isn't ready)."),
        GEN_EXCEPTION("World-generation error",
                "threw an error while C2ME was generating a chunk, which can leave the chunk broken",
                "The mod's feature/structure generation threw. If it's thread-unsafe shared state, make it per-context; if it references missing worldgen data, guard it. Suggested compat: catch/skip the failing gen path for this mod, or force its features single-threaded (threadedWorldGen.allowThreadedFeatures gate)."),
        THREAD_UNSAFE("Thread-unsafe world access",
                "read or wrote world data from multiple threads at once, which can corrupt chunks",
                "The mod keeps mutable generator/world state in shared fields. Suggested compat: make that state thread-local / per-chunk, or gate the mod's worldgen to single-threaded.");

        final String title;
        final String plain;
        final String authorHint;
        Kind(String title, String plain, String authorHint) { this.title = title; this.plain = plain; this.authorHint = authorHint; }
    }

    /**
     * Holds the detail and stack summary of the first occurrence only; later hits with the same
     * signature just bump count.
     */
    private static final class Incident {
        final Kind kind;
        final String culpritMod;
        final String culpritClass;
        final String culpritMethod;
        final String detail;
        final String stackSummary;
        final AtomicInteger count = new AtomicInteger();

        Incident(Kind kind, String culpritMod, String culpritClass, String culpritMethod, String detail, String stackSummary) {
            this.kind = kind; this.culpritMod = culpritMod; this.culpritClass = culpritClass; this.culpritMethod = culpritMethod;
            this.detail = detail; this.stackSummary = stackSummary;
        }
    }

    /**
     * Records one occurrence of another-mod issue. {@code stack} is the stack trace captured at the point of detection (the
     * culprit is the first non-infrastructure frame in it). {@code detail} is a one-line human description.
     * Returns true if this is the FIRST occurrence of that signature. Never throws.
     */
    public static boolean record(Kind kind, StackTraceElement[] stack, String detail) {
        if (!ENABLED) return false;
        try {
            StackTraceElement culprit = findCulpritFrame(stack);
            String culpritClass = culprit != null ? culprit.getClassName() : "unknown";
            String culpritMethod = culprit != null ? culprit.getMethodName() : "unknown";
            String culpritMod = attributeMod(culpritClass);
            // Example signature: GEN_EXCEPTION|com.example.Feature|place. A later hit in the same
            // class and method reuses the stored Incident even when its detail text differs.
            String sig = kind + "|" + culpritClass + "|" + culpritMethod;
            // A one-element array lets the lambda report back, since lambdas cannot assign locals.
            // computeIfAbsent runs the mapper only when the key is new, so first becomes true for
            // exactly the call that created the entry.
            final boolean[] first = {false};
            Incident inc = INCIDENTS.computeIfAbsent(sig, s -> {
                first[0] = true;
                return new Incident(kind, culpritMod, culpritClass, culpritMethod, detail, summarizeStack(stack));
            });
            // The increment comes after creation, so a new incident starts at count 1.
            inc.count.incrementAndGet();
            TOTAL.incrementAndGet();
            announceOnce();
            return first[0];
        } catch (Throwable t) {
            return false;  // diagnostics must never break the caller
        }
    }

    /** Convenience: record a GEN_EXCEPTION from a thrown {@link Throwable} (uses its stack). */
    public static void recordGenException(Throwable t, String where) {
        if (!ENABLED || t == null) return;
        Throwable root = t;
        // Strips CompletionException and ExecutionException layers so the culprit is sought in the
        // real cause's stack. The loop stops at a wrapper whose cause is null or itself.
        while ((root instanceof java.util.concurrent.CompletionException || root instanceof java.util.concurrent.ExecutionException) && root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        // Cancellation and interruption are returned from silently, so only real errors are
        // recorded.
        if (root instanceof java.util.concurrent.CancellationException || root instanceof InterruptedException) return;
        // Example: where "decorate" with IllegalStateException("boom") gives the detail "decorate
        // -> IllegalStateException: boom". Messages longer than 200 characters are cut by trim.
        record(Kind.GEN_EXCEPTION, root.getStackTrace(), where + " -> " + root.getClass().getSimpleName() + (root.getMessage() != null ? ": " + trim(root.getMessage(), 200) : ""));
    }

    private static void announceOnce() {
        // Points to the report file on the first recorded incident.
        if (!announced) {
            announced = true;
            LOGGER.warn("[C2ME-Forge] Detected a mod-compatibility issue during chunk management. A diagnostics report will be written to c2me-forge-diagnostics.txt -- please send it to the mod author so they can add a fix.");
        }
    }

    // ─── stack analysis ─────────────────────────────────────────────────────────────────────────────────────────────

    private static StackTraceElement findCulpritFrame(StackTraceElement[] stack) {
        // Frames run innermost call first. The first class outside every prefix is the culprit. A
        // stack of only infrastructure frames returns null, which record turns into "unknown".
        if (stack == null) return null;
        for (StackTraceElement e : stack) {
            String c = e.getClassName();
            boolean infra = false;
            for (String p : NON_CULPRIT_PREFIXES) {
                if (c.startsWith(p)) { infra = true; break; }
            }
            if (!infra) return e;
        }
        return null;
    }

    /** Resolve a class name to a loaded mod id contained in it, else the root package. */
    private static String attributeMod(String className) {
        try {
            // Matches by substring: com.example.coolmod.Foo with a loaded id "coolmod" yields
            // "coolmod". Mods are tried in list order, and the first id contained in the name
            // wins.
            var list = net.minecraftforge.fml.loading.LoadingModList.get();
            if (list != null && className != null) {
                String lower = className.toLowerCase();
                for (var mod : list.getMods()) {
                    String id = mod.getModId();
                    if (id == null || id.length() < 4) continue;  // skip too-short/ambiguous ids
                    if (lower.contains(id.toLowerCase())) return id;
                }
            }
        } catch (Throwable ignored) {
        }
        // fallback: the root package of the culprit class
        if (className != null) {
            // Example fallback: org.example.Thing gives "org.example (unknown mod id)". A name
            // with no dot gives "unknown". This path also runs when the mod list is null or the
            // lookup throws.
            String[] parts = className.split("\\.");
            if (parts.length >= 2) return parts[0] + "." + parts[1] + " (unknown mod id)";
        }
        return "unknown";
    }

    private static String summarizeStack(StackTraceElement[] stack) {
        if (stack == null) return "";
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (StackTraceElement e : stack) {
            // Keeps at most 12 frames; a thirteenth frame, if any, is replaced by a single
            // ellipsis line.
            if (n++ >= 12) { sb.append("        ...\n"); break; }
            sb.append("        at ").append(e).append('\n');
        }
        return sb.toString();
    }

    // ─── report ────────────────────────────────────────────────────────────────────────────────────────────────────

    public static boolean hasIncidents() { return TOTAL.get() > 0; }

    public static void writeReport() {
        // Nothing is written when diagnostics are off or nothing was recorded.
        if (!ENABLED || INCIDENTS.isEmpty()) return;
        try {
            Path path = gameDir().resolve("c2me-forge-diagnostics.txt");
            // newBufferedWriter truncates an existing file, so each call rewrites the report with
            // the current incidents and counts.
            try (Writer w = Files.newBufferedWriter(path, java.nio.charset.StandardCharsets.UTF_8)) {
                w.write("=========================  C2ME-Forge Diagnostics  =========================\n");
                w.write(env() + "\n\n");
                w.write("C2ME manages chunk loading/generation in parallel. While doing so it detected the\n");
                w.write("following issue(s) caused by OTHER mods. These are usually invisible in normal logs.\n");
                w.write("Send this file to the affected mod's author (or the C2ME-Forge author) for a fix.\n\n");
                // Example: one signature hit three times reports 1 distinct issue and 3 total
                // occurrences.
                w.write(">> " + INCIDENTS.size() + " distinct issue(s), " + TOTAL.get() + " total occurrence(s).\n");
                int idx = 1;
                // ConcurrentHashMap iteration order is unspecified, so issue numbers need not
                // follow first-occurrence order. Incidents added during the write may or may not
                // appear.
                for (Incident inc : INCIDENTS.values()) {
                    w.write("\n──────────────────────────────────────────────────────────────────────────────\n");
                    w.write("ISSUE #" + (idx++) + " — " + inc.kind.title + "   (x" + inc.count.get() + ")\n");
                    w.write("  Mod:    " + inc.culpritMod + "\n");
                    w.write("  Where:  " + inc.culpritClass + "#" + inc.culpritMethod + "\n");
                    w.write("  Detail: " + inc.detail + "\n\n");
                    w.write("  In plain English:\n");
                    w.write("    The mod '" + inc.culpritMod + "' " + inc.kind.plain + ".\n\n");
                    w.write("  For the mod author:\n");
                    w.write("    " + inc.kind.authorHint + "\n\n");
                    w.write("  Stack:\n" + inc.stackSummary);
                }
                w.write("\n──────────────────────────────────────────────────────────────────────────────\n");
                w.write("How to help: send c2me-forge-diagnostics.txt to the mod author named above.\n");
                w.write("A C2ME-Forge compatibility patch can then be added without reproducing your setup.\n");
            }
            LOGGER.warn("[C2ME-Forge] Wrote compatibility diagnostics ({} issue(s)) to {} -- please share it with the mod author.", INCIDENTS.size(), path.toAbsolutePath());
        } catch (Throwable t) {
            // Any failure, such as an I/O error, is only logged as a warning, so callers never see
            // an exception.
            LOGGER.warn("[C2ME-Forge] Could not write diagnostics report: {}", t.toString());
        }
    }

    private static String env() {
        // Each lookup is guarded on its own, so one failing query leaves only that field as "?".
        String mc = "?", forge = "?", mods = "?";
        try {
            var list = net.minecraftforge.fml.loading.LoadingModList.get();
            if (list != null) mods = String.valueOf(list.getMods().size());
        } catch (Throwable ignored) { }
        try { mc = net.minecraftforge.versions.mcp.MCPVersion.getMCVersion(); } catch (Throwable ignored) { }
        try { forge = net.minecraftforge.versions.forge.ForgeVersion.getVersion(); } catch (Throwable ignored) { }
        long heapMB = Runtime.getRuntime().maxMemory() / (1024L * 1024L);
        return "C2ME-Forge  |  Minecraft " + mc + "  |  Forge " + forge + "  |  " + mods + " mods  |  " + heapMB + " MB max heap";
    }

    private static java.nio.file.Path gameDir() {
        // Falls back to the working directory when the Forge path lookup throws.
        try { return net.minecraftforge.fml.loading.FMLPaths.GAMEDIR.get(); } catch (Throwable ignored) { return java.nio.file.Paths.get("."); }
    }

    /**
     * A cut string has max characters plus one ellipsis character. recordGenException checks
     * getMessage for null before calling this.
     */
    private static String trim(String s, int max) { return s.length() <= max ? s : s.substring(0, max) + "…"; }

    /**
     * Returns the very array findCulpritFrame scans, for use by other classes in this package.
     */
    static String[] nonCulpritPrefixes() { return NON_CULPRIT_PREFIXES; }
}
