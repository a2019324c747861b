package com.solranex.c2me.compat.chunky.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Chunky's version read: the bytes last read answer later reads that find no resource. */
class MixinChunkyTest {

    private static final String NAME = "version.properties";

    /** Chunky's class loader: serves the version resource while {@code version} is set; the first stream may fail to read. */
    private static final class Loader extends ClassLoader {
        String version;
        boolean firstReadFails;

        Loader() {
            super(null);
        }

        @Override
        public InputStream getResourceAsStream(final String name) {
            if (!NAME.equals(name) || version == null) return null;
            if (firstReadFails) {
                firstReadFails = false;
                return new InputStream() {
                    @Override
                    public int read() throws IOException {
                        throw new IOException("jar closed");
                    }
                };
            }
            return new ByteArrayInputStream(version.getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object saved;

    private static Field cache() throws Exception {
        final Field f = MixinChunky.class.getDeclaredField("c2me$cachedVersionProps");
        f.setAccessible(true);
        return f;
    }

    @BeforeEach
    void forgetEarlierReads() throws Exception {
        saved = cache().get(null);
        cache().set(null, null);
    }

    @AfterEach
    void restore() throws Exception {
        cache().set(null, saved);
    }

    /** Chunky.loadVersion's getResourceAsStream call, through the mixin's redirect; the stream's text. */
    private static String loadVersion(final ClassLoader loader) throws Exception {
        final Method m = MixinChunky.class.getDeclaredMethod("c2me$safeVersionResource", ClassLoader.class, String.class);
        m.setAccessible(true);
        try (InputStream in = (InputStream) m.invoke(new MixinChunky(), loader, NAME)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    void aVersionReadOnceAnswersLaterMisses() throws Exception {
        final Loader loader = new Loader();
        loader.version = "version=1.3.92\n";
        assertEquals("version=1.3.92\n", loadVersion(loader));
        loader.version = null;
        assertEquals("version=1.3.92\n", loadVersion(loader));
    }

    @Test
    void withNothingReadAMissIsVersionZeroAndAFailedReadIsNotKept() throws Exception {
        final Loader loader = new Loader();
        assertEquals("version=0.0.0\n", loadVersion(loader));
        // a stream that cannot be read is replaced by a fresh one from the loader, and nothing is cached
        loader.version = "version=1.3.92\n";
        loader.firstReadFails = true;
        assertEquals("version=1.3.92\n", loadVersion(loader));
        loader.version = null;
        assertEquals("version=0.0.0\n", loadVersion(loader));
    }
}
