/*
 * Stand-in for the JRCS RCS library (org.apache.commons.jrcs), which no package registry serves.
 * A revision or branch number of an RCS archive, such as 1.3 (a trunk revision), 1.3.2 (a branch
 * that forks from 1.3) or 1.3.2.1 (the first revision on that branch).
 */
package org.apache.commons.jrcs.rcs;

import java.util.StringTokenizer;

public class Version implements Comparable {

    private final int[] numbers;

    public Version(String value) {
        if (value == null || value.length() == 0) {
            throw new InvalidVersionNumberException("empty version number");
        }
        StringTokenizer st = new StringTokenizer(value, ".", true);
        int[] n = new int[(value.length() + 1) / 2];
        int count = 0;
        boolean dot = true;
        while (st.hasMoreTokens()) {
            String t = st.nextToken();
            if (t.equals(".")) {
                if (dot) {
                    throw new InvalidVersionNumberException(value);
                }
                dot = true;
                continue;
            }
            try {
                n[count++] = Integer.parseInt(t);
            } catch (NumberFormatException e) {
                throw new InvalidVersionNumberException(value);
            }
            if (n[count - 1] < 0) {
                throw new InvalidVersionNumberException(value);
            }
            dot = false;
        }
        if (dot) {
            throw new InvalidVersionNumberException(value);
        }
        numbers = new int[count];
        System.arraycopy(n, 0, numbers, 0, count);
    }

    public Version(int[] numbers) {
        if (numbers.length == 0) {
            throw new InvalidVersionNumberException("empty version number");
        }
        this.numbers = numbers.clone();
    }

    public int[] getNumbers() {
        return numbers.clone();
    }

    public int size() {
        return numbers.length;
    }

    /** An even count of numbers names a revision; an odd count names a branch. */
    public boolean even() {
        return numbers.length % 2 == 0;
    }

    public boolean isRevision() {
        return even();
    }

    /** True for anything below the trunk: a branch number or a revision on a branch. */
    public boolean isBranch() {
        return numbers.length > 2;
    }

    public boolean isTrunk() {
        return numbers.length <= 2;
    }

    /** The first n numbers. */
    public Version getBase(int n) {
        if (n < 1 || n > numbers.length) {
            throw new InvalidVersionNumberException(toString() + " has no base of length " + n);
        }
        int[] b = new int[n];
        System.arraycopy(numbers, 0, b, 0, n);
        return new Version(b);
    }

    /** One level up: the branch of a revision, or the revision a branch forks from. */
    public Version getBranchPoint() {
        return getBase(numbers.length - 1);
    }

    /** This number with n appended: a revision gives a branch, a branch gives a revision on it. */
    public Version newBranch(int n) {
        int[] b = new int[numbers.length + 1];
        System.arraycopy(numbers, 0, b, 0, numbers.length);
        b[numbers.length] = n;
        return new Version(b);
    }

    /** The same number with its last part raised by one. */
    public Version next() {
        int[] b = numbers.clone();
        b[b.length - 1]++;
        return new Version(b);
    }

    /** Compares part by part; where one is a prefix of the other, the shorter is smaller. */
    public int compareVersions(Version v) {
        int[] o = v.numbers;
        for (int i = 0; i < numbers.length && i < o.length; i++) {
            if (numbers[i] != o[i]) {
                return numbers[i] < o[i] ? -1 : 1;
            }
        }
        return numbers.length - o.length;
    }

    public int compareTo(Object o) {
        return compareVersions((Version) o);
    }

    public boolean isGreaterThan(Version v) {
        return v == null || compareVersions(v) > 0;
    }

    public boolean isLessThan(Version v) {
        return v != null && compareVersions(v) < 0;
    }

    /** True when v lies on this branch: v is this number plus one more part. */
    public boolean isBranchOf(Version v) {
        return v.numbers.length == numbers.length + 1 && compareVersions(v.getBranchPoint()) == 0;
    }

    public boolean equals(Object o) {
        return o instanceof Version && compareVersions((Version) o) == 0;
    }

    public int hashCode() {
        return toString().hashCode();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < numbers.length; i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(numbers[i]);
        }
        return sb.toString();
    }
}
