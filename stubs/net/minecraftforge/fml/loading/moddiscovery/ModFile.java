// Stand-in for Forge's ModFile: a mod's directory or jar; findResource resolves a path inside it.
package net.minecraftforge.fml.loading.moddiscovery;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;

public class ModFile {
    private final Path root;
    private FileSystem jar;

    public ModFile(Path root) {
        this.root = root;
    }

    public synchronized Path findResource(String... path) {
        String joined = String.join("/", path);
        if (Files.isDirectory(root)) {
            return root.resolve(joined);
        }
        try {
            if (jar == null) {
                jar = FileSystems.newFileSystem(root);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return jar.getPath(joined);
    }
}
