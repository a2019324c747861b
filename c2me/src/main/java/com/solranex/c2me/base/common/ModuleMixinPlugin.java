package com.solranex.c2me.base.common;

import com.solranex.c2me.base.common.config.EarlyConfig;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import net.minecraftforge.fml.loading.LoadingModList;

import org.objectweb.asm.tree.ClassNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

public class ModuleMixinPlugin implements IMixinConfigPlugin {

    static final Logger LOGGER = LoggerFactory.getLogger("C2ME Modules Manager");
    /**
     * Static so the bootstrap runs once per JVM even though each mixin config creates its own
     * plugin instance.
     */
    private static boolean mixinExtrasInitialized = false;

    /** Print the build identity banner once per JVM, on the first C2ME mixin-plugin load. Reads
     *  {@code /c2me-build.properties}; falls back to a placeholder text if it is missing or unreadable. */
    private static boolean buildBannerPrinted = false;
    private static void printBuildBanner() {
        // Not synchronized; plugin loading is assumed single-threaded, otherwise the banner could
        // print twice.
        if (buildBannerPrinted) return;
        buildBannerPrinted = true;
        String info = "build stamp unavailable";
        try (InputStream in = ModuleMixinPlugin.class.getResourceAsStream("/c2me-build.properties")) {
            if (in != null) {
                var p = new Properties();
                p.load(in);
                info = "v" + p.getProperty("modVersion", "?")
                        + "  build " + p.getProperty("buildStamp", "?")
                        + "  (#" + p.getProperty("buildMillis", "?") + ")";
            }
        } catch (Throwable ignored) {}
        LOGGER.info("========================================================");
        LOGGER.info("[C2ME-Forge] BOOTING  {}", info);
        LOGGER.info("========================================================");
    }

    @Override
    public void onLoad(String mixinPackage) {
        printBuildBanner();
        if (!mixinExtrasInitialized) {
            try {
                // Set only on success, so a later plugin load retries the init after a failure.
                MixinExtrasBootstrap.init();
                mixinExtrasInitialized = true;
            } catch (Throwable t) {
                // A failed init must not abort loading; the rest of C2ME keeps going.
                LOGGER.warn("MixinExtras not available in this layer; MixinExtras-based features rely on its own bootstrap");
            }
        }
        // Must precede the disable checks, which all key off moduleKey.
        moduleKey = deriveModuleKey(mixinPackage);
        LOGGER.info("Initializing {}", mixinPackage);
        // Boolean.getBoolean is true only for the exact system property "true"; absent means
        // enabled.
        isEnabled = !Boolean.getBoolean("c2me.disableModule." + moduleKey);
        if (!isEnabled) {
            LOGGER.info("Disabling {} (c2me.disableModule.{}=true)", mixinPackage, moduleKey);
            // Recorded even when disabled, so EarlyConfig sees the state of every module that
            // loaded.
            EarlyConfig.recordModule(moduleKey, false);
            return;
        }
        // With Valkyrien Skies present, the no-tick view distance module is turned off unless incompatibilities
        // are explicitly ignored.
        final String disableReason;
        // Valkyrien Skies here overrides any config switch; only the ignoreIncompatibility
        // property lets the config decide.
        if ("notickvd".equals(moduleKey) && isModLoading("valkyrienskies")
                && !Boolean.getBoolean("com.solranex.c2me.base.config.ignoreIncompatibility")) {
            disableReason = "Valkyrien Skies is installed: its ship physics only uses chunks that are ticking-ready, " +
                    "and no-tick view distance keeps chunks beyond simulation distance loaded but not ticking-ready";
        } else {
            // Config-driven switch: EarlyConfig decides whether the module is off and why.
            final String[] configSwitch = TOML_SWITCHES.get(moduleKey);
            // Modules absent from TOML_SWITCHES have no config switch and stay enabled at this
            // point.
            disableReason = configSwitch == null ? null
                    : EarlyConfig.offReason(null, configSwitch[0], Arrays.copyOfRange(configSwitch, 1, configSwitch.length));
        }
        if (disableReason != null) {
            isEnabled = false;
            LOGGER.info("Disabling {} ({})", mixinPackage, disableReason);
        }
        EarlyConfig.recordModule(moduleKey, isEnabled);
    }

