/*
 * Runs RepositoryResources in a child JVM whose working directory is a new temp directory. It then
 * loads the properties file the child writes there, checks the entry count and formats one message
 * with arguments.
 */
package com.cyvonor.repository.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class RepositoryResourcesTest {

    @Test
    void mainWritesTheMessageCatalogueThatFormatsWithItsArguments() throws Exception {
        File dir = Files.createTempDirectory("resources").toFile();
        // A child process lets the working directory differ from the test's; it reuses this JVM's
        // java binary and class path.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), RepositoryResources.class.getName())
                .directory(dir).inheritIO().start();
        // A non-zero exit code fails the test before the file is read.
        assertEquals(0, p.waitFor());

        Properties props = new Properties();
        try (InputStream in = new FileInputStream(new File(dir, "RepositoryResources.properties"))) {
            props.load(in);
        }
        // One property per getContents entry; duplicate keys would collapse in Properties and
        // break this count.
        assertEquals(new RepositoryResources().getContents().length, props.size());
        assertEquals("Could not create Foo of type Bar with OID X1",
                MessageFormatter.formatMessage(props.getProperty("RS002"),
                        new Object[] {"Foo", "Bar", "X1"}));
    }
}
