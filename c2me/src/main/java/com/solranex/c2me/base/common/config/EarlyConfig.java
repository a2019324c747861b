package com.solranex.c2me.base.common.config;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import net.minecraftforge.fml.loading.LoadingModList;

import org.jetbrains.annotations.Nullable;

/**
 * Feature switches read at mixin-plugin time, before any mod is constructed: it reads c2me.toml itself (through
 * {@link ConfigSystem}'s reader, which needs only FML's config dir) and FML's loading mod list.
 * <p>
 * It also keeps the final on/off state of each module, which the {@code c2me status} command shows.
 */
public final class EarlyConfig {

    /** When true, incompatible mods no longer turn features off; the config alone decides. */
    private static final String IGNORE_INCOMPATIBILITY = "com.solranex.c2me.base.config.ignoreIncompatibility";

    /** Module key -> enabled, sorted by key for the status listing. */
    private static final Map<String, Boolean> MODULES = new ConcurrentSkipListMap<>();

    private EarlyConfig() {
    }

    /**
     * Why the feature switched by {@code key} is off, or null when it is on. In order:
     * <ol>
     *     <li>one of {@code incompatibleModIds} is loading (unless
     *         {@code -Dcom.solranex.c2me.base.config.ignoreIncompatibility=true});</li>
     *     <li>the legacy {@code -D} property, when set, decides: {@code false} turns the feature off, any other value
     *         leaves it on;</li>
     *     <li>{@code key = false} in c2me.toml turns it off.</li>
     * </ol>
     * The key is registered (default true) so c2me.toml lists it.
     */
    @Nullable
    public static String offReason(@Nullable String legacyProperty, String key, String... incompatibleModIds) {
        // The switch is registered before any early return, so c2me.toml lists it even when an
        // incompatible mod or a -D property decides the outcome.
        registerSwitch(key, null);
        if (!Boolean.getBoolean(IGNORE_INCOMPATIBILITY)) {
            // The first loading mod id found is the one named in the reason.
            for (String modId : incompatibleModIds) {
                if (isModLoading(modId)) {
                    return "incompatible with " + modId + ", which is installed";
                }
            }
        }
        if (legacyProperty != null) {
            final String legacy = System.getProperty(legacyProperty);
            if (legacy != null) {
                // Case and surrounding spaces are ignored, so " False " turns the feature off. Any
                // other value, such as "no" or "0", leaves it on and skips the c2me.toml check.
                return "false".equalsIgnoreCase(legacy.trim()) ? "-D" + legacyProperty + "=false" : null;
            }
        }
        // A null comment never replaces one already given through registerSwitch.
        return ConfigSystem.booleanOption(key, true, null) ? null : key + " = false in " + ConfigSystem.FILE_NAME;
    }

    /**
     * Registers a switch (default true) so c2me.toml lists it even when no mixin plugin asked about it. The comment,
     * when given, describes the switch; registering the same key again (as {@link #offReason} does) is harmless.
     */
    public static void registerSwitch(String key, @Nullable String comment) {
        ConfigSystem.register(key, true, comment);
    }

    /** Records a module's final state; the last call for a module wins. */
    public static void recordModule(String moduleKey, boolean enabled) {
        // The sorted concurrent map allows calls from several plugin instances without locking. A
        // null module key would throw.
        MODULES.put(moduleKey, enabled);
    }

    /** Every recorded module with its state, sorted by module key. */
    public static Map<String, Boolean> modules() {
        // This is the live map, so later recordModule calls show up in it.
        return MODULES;
    }

    /** Whether FML's loading mod list has a mod file with this id; false when the list cannot be read. */
    private static boolean isModLoading(String modId) {
        try {
            final LoadingModList list = LoadingModList.get();
            // A null list counts as not loading.
            return list != null && list.getModFileById(modId) != null;
        } catch (Throwable t) {
            return false;
        }
    }
}
