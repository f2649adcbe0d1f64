// Stand-in for NeoForge 21.1's FMLPaths: the game directory, set by the host.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR;

    private Path path = Path.of(".");

    public Path get() { return path; }
    public void set(Path path) { this.path = path; }
}
