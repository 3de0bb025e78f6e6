/* Replacement for the outside SDK com.secure.comm (not available): what a box's buttons do;
 * callers override the methods they need. */
package com.secure.comm.view;

import android.content.DialogInterface;

public class SPPopupClosedListener {
    public void onDismissPositive(DialogInterface dialog) { }
    public void onDismissNegative(DialogInterface dialog) { }
    public void onDismissNeutral(DialogInterface dialog) { }
}
