/*
 * Tests the text and input view bindings. For a TextView it covers text, font, colour, line count,
 * alignment, links, underline, scroll position and measured width and height. For an EditText it
 * checks how user typing and focus are reported to the engine, as opposed to text the engine sets.
 * The measuring bindings take a ten-float metrics array plus the text and font name. height()
 * fills the slots the height measurement reads.
 */
package com.velveto.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.text.InputType;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import ae.ObjectFloat;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextTest extends EngineTest {

    private static float height(TextView view, String text, int maxLines) {
        // Slot 0 is set to 100, slot 7 to the line limit and slot 9 to the font size 16; the other
        // slots stay 0.
        float[] metrics = new float[10];
        metrics[0] = 100;
        metrics[7] = maxLines;
        metrics[9] = 16;
        return ((ObjectFloat) engine("GetTextHeight", view, metrics, text, "Mono")).value;
    }

    @Test
    public void textViewsTakeTheEnginesTextAndMeasureIt() {
        launch();
        Object root = engine("CreateView", i(1));
        TextView view = (TextView) engine("CreateTextView", i(2));
        engine("AddViewChild", root, view);
        engine("SetViewMainAndActive", root);
        engine("SetText", view, "Read the docs at https://example.org today");
        // SetTextFont returns the size it applied, 16 here.
        assertEquals(16f, ((ObjectFloat) engine("SetTextFont", view, "Mono", i(16))).value, 0f);
        assertNotEquals(null, view.getTypeface());
        engine("SetTextColor", view, i(Color.RED));
        assertEquals(Color.RED, view.getCurrentTextColor());
        // A count of 0 means no limit and is mapped to Integer.MAX_VALUE.
        engine("SetTextMaxLinesCount", view, i(0));
        assertEquals(Integer.MAX_VALUE, view.getMaxLines());
        engine("SetTextMaxLinesCount", view, i(2));
        assertEquals(2, view.getMaxLines());
        // Alignment 1 maps to centre and 2 to the view end.
        engine("SetTextHorizontalAlignment", view, i(1));
        assertEquals(View.TEXT_ALIGNMENT_CENTER, view.getTextAlignment());
        engine("SetTextHorizontalAlignment", view, i(2));
        assertEquals(View.TEXT_ALIGNMENT_VIEW_END, view.getTextAlignment());
        // Link detection finds the one web address in the sentence.
        engine("SetTextDetectLinks", view, i(1));
        assertEquals(1, view.getUrls().length);
        // The underline is applied as a span, so exactly one UnderlineSpan is found between 0 and
        // the text length.
        engine("SetTextUnderline", view, i(1));
        assertEquals(1, ((android.text.Spanned) view.getText())
                .getSpans(0, view.length(), UnderlineSpan.class).length);
        // Scrolling a text view to its end sets bottom vertical gravity.
        engine("ScrollToEnd", view);
        assertEquals(Gravity.BOTTOM, view.getGravity() & Gravity.VERTICAL_GRAVITY_MASK);

        float[] metrics = new float[10];
        metrics[9] = 16;
        // Only slot 9, the size, is set here; four letters must measure wider than two.
        float narrow = ((ObjectFloat) engine("GetTextWidth", view, metrics, "ii", "Mono")).value;
        float wide = ((ObjectFloat) engine("GetTextWidth", view, metrics, "iiii", "Mono")).value;
        assertTrue(narrow > 0 && wide > narrow);
        String words = "one two three four five six seven eight nine ten eleven twelve";
        // The heights must rise strictly with limits of 1, 2 and 100 lines, so the twelve words
        // have to wrap onto at least three lines.
        float one = height(view, words, 1), two = height(view, words, 2), all = height(view, words, 100);
        assertTrue(one + " " + two + " " + all, one < two && two < all);
    }

    @Test
    public void inputsReportTypingAndFocusButNotTheEnginesText() {
        launch();
        Object root = engine("CreateView", i(1));
        EditText input = (EditText) engine("CreateInputView", i(6));
        engine("AddViewChild", root, input);
        engine("SetViewMainAndActive", root);
        idle(50);
        // Text set by the engine fires no onTextEditChangedText. Only the later setText, standing
        // in for typing, is reported, with the text as the second argument.
        engine("SetText", input, "from the engine");
        engine("SetTextMaxLinesCount", input, i(1));
        assertTrue(calls("onTextEditChangedText").isEmpty());
        input.setText("typed");
        assertEquals("typed", calls("onTextEditChangedText").get(0)[1]);

        engine("SetEditTextPlaceholder", input, "Name", i(Color.GRAY));
        assertEquals("Name", input.getHint().toString());
        // A maximum length of 3 truncates "abcdef" to "abc".
        engine("SetEditTextMaxCharacterLength", input, i(3));
        input.setText("abcdef");
        assertEquals("abc", input.getText().toString());
        // Hidden symbols turn the input into a password text field.
        engine("SetHiddenSymbols", input, i(1));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                input.getInputType());
        engine("SetTintColor", input, i(Color.WHITE));
        // Gaining and losing focus each report onStartEndChangingText, with true and then false as
        // the second argument.
        engine("SetFocus", input, i(1));
        assertTrue(input.hasFocus());
        engine("SetFocus", input, i(0));
        assertEquals(true, calls("onStartEndChangingText").get(0)[1]);
        assertEquals(false, calls("onStartEndChangingText").get(1)[1]);
    }
}
