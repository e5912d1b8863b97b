/*
 * Builds PrefStores over app-private SharedPreferences files; the one-argument form always uses
 * the SDK's own file, the other any named file.
 */
package com.dalrira.serversdk.custom.internal.common.storage;

import android.content.Context;

public class PrefStoreFactory {
    private static final String NAME = "serversdk_prefs";

    /**
     * The SDK's own preference store.
     */
    public static PrefStore getStore(Context context) {
        return getStore(context, NAME);
    }

    public static PrefStore getStore(Context context, String name) {
        return new PrefStore(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }
}
