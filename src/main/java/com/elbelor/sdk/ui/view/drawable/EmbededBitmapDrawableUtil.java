package com.elbelor.sdk.ui.view.drawable;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public final class EmbededBitmapDrawableUtil {

    /**
     * The SDK's own image of that name, a PNG shipped beside this class (so the SDK needs no
     * resources of the host app).
     */
    public static Drawable getEmbededDrawable(Context ctx, String name) {
        // A relative name resolves in this class's package, so name "x" reads
        // com/elbelor/sdk/ui/view/drawable/x.png from the classpath.
        InputStream in = EmbededBitmapDrawableUtil.class.getResourceAsStream(name + ".png");
        if (in == null) {
            throw new IllegalArgumentException("No embedded image " + name);
        }
        try {
            // BitmapFactory gives null for data it cannot decode; the drawable then has no bitmap.
            return new BitmapDrawable(ctx.getResources(), BitmapFactory.decodeStream(in));
        } finally {
            // The drawable is built by now, so a failing close changes nothing.
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
