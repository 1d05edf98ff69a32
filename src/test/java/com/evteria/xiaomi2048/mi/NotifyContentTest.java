/*
 * Checks NotifyContent's pipe-separated storage form and its validity rules under Robolectric. One
 * test round-trips an instance through ToString and ParseFromString and feeds in shapes that must
 * parse to null. The other checks Valid against a zero delay and an expired timestamp, and checks
 * HasNotify against preference values of several kinds.
 */
package com.evteria.xiaomi2048.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The storage format and validity rules the notification queue rests on. */
@RunWith(RobolectricTestRunner.class)
public class NotifyContentTest {

    @Test
    public void formatRoundTripsAndRejectsOtherShapes() {
        // The asserts fix the constructor order as Type 4, Index 2, Title, Content and TimeDelay
        // 60. Tag is not an argument: it is expected to be built from Type, giving
        // "PhysicalNotify_4".
        NotifyContent saved = new NotifyContent(4, 2, "Title", "Text", 60);
        NotifyContent read = NotifyContent.ParseFromString(saved.ToString());
        assertEquals(4, read.Type);
        assertEquals(2, read.Index);
        assertEquals("Title", read.Title);
        assertEquals("Text", read.Content);
        assertEquals(60, read.TimeDelay);
        // TimeStamp is not passed in, so matching values show it is written out and read back
        // rather than set again on parse.
        assertEquals(saved.TimeStamp, read.TimeStamp);
        assertEquals("PhysicalNotify_4", read.Tag);

        // A "|" inside a field gives seven fields; empty and null give nothing.
        assertNull(NotifyContent.ParseFromString(new NotifyContent(4, 2, "a|b", "Text", 60).ToString()));
        assertNull(NotifyContent.ParseFromString(""));
        assertNull(NotifyContent.ParseFromString(null));
    }

    @Test
    public void validityAndPresence() {
        assertTrue(new NotifyContent(1, 0, "t", "c", 60).Valid());
        assertFalse(new NotifyContent(1, 0, "t", "c", 0).Valid());
        NotifyContent old = new NotifyContent(1, 0, "t", "c", 60);
        // Moving the stamp back 61000 ms is 1000 ms more than the 60 s delay taken as 60 × 1000
        // ms, so the instance must now count as invalid.
        old.TimeStamp -= 61000L;
        assertFalse(old.Valid());

        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("notify_content_test", 0);
        // Key "s" holds a six-field record in the stored format, "e" an empty string and "i" an
        // int. HasNotify must return false, not throw, for the int and for a key that is absent.
        prefs.edit().putString("s", "1|0|t|c|60|0").putString("e", "").putInt("i", 3).commit();
        assertTrue(NotifyContent.HasNotify(prefs, "s"));
        assertFalse(NotifyContent.HasNotify(prefs, "e"));
        assertFalse(NotifyContent.HasNotify(prefs, "i"));
        assertFalse(NotifyContent.HasNotify(prefs, "missing"));
        assertFalse(NotifyContent.HasNotify(null, "s"));
    }
}
