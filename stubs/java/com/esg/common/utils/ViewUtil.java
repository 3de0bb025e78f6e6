/* Replacement for the outside library com.esg.common (not available from any registry). */
package com.esg.common.utils;

import android.graphics.Color;
import android.widget.Button;

public class ViewUtil {
    /** 0 gives the disabled look; another value enables the button with that background. */
    public static void setButtonStatus(Button button, int background) {
        if (background == 0) {
            button.setEnabled(false);
            button.setBackgroundColor(Color.LTGRAY);
        } else {
            button.setEnabled(true);
            button.setBackgroundResource(background);
        }
    }
}
