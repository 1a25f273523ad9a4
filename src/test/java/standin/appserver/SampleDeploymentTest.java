/*
 * Each test starts SampleDeployment over new in and out folders with UTF-8 encoding and stops it
 * afterwards. poll processes the files waiting in the input folder and returns how many reached
 * the output. Two inputs give output1.dat and output2.dat, each holding the balance 1000.0, and
 * empty the input folder. If the output folder is missing, poll returns 0 and the collaboration
 * monitor shows no message in process. After the folder is recreated, the next message is written
 * as output2.dat, so the failed message also took an output number.
 */
package standin.appserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;

import javax.management.ObjectName;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The sample deployment, run through its application-server stand-in: files dropped into the
 * input folder pass the message-driven bean, the collaboration and the Account bean, and the
 * balance is written to the output folder.
 */
class SampleDeploymentTest {

    private File in;
    private File out;
    private SampleDeployment deployment;

    @BeforeEach
    void deploy() throws Exception {
        File dir = Files.createTempDirectory("sample").toFile();
        in = new File(dir, "in");
        out = new File(dir, "out");
        in.mkdirs();
        out.mkdirs();
        deployment = new SampleDeployment(in, out, "UTF-8");
        deployment.start();
    }

    @AfterEach
    void undeploy() throws Exception {
        deployment.stop();
    }

    @Test
    void eachInputFileGivesABalanceFile() throws Exception {
        Files.write(new File(in, "a.txt").toPath(), "first".getBytes());
        Files.write(new File(in, "b.txt").toPath(), "second".getBytes());

        assertEquals(2, deployment.poll());

        assertEquals(0, in.list().length);
        // The written balance does not depend on the input text.
        assertEquals("1000.0", new String(Files.readAllBytes(new File(out, "output1.dat").toPath())));
        assertEquals("1000.0", new String(Files.readAllBytes(new File(out, "output2.dat").toPath())));
    }

    @Test
    void aMessageThatCannotBeWrittenEndsInTheFaultPathAndTheNextOneGoesThrough() throws Exception {
        assertTrue(out.delete());
        Files.write(new File(in, "a.txt").toPath(), "lost".getBytes());
        assertEquals(0, deployment.poll());

        // The fault rolled the message back in the collaboration's monitor.
        assertEquals(Long.valueOf(0), ManagementFactory.getPlatformMBeanServer().getAttribute(
                new ObjectName(SampleDeployment.COLLAB_MONITOR), "NumberMsgInProcess"));

        out.mkdirs();
        Files.write(new File(in, "b.txt").toPath(), "kept".getBytes());
        assertEquals(1, deployment.poll());
        assertTrue(new File(out, "output2.dat").isFile());
    }
}
