/*
 * Runs OtdDiagnostic.test on a SampleOtd with command-line style arguments and captures what it
 * prints by swapping System.out. The tests check the state the root collected and the figures or
 * trace that were printed. A separate test checks that the Option parser splits arguments the way
 * getopt does.
 */
package com.cyvonor.otd.runtime.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvonor.util.Option;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class OtdDiagnosticTest {

    static String run(SampleOtd root, String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            OtdDiagnostic.test(root, args);
        } finally {
            // System.out is restored in finally, so a failing run does not leave later tests
            // printing into the buffer.
            System.setOut(out);
        }
        return buf.toString();
    }

    @Test
    void unmarshalsAFileCountTimesAndPrintsItsFigures() throws Exception {
        String file = new File(getClass().getResource("/otd/order.xml").toURI()).getPath();
        SampleOtd root = new SampleOtd();
        String out = run(root, "-i", file, "-r", "3", "-T");
        assertEquals("order", root.root);
        // Without -R each pass adds to what the last one filled in.
        assertEquals(6, root.leaves.size());
        // order.xml gives two leaves per pass, so three passes without reset give 3 × 2 = 6, and
        // the last pass's pair sits at indexes 4 and 5.
        assertEquals(List.of("Widget & bolt", "<gear>"), root.leaves.subList(4, 6));
        // -T prints the call count and a messages-per-second rate after the runs.
        assertTrue(out.contains("calls: 3") && out.contains("msg/s: "), out);
    }

    @Test
    void unmarshalsTextWithResetAndTrace() {
        SampleOtd root = new SampleOtd();
        String out = run(root, "-I", "<a><b>caf\u00e9</b></a>", "-d", "utf-8", "-r", "2", "-Rt");
        assertEquals(List.of("caf\u00e9"), root.leaves);
        // With -R only one leaf remains, while the trace shows its text once per pass: splitting
        // on that line with limit -1 gives 3 parts, so 2 occurrences.
        assertEquals(2, out.split("  text: caf\u00e9", -1).length - 1, out);
        // Without -T no call count is printed.
        assertTrue(!out.contains("calls:"), out);
    }

    @Test
    void optionsFollowGetopt() {
        // -tT packs two flags, -r5 joins the argument to its option, -x is not in the spec, and --
        // ends the options.
        String[] args = {"-tT", "-r5", "-i", "f", "-x", "--", "-s", "rest"};
        Option opt = new Option(args, "i:r:tT");
        List<String> seen = new ArrayList<>();
        for (int c; (c = opt.getOpt()) != -1; ) {
            seen.add((char) c + (opt.getOptArg() == null ? "" : "=" + opt.getOptArg()));
        }
        // -x is reported as x even though the spec does not list it, and the flags come back in
        // argument order.
        assertEquals(List.of("t", "T", "r=5", "i=f", "x"), seen);
        // Parsing stops at --, so getOptInd is 6, the index of -s, the first operand.
        assertEquals(6, opt.getOptInd());
    }
}
