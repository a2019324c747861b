package com.solranex.c2me.fixes.chunkio.threading_issues.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.solranex.c2me.fixes.chunkio.threading_issues.mixin.MixinStructurePoolElement;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

import net.minecraft.world.level.levelgen.structure.pools.StructurePoolElement;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** The structure pool element codec, wrapped so one thread at a time runs it. */
class SynchronizedCodecTest {

    /**
     * ElementCodec never calls into the ops; they are only passed along, so the ops need no
     * behaviour of their own.
     */
    private static final DynamicOps<String> OPS = new DynamicOps<>() {};

    private static final class Element extends StructurePoolElement {
        final String name;

        Element(final String name) {
            this.name = name;
        }
    }

    /** An element codec: element to its name and back, running {@code inside} with the name during each call. */
    private static final class ElementCodec implements Codec<StructurePoolElement> {
        /**
         * Volatile so that a hook set on the test thread is seen by the pool threads that run
         * encode and decode.
         */
        volatile Consumer<String> inside = name -> {};

        @Override
        @SuppressWarnings("unchecked")
        public <T> DataResult<T> encode(final StructurePoolElement input, final DynamicOps<T> ops, final T prefix) {
            // The hook runs before the result is built, so a hook that blocks or throws does so in
            // the middle of the wrapped call.
            inside.accept(((Element) input).name);
            // Encodes by appending the name to the prefix: prefix "pool:" and name "house" give
            // "pool:house". The cast is unchecked because T is String in these tests.
            return DataResult.success((T) (prefix + ((Element) input).name));
        }

        @Override
        public <T> DataResult<Pair<StructurePoolElement, T>> decode(final DynamicOps<T> ops, final T input) {
            inside.accept((String) input);
            return DataResult.success(Pair.of(new Element((String) input), input));
        }
    }

    @Test
    void theElementCodecIsWrappedAndPassesCallsThrough() throws Exception {
        // The field is static and seen by other tests, so it is put back in finally even when an
        // assertion fails.
        final Codec<StructurePoolElement> saved = MixinStructurePoolElement.f_210468_;
        try {
            MixinStructurePoolElement.f_210468_ = new ElementCodec();
            // The mixin's static-init hook is private, so it is reached by reflection and run by
            // hand with a fresh CallbackInfo.
            final Method clinit = MixinStructurePoolElement.class.getDeclaredMethod("onCLInit", CallbackInfo.class);
            clinit.setAccessible(true);
            clinit.invoke(null, new CallbackInfo("<clinit>", false));
            final Codec<StructurePoolElement> codec = MixinStructurePoolElement.f_210468_;
            assertInstanceOf(SynchronizedCodec.class, codec);
            assertEquals("pool:house", codec.encode(new Element("house"), OPS, "pool:").result().orElseThrow());
            assertEquals("well", ((Element) codec.decode(OPS, "well").result().orElseThrow().getFirst()).name);
        } finally {
            MixinStructurePoolElement.f_210468_ = saved;
        }
    }

    @Test
    void oneThreadAtATimeWithNestedCallsLetIn() {
        // If the lock did not let its holder back in, or were never released, the nested and
        // waiting calls would hang. The preemptive timeout turns that hang into a failure.
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
            final ExecutorService threads = Executors.newCachedThreadPool(r -> {
                final Thread t = new Thread(r);
                // Daemon threads, so a thread left blocked cannot keep the JVM from exiting.
                t.setDaemon(true);
                return t;
            });
            final ElementCodec inner = new ElementCodec();
            final SynchronizedCodec<StructurePoolElement> codec = new SynchronizedCodec<>(inner);
            final CountDownLatch entered = new CountDownLatch(1);
            final CountDownLatch release = new CountDownLatch(1);
            inner.inside = name -> {
                switch (name) {
                    // a value holding a nested element: the codec reaches itself on the same thread
                    case "outer" -> assertEquals("in", codec.encode(new Element("in"), OPS, "").result().orElseThrow());
                    case "slow" -> {
                        entered.countDown();
                        try {
                            release.await();
                        } catch (InterruptedException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                    case "boom" -> throw new IllegalStateException("bad element");
                    default -> { }
                }
            };
            // Decoding "outer" encodes "in" from inside the same call on the same thread. It
            // returns only if the wrapper lets the thread that holds the lock in again.
            assertEquals("outer", ((Element) codec.decode(OPS, "outer").result().orElseThrow().getFirst()).name);

            // while one thread decodes, another thread's encode waits
            final CompletableFuture<Pair<StructurePoolElement, String>> slow =
                    CompletableFuture.supplyAsync(() -> codec.decode(OPS, "slow").result().orElseThrow(), threads);
            // Waits until the slow decode is inside the codec, so the encode below is sure to
            // arrive while the lock is held.
            assertTrue(entered.await(10, TimeUnit.SECONDS));
            final CompletableFuture<String> other =
                    CompletableFuture.supplyAsync(() -> codec.encode(new Element("fast"), OPS, "").result().orElseThrow(), threads);
            // No result within 300 ms shows the encode is waiting. The proof covers only that
            // window.
            assertThrows(TimeoutException.class, () -> other.get(300, TimeUnit.MILLISECONDS));
            release.countDown();
            assertEquals("fast", other.get(10, TimeUnit.SECONDS));
            // Rethrows any failure of the slow decode.
            slow.get(10, TimeUnit.SECONDS);

            // a call that throws does not keep the lock
            assertThrows(IllegalStateException.class, () -> codec.decode(OPS, "boom"));
            // This runs on another thread because the same thread may always re-enter. A lock left
            // held by the failed call would stop only other threads.
            assertEquals("after", CompletableFuture.supplyAsync(
                    () -> codec.encode(new Element("after"), OPS, "").result().orElseThrow(), threads).get(10, TimeUnit.SECONDS));
            threads.shutdown();
        });
    }
}
