/*
 * Converts numbers, big numbers, dates and byte arrays to and from fixed-width text fields. Each
 * to-text method formats the value with DecimalFormat, SimpleDateFormat, toString or a charset,
 * then hands the result to pad. The number and date readers first strip the field with unpad and
 * then parse it, so both directions share one padding rule. An empty field yields the padding
 * value for primitives and null for objects. The class keeps no state: each call builds its own
 * format object, and parseNumber and parseDate report bad text as IllegalArgumentException.
 */
package com.cyvonor.codegen.util.impl;

import com.cyvonor.codegen.util.TypeConverter;
import com.cyvonor.otd.xsd.datatype.Date2001;
import com.cyvonor.otd.xsd.datatype.DateTime;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Converts between strings and the types that collaborations use.
 *
 * A format (fmt) is a java.text.DecimalFormat pattern for numbers and a SimpleDateFormat pattern
 * for dates; a null or empty format uses the plain Java form (and "yyyy-MM-dd'T'HH:mm:ss" for
 * dates). To a string: a non-empty padding string gives the field width (its length) and the
 * pad character (its first character); the value is padded on the right when leftJustify is set,
 * else on the left. From a string: the value is read from the field without its pad characters
 * (the leading or trailing blanks and zeros of the padding side are dropped); for numbers, an
 * empty field gives the padding value. A string that does not fit its format throws
 * IllegalArgumentException.
 */
public class TypeConverterImpl implements TypeConverter {

    /**
     * Pattern used whenever fmt is null or empty, both by dateFormat and in the parseDate error
     * text; it has no fraction-of-second field, so a formatted date carries whole seconds only.
     */
    private static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    public String shortToString(short value, String fmt, boolean leftJustify, String paddingStr) {
        // The value is boxed so that the one Number-based formatNumber serves every primitive.
        // Example: 42 with no fmt and padding "00000" gives "42" plus three '0's on the left,
        // "00042"; with leftJustify it gives "42000".
        return pad(formatNumber(Short.valueOf(value), fmt), leftJustify, paddingStr);
    }

    public String intToString(int value, String fmt, boolean leftJustify, String paddingStr) {
        return pad(formatNumber(Integer.valueOf(value), fmt), leftJustify, paddingStr);
    }

    public String floatToString(float value, String fmt, boolean leftJustify, String paddingStr) {
        return pad(formatNumber(Float.valueOf(value), fmt), leftJustify, paddingStr);
    }

    public String longToString(long value, String fmt, boolean leftJustify, String paddingStr) {
        return pad(formatNumber(Long.valueOf(value), fmt), leftJustify, paddingStr);
    }

    public String doubleToString(double value, String fmt, boolean leftJustify, String paddingStr) {
        return pad(formatNumber(Double.valueOf(value), fmt), leftJustify, paddingStr);
    }

    public String bigDecimalToString(BigDecimal value, String fmt, boolean leftJustify, String paddingStr) {
        // A null BigDecimal gives null, not a padded empty field; with an empty fmt,
        // BigDecimal.toString keeps the value's scale, so 12.50 stays "12.50".
        return value == null ? null : pad(formatNumber(value, fmt), leftJustify, paddingStr);
    }

    public String bigIntegerToString(BigInteger value, String fmt, boolean leftJustify, String paddingStr) {
        return value == null ? null : pad(formatNumber(value, fmt), leftJustify, paddingStr);
    }

    public short stringToShort(String value, String fmt, boolean leftJustify, int padding) {
        String field = unpad(value, leftJustify);
        // An empty field returns padding narrowed to short; otherwise shortValue drops any
        // fraction and, outside the short range, the high bits. Example: right-justified "  00123"
        // unpads to "123" and returns 123.
        return field.length() == 0 ? (short) padding : parseNumber(field, fmt).shortValue();
    }

    public int stringToInt(String value, String fmt, boolean leftJustify, int padding) {
        String field = unpad(value, leftJustify);
        return field.length() == 0 ? padding : parseNumber(field, fmt).intValue();
    }

    public long stringToLong(String value, String fmt, boolean leftJustify, long padding) {
        String field = unpad(value, leftJustify);
        return field.length() == 0 ? padding : parseNumber(field, fmt).longValue();
    }

