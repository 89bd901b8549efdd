/*
 * Checks that MessageParser splits one message on a separator and hands out its fields in order,
 * each read as the type the call asks for.
 */
package com.ixrovel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class MessageParserTest {

    /** The licence server's "state::first::exp::data::allowed" message, with no expiry date. */
    @Test
    public void readsFieldsInOrderAndEmptyDateAsNull() throws Exception {
        MessageParser parser = new MessageParser("DAYS::03/02/2024::::some data::true", "::");
        // Must be set before the first nextDate; this pattern reads the day before the month.
        parser.dateFormat = "dd/MM/yyyy";
        assertEquals(TimeUnit.DAYS, parser.getValue(TimeUnit.class));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse("2024-02-03"), parser.nextDate());
        // Two separators in a row give an empty field, which reads as a null date.
        assertNull(parser.nextDate());
        assertEquals("some data", parser.nextString());
        assertEquals("true", parser.nextString());
        // Past the last field, nextString gives null rather than throwing.
        assertNull(parser.nextString());
    }
}
