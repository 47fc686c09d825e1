/*
 * Runs the text editor activity under Robolectric. It opens the editor with text, a font name, an
 * X value and a colour, checks the font list, taps a row, edits the text and presses Done, then
 * reads the result intent. X and tColor are checked to come back exactly as sent.
 */
package com.welnoria.auto.background.eraser.backgrounderaser.backgroundchanger.autocutpaste.backgroundremoveranderaser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The text editor: the font list, picking a font, and Done. */
@RunWith(RobolectricTestRunner.class)
public class TextActivityTest {

    @Test
    public void listsTheFortyFontsAndReturnsTheTextAndTappedFont() {
        Intent open = new Intent().putExtra("text", "Hi").putExtra("fontName", "font2.ttf")
                .putExtra("X", 7).putExtra("tColor", Color.RED);
        BackgroundEraser_TextActivity editor = Robolectric.buildActivity(BackgroundEraser_TextActivity.class, open).setup().visible().get();
        assertEquals("Hi", editor.editText.getText().toString());
        // Kept so the later check can show that tapping a row replaced the field's typeface.
        Typeface before = editor.editText.getTypeface();

        // Each row names its font file, in the order given, and is drawn in that font.
        ListView list = editor.findViewById(R.id.font_list);
        assertEquals(40, list.getCount());
        for (int i = 0; i < 40; i++) {
            TextView row = (TextView) list.getAdapter().getView(i, null, list);
            // Three extension spellings are allowed because the names differ in case, as with
            // font9.TTF. The row text is the failure message, so a mismatch shows the real name.
            assertTrue(row.getText().toString(), row.getText().toString().matches("font" + (i + 1) + "\\.(ttf|TTF|otf)"));
            assertNotSame(Typeface.DEFAULT, row.getTypeface());
        }

        // Position 8 is the ninth row, which is why the result must name font9.TTF.
        list.performItemClick(list.getChildAt(8), 8, 8);
        assertNotSame(before, editor.editText.getTypeface());
        // Changed after the tap so Done is shown to return the field's current text, not the "Hi"
        // it was opened with.
        editor.editText.setText("Hello");
        editor.findViewById(R.id.btn_done).performClick();

        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Bundle result = shadowOf(editor).getResultIntent().getExtras();
        assertEquals("Hello", result.getString("text"));
        assertEquals("font9.TTF", result.getString("fontName"));
        assertEquals(7, result.getInt("X"));
        assertEquals(Color.RED, result.getInt("tColor"));
    }
}
