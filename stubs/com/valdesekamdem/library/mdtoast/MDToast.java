// Stand-in for the MDToast library: a plain toast of the text; the type only chose its look.
package com.valdesekamdem.library.mdtoast;

import android.content.Context;
import android.widget.Toast;

public class MDToast {

    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;
    public static final int TYPE_SUCCESS = 1;

    public static Toast makeText(Context context, String message, int duration, int type) {
        return Toast.makeText(context, message, duration);
    }
}
