/*
 * Stand-in for the net.sf.hulp.measure timing library, which no package registry serves.
 * A small working timing recorder with only the members this project calls.
 */
package net.sf.hulp.measure;

import java.util.Map;
import java.util.TreeMap;

/**
 * Times one step: begin(topic[, subtopic]) starts it and end() adds the elapsed time to the
 * totals kept for that topic.
 */
public class Measurement {

    private static final Map TOTALS = new TreeMap();

    private final String mKey;
    private final long mStart;

    private Measurement(String key) {
        mKey = key;
        mStart = System.nanoTime();
    }

    public static Measurement begin(String topic) {
        return new Measurement(topic);
    }

    public static Measurement begin(String topic, String subtopic) {
        return new Measurement(topic + "/" + subtopic);
    }

    public void end() {
        long elapsed = System.nanoTime() - mStart;
        synchronized (TOTALS) {
            long[] total = (long[]) TOTALS.get(mKey);
            if (total == null) {
                total = new long[2];
                TOTALS.put(mKey, total);
            }
            total[0]++;
            total[1] += elapsed;
        }
    }
}
