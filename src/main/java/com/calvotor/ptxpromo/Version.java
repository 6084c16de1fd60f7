package com.calvotor.ptxpromo;

/**
 * Dotted version such as "1.7.7". Parts compare numerically, so "1.10" is above "1.7.7", and a
 * missing part counts as 0, so "1.0" equals "1". A part's non-digit tail is ignored ("2b" is 2).
 */
public class Version implements Comparable<Version> {
    private final String[] parts;

    public Version(String version) {
        parts = version == null ? new String[0] : version.trim().split("\\.");
        for (int i = 0; i < parts.length; i++)
            parts[i] = digitsOf(parts[i]);
    }

    /**
     * Leading digits without leading zeros, "" for 0. Kept as text so parts of any length compare.
     */
    private static String digitsOf(String part) {
        part = part.trim();
        int end = 0;
        while (end < part.length() && part.charAt(end) >= '0' && part.charAt(end) <= '9')
            end++;
        int start = 0;
        while (start < end && part.charAt(start) == '0')
            start++;
        return part.substring(start, end);
    }

    @Override
    public int compareTo(Version other) {
        int count = Math.max(parts.length, other.parts.length);
        for (int i = 0; i < count; i++) {
            String a = i < parts.length ? parts[i] : "";
            String b = i < other.parts.length ? other.parts[i] : "";
            // Without leading zeros, a longer digit string is the larger number.
            int cmp = a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
            if (cmp != 0)
                return cmp < 0 ? -1 : 1;
        }
        return 0;
    }
}
