/*
 * Converts the single column of a cursor row into a value of a requested type. mapRow reads the
 * column through getColumnValue, which uses a typed getter for Date, Integer, Long, Double and
 * String and reads anything else as text. mapRow then returns the value unchanged, turns it into a
 * String, or hands it to convertNumberToTargetClass or parseNumber for numeric targets. Conversion
 * failures surface as a DataAccessException that carries the cursor position.
 */
package com.ixrovel.android.library.cursor;

import android.database.Cursor;
import android.util.Log;

import com.hw.cookie.jdbc.DataAccessException;
import com.hw.cookie.jdbc.DbCursor;
import com.hw.cookie.jdbc.ResultMapper;
import com.hw.util.Assert;
import com.hw.util.NumberHelper;
import com.hw.util.StringHelper;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

/**
 * {@link ResultMapper} implementation that returns the value of the single column of each row,
 * converting it to the required type when one is given.
 * The row must have exactly one column, otherwise a {@link DataAccessException} is thrown.
 */
public final class SingleColumnRowMapper<T> implements ResultMapper<T> {
    /**
     * Null when the no-argument constructor is used; every column is then read as a String and
     * returned without conversion.
     */
    private Class<T> requiredType;

    public SingleColumnRowMapper() {
    }

    public SingleColumnRowMapper(Class<T> requiredType) {
        this.requiredType = requiredType;
    }

    /**
     * Works only with a CursorRowReader, because it needs the Android Cursor inside it. Example:
     * for requiredType Short and column text "42", getColumnValue returns the String "42". That is
     * not a Short, but Short is a Number subclass, so parseNumber returns 42.
     */
    @Override
    public T mapRow(final DbCursor dbCursor) throws Exception {
        final CursorRowReader cursorRowReader = (CursorRowReader) dbCursor;

        final Cursor cursor = cursorRowReader.cursor;

        if (cursor.getColumnCount() != 1) {
            throw new DataAccessException("ResultSet must have exactly 1 column!!");
        }

        Object result = getColumnValue(cursorRowReader, 0, requiredType);

        if (result == null) return null;

        if (requiredType == null) return (T) result;

        if (requiredType.isInstance(result)) return (T) result;

        try {
            if (String.class.equals(requiredType)) {
                return (T) result.toString();
            }
            // Targets other than String and Number subclasses are rejected; a Boolean target, for
            // example, throws here and becomes a DataAccessException below.
            if (!Number.class.isAssignableFrom(requiredType)) {
                throw new IllegalArgumentException("Value [" + result + "] is of type [" + result.getClass().getName() + "] and cannot be converted to required type [" + requiredType.getName() + "]");
            }
            if (result instanceof Number) {
                return (T) convertNumberToTargetClass((Number) result, requiredType);
            } else {
                return (T) parseNumber(result.toString(), requiredType);
            }
        } catch (IllegalArgumentException e) {
            Log.e("AndroidSingleColumnRowMapper", e.getMessage(), e);
            // NumberFormatException from parseNumber is an IllegalArgumentException, so bad
            // numeric text also ends here, reported with the cursor's 0-based row position.
            throw new DataAccessException("Type mismatch affecting row number " + cursor.getPosition() + e.getMessage());
        }
    }

    /**
     * Returns number unchanged if it already has the target type. Integral targets are
     * range-checked on the long value first; e.g. 300 for Byte exceeds 127 and is passed to
     * NumberHelper.raiseOverflow. Float and Double targets are converted without a check.
     */
    private static Number convertNumberToTargetClass(Number number, Class<?> targetClass) {
        Assert.notNull(number, "Number must not be null");
        Assert.notNull(targetClass, "Target class must not be null");
        if (targetClass.isInstance(number)) {
            return number;
        }
        if (targetClass.equals(Byte.class)) {
            long value = number.longValue();
            if (value < Byte.MIN_VALUE || value > Byte.MAX_VALUE) {
                NumberHelper.raiseOverflow(number, targetClass);
            }
            return number.byteValue();
        }
        if (targetClass.equals(Short.class)) {
            long value = number.longValue();
            if (value < Short.MIN_VALUE || value > Short.MAX_VALUE) {
                NumberHelper.raiseOverflow(number, targetClass);
            }
            return new Short(number.shortValue());
        }
        if (targetClass.equals(Integer.class)) {
            long value = number.longValue();
            if (value < Integer.MIN_VALUE || value > Integer.MAX_VALUE) {
                NumberHelper.raiseOverflow(number, targetClass);
            }
            return number.intValue();
        }
        if (targetClass.equals(Long.class)) {
            return number.longValue();
        }
        if (targetClass.equals(BigInteger.class)) {
            // A BigDecimal keeps its whole integer part through toBigInteger (12.9 gives 12);
            // other numbers go through longValue.
            return number instanceof BigDecimal ? ((BigDecimal) number).toBigInteger()
                    : BigInteger.valueOf(number.longValue());
        }
        if (targetClass.equals(Float.class)) {
            return number.floatValue();
        }
        if (targetClass.equals(Double.class)) {
            return number.doubleValue();
        }
        if (!targetClass.equals(BigDecimal.class)) {
            throw new IllegalArgumentException("Could not convert number [" + number + "] of type ["
                    + number.getClass().getName() + "] to unknown target class [" + targetClass.getName() + "]");
        }
        // Built from the number's text, so a Double 0.1 gives 0.1 rather than its exact binary
        // value.
        return new BigDecimal(number.toString());
    }

