/*
 * Sugar 1.3 finds its domain classes by listing the APK's dex with DexFile; Robolectric runs no
 * dex, so this shadow lists the compiled classes of the app instead.
 */
package it.jalmetro.metrocitta;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import dalvik.system.DexFile;

@Implements(DexFile.class)
public class ShadowDexFile {

    @Implementation
    protected void __constructor__(String fileName, ClassLoader loader,
            @org.robolectric.annotation.ClassName("[Ldalvik.system.DexPathList$Element;") Object elements) {
    }

    @Implementation
    protected Enumeration<String> entries() throws IOException {
        Path classes = new File(System.getProperty("user.dir"), "target/classes").toPath();
        try (Stream<Path> files = Files.walk(classes.resolve("it/jalmetro/metrocitta"))) {
            List<String> names = files.map(p -> classes.relativize(p).toString())
                    .filter(n -> n.endsWith(".class"))
                    .map(n -> n.substring(0, n.length() - 6).replace(File.separatorChar, '.'))
                    .collect(Collectors.toList());
            return Collections.enumeration(names);
        }
    }
}
