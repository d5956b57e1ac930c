/*
 * Looks up resource ids by name with Resources.getIdentifier in the app's own package, so callers
 * need no R field. Each lookup searches a single resource type, string or drawable.
 */
package com.netease.frxy;

import android.content.Context;

/**
 * Resource ids by name, in the app's package; 0 when there is no such resource.
 */
public class ResourceTool {
    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
