/*
 * Replaces DexFile under Robolectric so that opening any dex path succeeds without reading it, and
 * entries() lists every class name found on the JVM's class path. Both constructors and close() do
 * nothing, so every instance gives the same listing whatever path it was given. The listing is
 * built on the first entries() call and cached in a static list from then on.
 */
package testhost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import dalvik.system.DexFile;

/**
 * Test host: stands for the device's listing of the APK's classes (ARouter finds its generated route classes
 * with DexFile.entries()). Here the entries are the class names found on the test class path, in folders and jars.
 */
@Implements(DexFile.class)
public class ShadowDexFile {

    /**
     * Shared by every DexFile instance; it stays null until the first entries() call fills it.
     */
    private static List<String> classNames;

    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected void __constructor__(File file) {
    }

    @Implementation
    protected static DexFile loadDex(String sourcePathName, String outputPathName, int flags) throws IOException {
        // The output path and flags play no part, and the shadowed constructor ignores the source
        // path too.
        return new DexFile(sourcePathName);
    }

    @Implementation
    protected Enumeration<String> entries() {
        // Each call wraps the same cached list in a new enumeration.
        return Collections.enumeration(listClassPath());
    }

    @Implementation
    protected void close() {
    }

    /**
     * Synchronized so that concurrent first calls build the list only once. Later calls return it
     * unchanged, so class files added afterwards are not seen.
     */
    private static synchronized List<String> listClassPath() {
        if (classNames == null) {
            classNames = new ArrayList<>();
            // Entries that are neither folders nor .jar files are skipped, including paths that do
            // not exist.
            for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
                File file = new File(entry);
                if (file.isDirectory()) {
                    // A class-path folder is a package root, so its listing starts with an empty
                    // prefix.
                    listFolder(file, "");
                } else if (file.getName().endsWith(".jar")) {
                    listJar(file);
                }
            }
        }
        return classNames;
    }

    private static void listFolder(File folder, String packagePrefix) {
        File[] files = folder.listFiles();
        // listFiles gives null when the folder cannot be read, and such a folder is skipped.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Each level down adds its name and a dot, so out/com/a/B.class becomes com.a.B.
                listFolder(file, packagePrefix + file.getName() + ".");
            } else if (file.getName().endsWith(".class")) {
                // 6 is the length of ".class". Nested classes keep their $ part, so A$B.class
                // gives A$B with the package prefix.
                classNames.add(packagePrefix + file.getName().substring(0, file.getName().length() - 6));
            }
        }
    }

    private static void listJar(File jar) {
        try (ZipFile zip = new ZipFile(jar)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.endsWith(".class")) {
                    // Jar entry names use slashes, so com/a/B.class becomes com.a.B.
                    classNames.add(name.substring(0, name.length() - 6).replace('/', '.'));
                }
            }
        } catch (IOException ignored) {
            // not a readable jar: nothing to list
        }
    }
}
