/*
 * Looks up resource ids by name and type within the app's own package using getIdentifier, which
 * returns 0 when nothing matches.
 */
package com.altetix.sdk.util;

import android.content.Context;

public class ResourceHelper
{
    public static int getLayoutId(Context context, String layoutName)
    {
        return context.getResources().getIdentifier(layoutName, "layout", context.getPackageName());
    }

    public static int getStringId(Context context, String stringName)
    {
        return context.getResources().getIdentifier(stringName, "string", context.getPackageName());
    }

    public static int getDrawableId(Context context, String drawableName)
    {
        return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }

    public static int getViewId(Context context, String viewName)
    {
        return context.getResources().getIdentifier(viewName, "id", context.getPackageName());
    }
}
