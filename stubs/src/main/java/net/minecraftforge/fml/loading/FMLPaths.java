// Stand-in for Forge's net.minecraftforge.fml.loading.FMLPaths (only what C2ME-Forge and its host use).
package net.minecraftforge.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    GAMEDIR(),
    CONFIGDIR("config");

    private static final String DEFAULT_GAME_DIR = "run";

    private final String[] relativeParts;
    private volatile Path absolutePath;

    FMLPaths(String... relativeParts) {
        this.relativeParts = relativeParts;
    }

    /** Points every path under {@code rootPath} (the game directory). */
    public static synchronized void loadAbsolutePaths(Path rootPath) {
        for (FMLPaths path : values()) {
            Path resolved = rootPath;
            for (String part : path.relativeParts) {
                resolved = resolved.resolve(part);
            }
            path.absolutePath = resolved.toAbsolutePath().normalize();
        }
    }

    /** The directory, created when missing; {@code run/} under the working directory unless the host loaded others. */
    public Path get() {
        if (absolutePath == null) {
            synchronized (FMLPaths.class) {
                if (absolutePath == null) {
                    loadAbsolutePaths(Paths.get(DEFAULT_GAME_DIR));
                }
            }
        }
        try {
            return Files.createDirectories(absolutePath);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not create " + absolutePath, e);
        }
    }
}
