/*
 * Assembles a request-parcel result from ten injected providers that are stored unchanged at
 * construction. Each call to get() pulls one value from every provider and asks the settings value
 * to create a REQUEST_PARCEL request keyed by the bundle and string options. It then attaches a
 * ParcelRequest task built from the remaining values, builds the request and returns the built
 * result. Providers are queried on every get() call rather than cached here.
 */
package unnamed;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import java.util.List;

public final class RequestParcelFactory implements xm2 {

    public final jn2<SettingsSource> settingsProvider;
    public final jn2<OptionalValue<Bundle>> bundleProvider;
    public final jn2<ContextHolder> requestProvider;
    public final jn2<ApplicationInfo> applicationInfoProvider;
    public final jn2<String> packageNameProvider;
    public final jn2<List<String>> permissionsProvider;
    public final jn2<PackageInfo> packageInfoProvider;
    public final jn2<OptionalValue<String>> stringProvider;
    /**
     * Supplies the SettingsStore handed to the ParcelRequest task.
     */
    public final jn2<SettingsStore> recorderSettingsProvider;
    public final jn2<String> tagProvider;

    /**
     * Only stores the providers; none of them is called until get().
     */
    public RequestParcelFactory(jn2<SettingsSource> settingsProvider, jn2<OptionalValue<Bundle>> bundleProvider, jn2<ContextHolder> requestProvider, jn2<ApplicationInfo> applicationInfoProvider, jn2<String> packageNameProvider, jn2<List<String>> permissionsProvider, jn2<PackageInfo> packageInfoProvider, jn2<OptionalValue<String>> stringProvider, jn2<SettingsStore> recorderSettingsProvider, jn2<String> tagProvider) {
        this.settingsProvider = settingsProvider;
        this.bundleProvider = bundleProvider;
        this.requestProvider = requestProvider;
        this.applicationInfoProvider = applicationInfoProvider;
        this.packageNameProvider = packageNameProvider;
        this.permissionsProvider = permissionsProvider;
        this.packageInfoProvider = packageInfoProvider;
        this.stringProvider = stringProvider;
        this.recorderSettingsProvider = recorderSettingsProvider;
        this.tagProvider = tagProvider;
    }

    /**
     * Static factory identical to calling the constructor with the same arguments in the same
     * order.
     */
    public static RequestParcelFactory create(jn2<SettingsSource> settingsProvider, jn2<OptionalValue<Bundle>> bundleProvider, jn2<ContextHolder> requestProvider, jn2<ApplicationInfo> applicationInfoProvider, jn2<String> packageNameProvider, jn2<List<String>> permissionsProvider, jn2<PackageInfo> packageInfoProvider, jn2<OptionalValue<String>> stringProvider, jn2<SettingsStore> recorderSettingsProvider, jn2<String> tagProvider) {
        return new RequestParcelFactory(settingsProvider, bundleProvider, requestProvider, applicationInfoProvider, packageNameProvider, permissionsProvider, packageInfoProvider, stringProvider, recorderSettingsProvider, tagProvider);
    }

    @Override
    public final Object get() {
        // All ten providers are read up front, in field order, before any request is built.
        RequestBuilder requestBuilder = this.settingsProvider.get();
        OptionalValue<Bundle> bundle = this.bundleProvider.get();
        ContextHolder contextHolder = this.requestProvider.get();
        ApplicationInfo applicationInfo = this.applicationInfoProvider.get();
        String packageName = this.packageNameProvider.get();
        List<String> permissions = this.permissionsProvider.get();
        PackageInfo packageInfo = this.packageInfoProvider.get();
        OptionalValue<String> stringValue = this.stringProvider.get();
        SettingsStore settingsStore = this.recorderSettingsProvider.get();
        String tag = this.tagProvider.get();

        // The bundle and string values are passed twice, once to createRequest and again inside
        // the ParcelRequest task, so both see the same instances obtained in this call.
        ResultValue result = requestBuilder.createRequest(RequestType.REQUEST_PARCEL, bundle, stringValue).withTask(
                new ParcelRequest(bundle, contextHolder, applicationInfo, packageName,
                        permissions, packageInfo, stringValue, settingsStore, tag)).build();
        dn2.b(result, "Cannot return null from a non-@Nullable @Provides method");
        // The built ResultValue is returned through a raw OptionalValue cast, which throws
        // ClassCastException if the builder yields another type.
        return (OptionalValue) result;
    }
}
