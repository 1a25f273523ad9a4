package com.cyvonor.repository;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.stream.Stream;

/** Test helper: copies the empty repository shipped with the main code to a new folder. */
public final class EmptyRepository {

    /**
     * Static methods only.
     */
    private EmptyRepository() {
    }

    /** Copies the empty repository to the folder to, which must not exist yet, and returns it. */
    public static Path copyTo(Path to) throws Exception {
        // Paths.get needs the resource to be in a file system it can open from the URI.
        Path from = Paths.get(EmptyRepository.class.getResource("/emptyrepository").toURI());
        // Files.walk yields each directory before its contents, so folders exist before their
        // files are copied. The first path is the root itself, and copying it creates to; without
        // REPLACE_EXISTING that copy throws if to exists.
        try (Stream<Path> files = Files.walk(from)) {
            for (Iterator i = files.iterator(); i.hasNext();) {
                Path p = (Path) i.next();
                // Resolving the relative path as a string keeps it in to's file system even when
                // from lies in another.
                Files.copy(p, to.resolve(from.relativize(p).toString()));
            }
        }
        return to;
    }
}
