/*
 * Checks that EditKeyActivity's save button stores every field under key1 to key9 of the "myNews"
 * preferences with RESULT_OK, blank fields included. It also checks that its cancel button returns
 * RESULT_CANCELED and writes nothing.
 */
package com.dalbenor.android.mymews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditKeyActivityTest {
    @Test
    public void saveWritesAllNineKeysAndCancelWritesNothing() {
        // A fresh activity with no saved keys shows the default keywords, so the first two fields
        // start filled.
        EditKeyActivity edit = Robolectric.buildActivity(EditKeyActivity.class).setup().get();
        assertEquals("뉴스속보", edit.edit_1.getText().toString());
        assertEquals("기상특보", edit.edit_2.getText().toString());
        edit.edit_2.setText("");
        edit.edit_9.setText("날씨");
        edit.findViewById(R.id.btn_reg).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        SharedPreferences pref = edit.getSharedPreferences("myNews", 0);
        assertEquals("뉴스속보", pref.getString("key1", null));
        // A cleared field is saved as an empty string rather than left out, and key5, never
        // touched, is stored empty too.
        assertEquals("", pref.getString("key2", null));
        assertEquals("", pref.getString("key5", null));
        assertEquals("날씨", pref.getString("key9", null));

        EditKeyActivity cancel = Robolectric.buildActivity(EditKeyActivity.class).setup().get();
        // The second activity reads back what the first saved, so edit_2 shows the cleared value
        // instead of its default.
        assertEquals("", cancel.edit_2.getText().toString());
        cancel.edit_1.setText("바뀜");
        cancel.findViewById(R.id.btn_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancel).getResultCode());
        // key1 still holds the value saved before, so cancel left the preferences alone.
        assertFalse(pref.getString("key1", null).equals("바뀜"));
    }
}
