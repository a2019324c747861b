/*
 * Checks FarChunkWriteReporter by pointing System.err at a buffer while messages shaped like
 * vanilla's far-chunk setBlock warning are reported, then keeping only the log lines that hold a
 * marker. One test expects each offender to be warned about once, named without its @hex suffix
 * and cut when long; the other expects a summary on the thousandth report. The reporter's total is
 * not reset between tests, so the summary test first brings it to a multiple of 1000.
 */
package com.solranex.c2me.server.utils.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Far-chunk writes as MixinWorldGenRegion hands them over: vanilla's ensureCanWrite message. */
class FarChunkWriteReporterTest {

    private static final String SUMMARY = " cross-chunk worldgen writes dropped so far";

    private static String vanilla(int x, int z, String generating) {
        // Block coordinates are the chunk's times 16: chunk [3, -7] gives x=48, z=-112.
        return "Detected setBlock in a far chunk [" + x + ", " + z + "], pos: BlockPos{x=" + (x * 16) + ", y=70, z=" + (z * 16)
                + "}, status: minecraft:features, currently generating: " + generating;
    }

    /** The lines with {@code marker} logged (slf4j-simple writes to System.err) while {@code messages} are reported. */
    private static List<String> logged(String marker, String... messages) {
        final PrintStream err = System.err;
        final ByteArrayOutputStream log = new ByteArrayOutputStream();
        // System.err is restored in finally, so a report that throws cannot leave it pointing at
        // the buffer.
        System.setErr(new PrintStream(log, true, StandardCharsets.UTF_8));
        try {
            for (String m : messages) FarChunkWriteReporter.report(m);
        } finally {
            System.setErr(err);
        }
        return log.toString(StandardCharsets.UTF_8).lines().filter(l -> l.contains(marker)).toList();
    }

    @Test
    void offendersAreKeyedByWhatWasGeneratingWithoutHexSuffixesAndCut() {
        final List<String> warned = logged("Offender: ",
                vanilla(3, -7, "com.example.TowerStructure@1b2c3d4e"),
                vanilla(9, 2, "com.example.TowerStructure@5F6a7B"),
                vanilla(9, 2, "x".repeat(200) + "@abc"));
        // The first two share TowerStructure once their mixed-case hex suffixes go, so three
        // reports give two warnings.
        assertEquals(2, warned.size(), warned::toString);
        assertTrue(warned.get(0).endsWith("Offender: com.example.TowerStructure. Further occurrences are counted instead of logged."), warned::toString);
        // A 200-character name keeps its first 160 characters plus an ellipsis, which with the
        // sentence's own period gives four dots.
        assertTrue(warned.get(1).contains("Offender: " + "x".repeat(160) + ".... Further"), warned::toString);
    }

    @Test
    void everyThousandthReportIsSummarised() {
        final String message = vanilla(1, 1, "ResourceKey[minecraft:worldgen/placed_feature / example:summarised]");
        while (FarChunkWriteReporter.total() % 1_000 != 0) FarChunkWriteReporter.report(message);
        // A total of 2000 after the loop makes 3000 the count the summary must show.
        final long thousandth = FarChunkWriteReporter.total() + 1_000;
        assertEquals(List.of(), logged(SUMMARY, Collections.nCopies(999, message).toArray(new String[0])));
        final List<String> summary = logged(SUMMARY, message);
        assertEquals(1, summary.size(), summary::toString);
        // The leading "] " stops a larger count that merely ends in the same digits, such as 13000
        // for 3000, from matching.
        assertTrue(summary.get(0).contains("] " + thousandth + SUMMARY), summary::toString);
        assertTrue(summary.get(0).contains("x ResourceKey[minecraft:worldgen/placed_feature / example:summarised]"), summary::toString);
    }
}
