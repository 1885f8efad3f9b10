/*
 * Loads three typefaces from the app's font assets into static fields that stay null until init
 * runs. Only a failure on the light font is caught, which leaves light null; failures on medium or
 * bold propagate to the caller.
 */
package galreTix.Main.util;

import android.content.Context;
import android.graphics.Typeface;

public class Font {

    public static Typeface light;
    public static Typeface medium;
    public static Typeface bold;

    public static void init(Context context) {

        try {
            light = Typeface.createFromAsset(context.getAssets(),
                    "fonts/GE SS Text Light.otf");
        } catch (Exception e) {
            e.printStackTrace();
        }

        medium = Typeface.createFromAsset(context.getAssets(),
                "fonts/GE SS Text Medium.otf");
        bold = Typeface.createFromAsset(context.getAssets(),
                "fonts/GE SS Text Bold.otf");

    }
}