    /**
     * Removes whitespace with StringHelper.trimAllWhitespace, then parses for the target. For
     * Byte, Short, Integer and Long, text accepted by NumberHelper.isHexNumber goes through
     * decode, which handles 0x, # and leading-0 octal; e.g. "0x1F" for Integer gives 31.
     */
    private static Number parseNumber(String text, Class<?> targetClass) {
        Assert.notNull(text, "Text must not be null");
        Assert.notNull(targetClass, "Target class must not be null");
        String trimmed = StringHelper.trimAllWhitespace(text);
        if (targetClass.equals(Byte.class)) {
            return NumberHelper.isHexNumber(trimmed) ? Byte.decode(trimmed) : Byte.valueOf(trimmed);
        }
        if (targetClass.equals(Short.class)) {
            return NumberHelper.isHexNumber(trimmed) ? Short.decode(trimmed) : Short.valueOf(trimmed);
        }
        if (targetClass.equals(Integer.class)) {
            return NumberHelper.isHexNumber(trimmed) ? Integer.decode(trimmed) : Integer.valueOf(trimmed);
        }
        if (targetClass.equals(Long.class)) {
            return NumberHelper.isHexNumber(trimmed) ? Long.decode(trimmed) : Long.valueOf(trimmed);
        }
        if (targetClass.equals(BigInteger.class)) {
            if (!NumberHelper.isHexNumber(trimmed)) {
                return new BigInteger(trimmed);
            }
            // Decode an optional sign followed by a hex ("0x", "0X", "#") or octal ("0") prefix
            int index = 0;
            boolean negative = false;
            if (trimmed.startsWith("-")) {
                negative = true;
                index++;
            }
            int radix = 16;
            if (trimmed.startsWith("0x", index) || trimmed.startsWith("0X", index)) {
                index += 2;
            } else if (trimmed.startsWith("#", index)) {
                index++;
            } else if (trimmed.startsWith("0", index) && trimmed.length() > 1 + index) {
                index++;
                radix = 8;
            } else {
                radix = 10;
            }
            // Example: "-0x1F" sets negative, skips "0x" to index 3, parses "1F" in radix 16 as 31
            // and negates it to -31. "017" drops the leading 0 and reads "17" in radix 8 as 15.
            BigInteger value = new BigInteger(trimmed.substring(index), radix);
            return negative ? value.negate() : value;
        }
        if (targetClass.equals(Float.class)) {
            return Float.valueOf(trimmed);
        }
        if (targetClass.equals(Double.class)) {
            return Double.valueOf(trimmed);
        }
        // Number itself is accepted as a target and yields a BigDecimal.
        if (!targetClass.equals(BigDecimal.class) && !targetClass.equals(Number.class)) {
            throw new IllegalArgumentException("Cannot convert String [" + text + "] to target class ["
                    + targetClass.getName() + "]");
        }
        return new BigDecimal(trimmed);
    }

    /**
     * Reads the value of the given column as the required type.
     * Types other than Date, Integer, Long, Double and String are read as text. SQL NULL gives {@code null}.
     *
     * @param cursorRowReader cursor
     * @param index                 the column index in the result set
     * @param requiredType         the type this result object is expected to match
     * @return the Object value
     */
    private Object getColumnValue(CursorRowReader cursorRowReader, int index, Class<?> requiredType) throws Exception {
        // SQL NULL is checked before any typed getter, so a NULL column gives null instead of a
        // value from getInt, getLong or getDouble.
        if (cursorRowReader.cursor.isNull(index)) return null;
        if (requiredType == null) return cursorRowReader.cursor.getString(index);
        if (requiredType == Date.class) {
            // Dates are read through CursorRowReader.getDate rather than directly from the Cursor.
            return cursorRowReader.getDate(index);
        }
        if (requiredType == Integer.class) {
            return cursorRowReader.cursor.getInt(index);
        }
        if (requiredType == Long.class) {
            return cursorRowReader.cursor.getLong(index);
        }
        if (requiredType == Double.class) {
            return cursorRowReader.cursor.getDouble(index);
        }
        if (requiredType == String.class) {
            return cursorRowReader.cursor.getString(index);
        }

        return cursorRowReader.cursor.getString(index);
    }
}
