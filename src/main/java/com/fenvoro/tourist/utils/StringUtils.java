/*
 * Reads the text of a TextView or EditText as a trimmed string, and returns "" for a null view or
 * empty text so callers never receive null.
 */
package com.fenvoro.tourist.utils;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

public class StringUtils {
    public static String getTxtString(TextView view) {
        return view != null && !TextUtils.isEmpty(view.getText()) ? view.getText().toString().trim() : "";
    }

    public static String getETString(EditText view) {
        return view != null && !TextUtils.isEmpty(view.getText()) ? view.getText().toString().trim() : "";
    }
}
