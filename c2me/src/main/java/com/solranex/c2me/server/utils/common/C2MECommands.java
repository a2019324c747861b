package com.solranex.c2me.server.utils.common;

import com.solranex.c2me.base.common.ChunkyFeed;
import com.solranex.c2me.base.common.config.EarlyConfig;
import com.solranex.c2me.base.common.diagnostics.C2MEDiagnostics;
import com.solranex.c2me.fixes.general.deadlock.DeadlockBypassState;
import com.mojang.brigadier.CommandDispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * The {@code c2me} command (permission level 2), reporting what C2ME tracks:
 * <ul>
 *     <li>{@code c2me status}: each module on/off, whether the re-entrant chunk-load protection has run, cross-chunk
 *         worldgen writes dropped, compatibility incidents, and the adaptive feed's permits;</li>
 *     <li>{@code c2me diagnostics}: writes the diagnostics report now, or says there is nothing to report.</li>
 * </ul>
 */
public final class C2MECommands {

    private C2MECommands() {
    }

    /**
     * Registers the command. Both the {@code Commands} mixin and the {@code RegisterCommandsEvent} listener call this
     * for the same dispatcher; the second call finds the command there and does nothing.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Returns before building anything if c2me is already a root child, so a second register
        // call adds nothing.
        if (dispatcher.getRoot().getChild("c2me") != null) {
            return;
        }
        // The permission check sits on the root literal, so both subcommands require level 2 as
        // well.
        dispatcher.register(Commands.m_82127_("c2me")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("status").executes(context -> status(context.getSource())))
                .then(Commands.m_82127_("diagnostics").executes(context -> diagnostics(context.getSource()))));
    }

    private static int status(CommandSourceStack source) {
        // Sends one message per report line. The command returns 1 whatever the report holds.
        for (String line : statusLines()) {
            source.m_288197_(() -> Component.m_237113_(line), false);
        }
        return 1;
    }

    /** The status report, one line per entry. */
    static List<String> statusLines() {
        final List<String> lines = new ArrayList<>();
        lines.add("C2ME-Forge status");
        final Map<String, Boolean> modules = EarlyConfig.modules();
        // An empty map still gives a modules line, so the report always says something about
        // modules.
        if (modules.isEmpty()) {
            lines.add("  modules: none recorded (no C2ME mixin plugin has run)");
        }
        for (Map.Entry<String, Boolean> module : modules.entrySet()) {
            lines.add("  module " + module.getKey() + ": " + (module.getValue() ? "on" : "off"));
        }
        lines.add("  re-entrant chunk-load protection: " + (DeadlockBypassState.isSeen() ? "has run" : "has not run yet"));
        lines.add("  cross-chunk worldgen writes dropped: " + FarChunkWriteReporter.total());
        lines.add("  compatibility incidents: "
                + (C2MEDiagnostics.hasIncidents() ? "yes (c2me diagnostics writes the report)" : "none"));
        // A negative count means no Chunky task is running. Zero and above is shown as the number
        // itself.
        final int permits = ChunkyFeed.livePermits();
        lines.add("  adaptive feed permits: " + (permits < 0 ? "no Chunky task running" : Integer.toString(permits)));
        return lines;
    }

    private static int diagnostics(CommandSourceStack source) {
        // Returns 0 and writes no file when nothing is recorded. It returns 1 only after the
        // report has been written.
        if (!C2MEDiagnostics.hasIncidents()) {
            source.m_288197_(() -> Component.m_237113_("C2ME-Forge diagnostics: nothing to report (no compatibility incident recorded)"), false);
            return 0;
        }
        C2MEDiagnostics.writeReport();
        source.m_288197_(() -> Component.m_237113_("C2ME-Forge diagnostics: report written to c2me-forge-diagnostics.txt in the game directory"), false);
        return 1;
    }
}
