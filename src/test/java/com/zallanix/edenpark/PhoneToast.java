package com.zallanix.edenpark;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * A text toast as a phone makes it for an app that targets SDK 25: with a view whose
 * android.R.id.message holds the text. Robolectric's own toast has no view.
 */
@Implements(Toast.class)
public class PhoneToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView message = new TextView(context);
        message.setId(android.R.id.message);
        message.setText(text);
        FrameLayout view = new FrameLayout(context);
        view.addView(message);
        toast.setView(view);
        return toast;
    }
}
