// Stand-in for Forge's ModFile: a mod's directory; findResource resolves a path inside it.
package net.minecraftforge.fml.loading.moddiscovery;

import java.nio.file.Path;

public class ModFile {
    private final Path root;

    public ModFile(Path root) {
        this.root = root;
    }

    public Path findResource(String path) {
        return root.resolve(path);
    }
}
