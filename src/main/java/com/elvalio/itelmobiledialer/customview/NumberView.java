/*
 * An EditText for the dialed number that adds a backspace edit which works on the caret or the
 * selection.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

public class NumberView extends EditText {

    public NumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Deletes the selection, or else the character before the caret. */
    public void backspace() {
        Editable text = getText();
        int start = getSelectionStart();
        int end = getSelectionEnd();
        // A selection made backwards has start greater than end, hence min and max; with the caret
        // at 0 and no selection nothing is deleted.
        if (start != end)
            text.delete(Math.min(start, end), Math.max(start, end));
        else if (start > 0)
            text.delete(start - 1, start);
    }
}