    /** Modules driven by config switches. First element is the config key; the rest are mod ids passed along
     *  to {@link EarlyConfig#offReason}. */
    private static final Map<String, String[]> TOML_SWITCHES = Map.of(
            "notickvd", new String[]{"noTickViewDistance.enabled", "valkyrienskies"},
            "threading.worldgen", new String[]{"threadedWorldGen.enabled"},
            "rewrites.chunkio", new String[]{"ioSystem.replaceImpl"},
            "threading.chunkio", new String[]{"ioSystem.async", "radon"});

    /**
     * Mixins (simple class names) that are not applied when the named mod, which does the same job, is installed.
     */
    private static final Map<String, String> MIXIN_YIELDS_TO = Map.of(
            "MixinChainedBlockSource", "noisium");

    /** Whether FML's loading mod list contains a mod file with this id; false if the list cannot be read. */
    protected static boolean isModLoading(String modId) {
        try {
            // A null mod list throws here and is caught, so it counts as "not loading".
            return LoadingModList.get().getModFileById(modId) != null;
        } catch (Throwable t) {
            return false;
        }
    }

    /** The package segments after {@code c2me} and before {@code mixin}, joined with dots
     *  (e.g. {@code com.solranex.c2me.threading.worldgen.mixin} -> {@code threading.worldgen}). */
    private static String deriveModuleKey(String mixinPackage) {
        final String[] split = mixinPackage.split("\\.");
        // If no "c2me" segment exists, the loop below starts at index 0 and uses the whole package
        // up to "mixin".
        int c2meIdx = -1;
        for (int i = 0; i < split.length; i++) {
            if (split[i].equals("c2me")) {
                c2meIdx = i;
                break;
            }
        }
        final StringBuilder key = new StringBuilder();
        // Stops at the first "mixin" segment; a package with nothing between c2me and mixin yields
        // "", matching the field default.
        for (int i = c2meIdx + 1; i < split.length && !split[i].equals("mixin"); i++) {
            if (key.length() > 0) key.append('.');
            key.append(split[i]);
        }
        return key.toString();
    }

    /**
     * Per instance because each mixin config package gets its own plugin.
     */
    protected String moduleKey = "";
    protected boolean isEnabled = true;

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // A disabled module suppresses every mixin in it before any per-mixin rule is checked.
        if (!isEnabled) return false;
        // lastIndexOf returns -1 for an unqualified name, so +1 keeps the whole string.
        final String simpleName = mixinClassName.substring(mixinClassName.lastIndexOf('.') + 1);
        // Per-mixin kill switch.
        if (Boolean.getBoolean("c2me.disableMixin." + simpleName)) {
            LOGGER.warn("Disabling {} (c2me.disableMixin.{}=true)", mixinClassName, simpleName);
            return false;
        }
        final String yieldTo = MIXIN_YIELDS_TO.get(simpleName);
        // Checked at apply time against FML's list, so a yield target must be in the loading mod
        // list, not merely present on disk.
        if (yieldTo != null && isModLoading(yieldTo)) {
            LOGGER.info("Not applying {}: {} does the same job", mixinClassName, yieldTo);
            return false;
        }
        // Every *Probe mixin is a test/diagnostic hook and stays off unless
        // explicitly enabled with -Dc2me.debug.mixinProbes=true.
        if (mixinClassName.endsWith("Probe")) {
            final boolean on = Boolean.getBoolean("c2me.debug.mixinProbes");
            if (on) {
                LOGGER.warn("Applying test probe {} (c2me.debug.mixinProbes=true)", mixinClassName);
            }
            return on;
        }
        return true;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        // Null means only the mixins listed in the config JSON are used.
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

}
