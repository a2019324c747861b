package com.solranex.c2me.base.common.config;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.io.ParsingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraftforge.fml.loading.FMLPaths;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The options of {@code <config dir>/c2me.toml}.
 * <p>
 * Module {@code Config} classes register each option here and get back the user's value (the default when the file
 * or the key is absent, or the value unusable). {@link #flushConfig()} writes every option registered so far into the
 * file, adding only the keys the file lacks, so values a user set stay as they are.
 * <p>
 * The file is read again on every lookup instead of being cached: lookups are few (one per option, at class
 * initialisation or mixin-plugin time), and a cache could serve a stale file.
 */
public final class ConfigSystem {

    public static final Logger LOGGER = LoggerFactory.getLogger("C2ME Config");

    static final String FILE_NAME = "c2me.toml";

    /** Comment written for an option registered without one (EarlyConfig's switches). */
    private static final String SWITCH_COMMENT = "Feature switch: false turns it off";

    /** Registered options by key, in registration order (the order a new file lists them in). Guarded by the class. */
    private static final Map<String, Option> OPTIONS = new LinkedHashMap<>();

    private record Option(Object defaultValue, @Nullable String comment) {
    }

    private ConfigSystem() {
    }

    /** Registers a true/false option and returns the user's value, or {@code def}. */
    public static boolean booleanOption(String key, boolean def, String comment) {
        // The option is registered before the file is read, so flushConfig lists the key even when
        // the user's value is missing or unusable.
        register(key, def, comment);
        final Object v = userValue(key);
        if (v == null) return def;
        if (v instanceof Boolean b) return b;
        LOGGER.warn("{}: {} = {} is not true or false; using {}", FILE_NAME, key, v, def);
        return def;
    }

    /** Registers a whole-number option and returns the user's value, at least {@code min}, or {@code def}. */
    public static int intOption(String key, int def, int min, String comment) {
        register(key, def, comment);
        final Object v = userValue(key);
        if (v == null) return def;
        // TOML integers come back as Integer or, when they do not fit, Long; fractions are refused.
        if (!(v instanceof Integer || v instanceof Long)) {
            LOGGER.warn("{}: {} = {} is not a whole number; using {}", FILE_NAME, key, v, def);
            return def;
        }
        final long raw = ((Number) v).longValue();
        // Example with min 1: a raw 0 becomes 1, a raw 5000000000 becomes 2147483647 and a raw 64
        // is unchanged. Each changed value is logged below.
        final int clamped = (int) Math.max(min, Math.min(Integer.MAX_VALUE, raw));
        if (clamped != raw) {
            LOGGER.warn("{}: {} = {} is outside {}..{}; using {}", FILE_NAME, key, raw, min, Integer.MAX_VALUE, clamped);
        }
        return clamped;
    }

    /**
     * Registers an option so {@link #flushConfig()} writes it. Registering a key again is harmless: the first
     * registration stays, except that a comment given later fills in a missing one.
     */
    static synchronized void register(String key, Object def, @Nullable String comment) {
        // This is synchronized with flushConfig, so a registration during a flush waits instead of
        // changing OPTIONS mid-iteration.
        final Option old = OPTIONS.get(key);
        if (old == null) {
            OPTIONS.put(key, new Option(def, comment));
        } else if (old.comment() == null && comment != null) {
            OPTIONS.put(key, new Option(old.defaultValue(), comment));
        }
    }

    /** The value the user's c2me.toml holds for {@code key} (a dotted path), or null. */
    @Nullable
    static Object userValue(String key) {
        // The file is parsed anew on each call. A file that fails to parse yields null here, so
        // every option falls back to its default.
        final CommentedConfig user = readUser();
        return user == null ? null : user.get(key);
    }

    static Path configFile() {
        return FMLPaths.CONFIGDIR.get().resolve(FILE_NAME);
    }

    /** The parsed file; null when it does not exist or cannot be read or parsed (defaults then apply). */
    @Nullable
    private static CommentedConfig readUser() {
        try {
            final Path file = configFile();
            // A missing path, or one that is not a regular file such as a directory, counts as
            // absent.
            if (!Files.isRegularFile(file)) return null;
            return parse(file);
        } catch (Throwable t) {
            LOGGER.warn("Could not read {}; using defaults: {}", FILE_NAME, t.toString());
            return null;
        }
    }

    private static CommentedConfig parse(Path file) throws IOException {
        // Tables the writer creates keep insertion order; the parser's own tables keep NightConfig's default order.
        final CommentedConfig config = TomlFormat.newConfig(LinkedHashMap::new);
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            new TomlParser().parse(reader, config, ParsingMode.REPLACE);
        }
        return config;
    }

    /**
     * Writes c2me.toml with every option registered so far: keys the file lacks are added with their default and a
     * one-line comment naming it; everything already in the file (values, comments, unknown keys) is kept. A file that
     * cannot be parsed is left untouched, so a typo never costs the user their settings. Nothing is written when
     * nothing is missing, so calling this again is harmless.
     */
    public static synchronized void flushConfig() {
        final Path file = configFile();
        final boolean exists = Files.exists(file);
        final CommentedConfig config;
        try {
            // A missing file starts from an empty config. A parse failure returns without writing,
            // whereas readUser would just fall back to defaults.
            config = exists ? parse(file) : TomlFormat.newConfig(LinkedHashMap::new);
        } catch (Throwable t) {
            LOGGER.warn("{} could not be parsed, so it is not rewritten (fix or delete it to get the missing options): {}",
                    file, t.toString());
            return;
        }
        int added = 0;
        for (Map.Entry<String, Option> e : OPTIONS.entrySet()) {
            final String key = e.getKey();
            // contains and set treat the key as a dotted path, so ioSystem.async is the key async
            // inside the table ioSystem.
            if (config.contains(key)) continue;
            final Option option = e.getValue();
            config.set(key, option.defaultValue());
            final String comment = option.comment() != null ? option.comment() : SWITCH_COMMENT;
            // The leading space keeps the text apart from the comment marker.
            config.setComment(key, " " + comment + " (default: " + option.defaultValue() + ")");
            added++;
        }
        // A new file is written even when no option is missing, so the file exists after the first
        // flush.
        if (exists && added == 0) return;
        try {
            final StringWriter out = new StringWriter();
            new TomlWriter().write(config, out);
            // The config directory may not exist yet on a first start.
            Files.createDirectories(file.getParent());
            Files.writeString(file, out.toString(), StandardCharsets.UTF_8);
            LOGGER.info("Wrote {} ({} option(s) added, {} registered)", file, added, OPTIONS.size());
        } catch (IOException ex) {
            LOGGER.warn("Could not write {}: {}", file, ex.toString());
        }
    }
}
