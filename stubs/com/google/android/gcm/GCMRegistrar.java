// Stand-in for the old GCM client's GCMRegistrar (the library is not served): keeps the "registered on server" flag.
package com.google.android.gcm;

import android.content.Context;

public final class GCMRegistrar {
    public static void setRegisteredOnServer(Context context, boolean flag) {
        context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).edit()
                .putBoolean("onServer", flag).apply();
    }
}