    public float stringToFloat(String value, String fmt, boolean leftJustify, double padding) {
        String field = unpad(value, leftJustify);
        // The padding arrives as a double and is narrowed to float, as is the parsed value.
        return field.length() == 0 ? (float) padding : parseNumber(field, fmt).floatValue();
    }

    public double stringToDouble(String value, String fmt, boolean leftJustify, double padding) {
        String field = unpad(value, leftJustify);
        return field.length() == 0 ? padding : parseNumber(field, fmt).doubleValue();
    }

    public BigDecimal stringToBigDecimal(String value, String fmt, boolean leftJustify, String paddingStr) {
        String field = unpad(value, leftJustify);
        // An empty field gives null whatever paddingStr holds; the parsed Number is rebuilt from
        // its decimal string.
        return field.length() == 0 ? null : new BigDecimal(parseNumber(field, fmt).toString());
    }

    public BigInteger stringToBigInteger(String value, String fmt, boolean leftJustify, String paddingStr) {
        String field = unpad(value, leftJustify);
        // toBigInteger drops any fraction, so "12.9" gives 12 and "-12.9" gives -12.
        return field.length() == 0 ? null : new BigDecimal(parseNumber(field, fmt).toString()).toBigInteger();
    }

    public Date stringToDate(String value, String fmt, boolean leftJustify, String paddingStr) {
        String field = unpad(value, leftJustify);
        if (field.length() == 0) {
            return null;
        }
        // Zeros that unpad removed may belong to the date itself, so the trimmed original is tried
        // from each removed zero onward; for a left-justified field nothing was removed and the
        // loop does not run.
        String text = value.trim();
        // Example: pattern "ddMMyyyy" with "05012024" unpads to "5012024", whose first two digits
        // give day 50, which the non-lenient format rejects; start 0 reads all eight characters
        // and returns 5 January 2024.
        for (int start = 0; start < text.length() - field.length(); start++) {
            // the whole rest must be the date, else the zero at start is padding
            ParsePosition pos = new ParsePosition(0);
            Date date = dateFormat(fmt).parse(text.substring(start), pos);
            // Parsing with a ParsePosition returns null instead of throwing and may stop early,
            // which is why the end index is compared with the length of text still left.
            if (date != null && pos.getIndex() == text.length() - start) {
                return date;
            }
        }
        // When no start position reads the whole text, the stripped field is parsed; this throws
        // IllegalArgumentException if it is not a date either.
        return parseDate(field, fmt);
    }

    public java.sql.Date stringToSQLDate(String value, String fmt, boolean leftJustify, String paddingStr) {
        // Each of these wrappers converts the java.util.Date from stringToDate into its own type
        // and passes null through for an empty field.
        Date date = stringToDate(value, fmt, leftJustify, paddingStr);
        return date == null ? null : new java.sql.Date(date.getTime());
    }

    public DateTime stringToDateTime(String value, String fmt, boolean leftJustify, String paddingStr) {
        Date date = stringToDate(value, fmt, leftJustify, paddingStr);
        return date == null ? null : new DateTime(date);
    }

    public Date2001 stringToDate2001(String value, String fmt, boolean leftJustify, String paddingStr) {
        Date date = stringToDate(value, fmt, leftJustify, paddingStr);
        return date == null ? null : new Date2001(date);
    }

    public Timestamp stringToTimestamp(String value, String fmt, boolean leftJustify, String paddingStr) {
        Date date = stringToDate(value, fmt, leftJustify, paddingStr);
        return date == null ? null : new Timestamp(date.getTime());
    }

    public String dateToString(Date value, String fmt, boolean leftJustify, String paddingStr) {
        // Formats with the non-lenient pattern, using the default when fmt is empty, then pads the
        // result the same way as numbers.
        return value == null ? null : pad(dateFormat(fmt).format(value), leftJustify, paddingStr);
    }

    public String dateToString(com.cyvonor.runtime.dt.DateTime value, String fmt, boolean leftJustify, String paddingStr) {
        // The runtime date overloads unwrap their value with getDate() and reuse the
        // java.util.Date version.
        return value == null ? null : dateToString(value.getDate(), fmt, leftJustify, paddingStr);
    }

