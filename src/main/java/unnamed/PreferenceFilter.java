/*
 * Passes pk.c(context, propertyName).a() to dk. b reads the columns' k.g(), and c inverts the
 * Boolean, so false gives true and null throws on unboxing.
 */
package unnamed;

import android.content.Context;

public class PreferenceFilter extends dk<Boolean> {
    public PreferenceFilter(Context context, sl propertyName) {
        super(pk.c(context, propertyName).a());
    }

    @Override
    public boolean b(zk preferenceColumns) {
        return preferenceColumns.k.g();
    }

    @Override
    public boolean c(Boolean hasPreference) {
        return !hasPreference;
    }
}
