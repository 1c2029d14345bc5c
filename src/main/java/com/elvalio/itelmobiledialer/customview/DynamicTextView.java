/*
 * A TextView with no behaviour of its own, inflated from layout XML through the two-argument
 * constructor.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class DynamicTextView extends TextView {

    public DynamicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