    public String dateToString(com.cyvonor.runtime.dt.Date value, String fmt, boolean leftJustify, String paddingStr) {
        return value == null ? null : dateToString(value.getDate(), fmt, leftJustify, paddingStr);
    }

    /** The bytes as text in the charset the format names (the platform's when none is given). */
    public String byteArrayToString(byte[] value, String fmt, boolean leftJustify, String paddingStr) {
        if (value == null) {
            return null;
        }
        try {
            // Padding is applied to the decoded text, so the width counts characters, not bytes;
            // an unknown charset name is rethrown as IllegalArgumentException.
            return pad(isEmpty(fmt) ? new String(value) : new String(value, fmt), leftJustify, paddingStr);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalArgumentException("Unknown charset " + fmt);
        }
    }

    public byte[] stringToByteArray(String value, String fmt, boolean leftJustify, String paddingStr) {
        if (value == null) {
            return null;
        }
        try {
            // The text is encoded as given, without unpad, so any pad characters end up in the
            // bytes.
            return isEmpty(fmt) ? value.getBytes() : value.getBytes(fmt);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalArgumentException("Unknown charset " + fmt);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private static String formatNumber(Number value, String fmt) {
        // A fresh DecimalFormat per call uses the default locale's symbols: fmt "#,##0.00" turns
        // 1234.5 into "1,234.50" where ',' groups and '.' separates decimals. Without fmt,
        // toString is used, so the double 1.0 gives "1.0".
        return isEmpty(fmt) ? value.toString() : new DecimalFormat(fmt).format(value);
    }

    private static Number parseNumber(String field, String fmt) {
        try {
            if (isEmpty(fmt)) {
                // Without fmt the field must be a plain decimal literal; "1,000" throws
                // NumberFormatException and is reported as "Not a number".
                return new BigDecimal(field);
            }
            DecimalFormat format = new DecimalFormat(fmt);
            // BigDecimal results avoid a detour through double. DecimalFormat.parse reads from the
            // start and ignores trailing text, so "12abc" gives 12; only text with no leading
            // number throws ParseException.
            format.setParseBigDecimal(true);
            return format.parse(field);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Not a number: " + field);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a number in the format " + fmt + ": " + field);
        }
    }

    private static SimpleDateFormat dateFormat(String fmt) {
        SimpleDateFormat format = new SimpleDateFormat(isEmpty(fmt) ? DEFAULT_DATE_FORMAT : fmt);
        // Non-lenient, so an impossible date such as month 13 is rejected instead of rolling over
        // into the next year.
        format.setLenient(false);
        return format;
    }

    private static Date parseDate(String field, String fmt) {
        try {
            // parse(String) also stops at the end of the date and ignores any text after it; the
            // error message names the pattern actually used.
            return dateFormat(fmt).parse(field);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Not a date in the format "
                    + (isEmpty(fmt) ? DEFAULT_DATE_FORMAT : fmt) + ": " + field);
        }
    }

    private static String pad(String text, boolean leftJustify, String paddingStr) {
        // Text already at or beyond the width is returned whole; nothing is ever truncated.
        if (isEmpty(paddingStr) || text.length() >= paddingStr.length()) {
            return text;
        }
        StringBuffer fill = new StringBuffer();
        // Appends width minus text length pad characters; for example, "7" with three blanks and
        // leftJustify false gives "  7".
        for (int i = text.length(); i < paddingStr.length(); i++) {
            fill.append(paddingStr.charAt(0));
        }
        return leftJustify ? text + fill : fill + text;
    }

    /** The field without the blanks (and, for a right-justified field, zeros) that pad it. */
    private static String unpad(String value, boolean leftJustify) {
        // A null value reads as an empty field, which callers turn into the padding value or null.
        if (value == null) {
            return "";
        }
        // trim drops blanks on both sides, whatever the justification.
        String field = value.trim();
        if (!leftJustify) {
            int start = 0;
            // Leading zeros are dropped only while a digit follows, so at least one character
            // stays and a decimal point survives: "007" gives "7", "000" gives "0" and "0.5" stays
            // "0.5". A left-justified field keeps its trailing zeros as digits.
            while (start < field.length() - 1 && field.charAt(start) == '0'
                    && Character.isDigit(field.charAt(start + 1))) {
                start++;
            }
            field = field.substring(start);
        }
        return field;
    }
}
