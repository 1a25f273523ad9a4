package com.cyvonor.otd.codegen;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * Packs the files under a directory into a jar.
 */
public class JarTask {

    /**
     * Writes every file under baseDir that the filter accepts (all files when the filter is null)
     * into jarFile, with paths relative to baseDir. The jar file itself is never packed.
     */
    public void jar(File baseDir, File jarFile, FileFilter filter) throws IOException {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
        // JarOutputStream writes the manifest as the jar's first entry.
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jarFile), manifest);
        try {
            // The jar is compared in canonical form, so it is skipped even when it lies inside
            // baseDir under another path spelling.
            add(out, baseDir, "", filter, jarFile.getCanonicalFile());
        } finally {
            out.close();
        }
    }

    private void add(JarOutputStream out, File dir, String prefix, FileFilter filter, File jarFile)
            throws IOException {
        // A directory that cannot be listed adds nothing.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (int i = 0; i < files.length; i++) {
            File f = files[i];
            if (f.isDirectory()) {
                // Every directory gets an entry (a name ending in '/'), even when the filter
                // rejects all of its files; the filter applies to files only.
                out.putNextEntry(new JarEntry(prefix + f.getName() + "/"));
                out.closeEntry();
                add(out, f, prefix + f.getName() + "/", filter, jarFile);
            } else if ((filter == null || filter.accept(f)) && !f.getCanonicalFile().equals(jarFile)) {
                out.putNextEntry(new JarEntry(prefix + f.getName()));
                InputStream in = new FileInputStream(f);
                try {
                    // InputStream.transferTo needs Java 9 or later.
                    in.transferTo(out);
                } finally {
                    in.close();
                }
                out.closeEntry();
            }
        }
    }
}
