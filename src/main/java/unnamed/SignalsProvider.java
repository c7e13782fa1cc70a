/*
 * Wires up the providers for device, network, package, config and timing signals, and assembles
 * them into collectors that yield JSONObject results. The constructor builds a provider graph from
 * the AppComponent and SignalsHolder. Four cached request-stage listeners, keyed by RequestType,
 * feed a cached listener set, a registry, and finally the cached SettingsSource that
 * getRuntimeConfig returns. getSignals ignores most of that graph: it builds fresh signal objects
 * on every call and wraps most of them in TimedSignalSource with a timeout and a scheduler.
 * getRawSignals passes the constructor's factory providers through CachingProviders.lazy to
 * RawSignalsFactory. Both collectors share createPackageList and createPackageSignal.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

public final class SignalsProvider extends SignalsComponent {
  /**
   * Supplies the executor, scheduler, context and extra-signal providers. getSignals and
   * getRawSignals fetch these from it on each call.
   */
  public final AppComponent module;
  /**
   * Supplies the package name, package names, PackageInfo, ApplicationInfo, debug flag and bundle
   * id.
   */
  public final SignalsHolder signalsHolder;

  /**
   * This provider and the six signal factory providers below it (timeout, app id, config, device
   * info, network info, clock) are never read in getSignals. Only getRawSignals uses them, through
   * CachingProviders.lazy.
   */
  public InstanceProvider<RequestSignal> requestProvider;
  public InstanceProvider<String> packageNameProvider;
  public InstanceProvider<TimeoutSignal> timeoutProvider;
  public InstanceProvider<AppIdSignal> appIdProvider;
  public InstanceProvider<ConfigSignal> configProvider;
  public InstanceProvider<Boolean> debugFlagProvider;
  public InstanceProvider<ApplicationInfo> applicationInfoProvider;
  public InstanceProvider<DeviceInfoSignal> deviceInfoProvider;
  public InstanceProvider<NetworkInfoSignal> networkInfoProvider;
  public InstanceProvider<ClockSignal> clockProvider;
  public InstanceProvider<String> bundleIdProvider;
  /**
   * Each of these four stage providers is wrapped by CachingProviders.cached and placed in
   * signalSourceMap under its RequestType.
   */
  public InstanceProvider<StageListener> gmsSignalsProvider;
  public InstanceProvider<StageListener> buildUrlProvider;
  public InstanceProvider<StageListener> httpSignalsProvider;
  public InstanceProvider<StageListener> preProcessProvider;
  public InstanceProvider<Map<RequestType, StageListener>> signalSourceMap;
  public InstanceProvider<Set<ListenerBinding<StageEventListener>>> signalSetProvider;
  public InstanceProvider<Set<ListenerBinding<StageEventListener>>> signalSetSource;
  /**
   * Declared with a raw type. It holds the registry built from signalSetSource, and the settings
   * source factory takes it.
   */
  public InstanceProvider signalSetHolder;
  /**
   * getRuntimeConfig returns this. It ends the chain stage providers, then map, then listener set,
   * then registry, then settings source.
   */
  public InstanceProvider<SettingsSource> timeoutSourceProvider;

  public SignalsProvider(
      AppComponent component, SignalsHolder holder) {

    this.module = component;
    this.signalsHolder = holder;

    // Each factory gets its own ClockFactory and reader factory, plus executor providers fetched
    // from the component. The constructor itself calls no provider's get(), so it only describes
    // how signals will be built.
    PackageDataReaderFactory packageDataReader = PackageDataReaderFactory.create();
    InstanceProvider execService = AppComponent.executorServiceProvider(component);
    InstanceProvider scheduledService = AppComponent.scheduledExecutorProvider(component);
    ClockFactory clock = ClockFactory.create();
    requestProvider =
        new RequestSignalFactory(packageDataReader, execService, scheduledService, clock);
    // Built once and reused by the timeout and config factories, so both read the package name
    // from the same holder.
    packageNameProvider = new PackageNameFactory(holder);
    TimeoutReaderFactory timeoutReader = TimeoutReaderFactory.create();
    InstanceProvider execService2 = AppComponent.executorServiceProvider(component);
    InstanceProvider<String> packageName = packageNameProvider;
    ClockFactory clock2 = ClockFactory.create();
    timeoutProvider =
        new TimeoutSignalFactory(
            timeoutReader, execService2, packageName, clock2);
    AppIdReaderFactory appIdReader = AppIdReaderFactory.create();
    ClockFactory clock3 = ClockFactory.create();
    InstanceProvider execService3 = AppComponent.executorServiceProvider(component);
    appIdProvider =
        new AppIdSignalFactory(
            appIdReader, clock3, execService3);
    ConfigReaderFactory configReader = ConfigReaderFactory.create();
    ClockFactory clock4 = ClockFactory.create();
    InstanceProvider<String> packageName2 = packageNameProvider;
    configProvider =
        new ConfigSignalFactory(
            configReader, clock4, packageName2);
    // These two are created before deviceInfoProvider because its factory takes them as inputs.
    debugFlagProvider = new DebugFlagFactory(holder);
    applicationInfoProvider = new ApplicationInfoFactory(holder);
    DeviceInfoReaderFactory deviceInfoReader = DeviceInfoReaderFactory.create();
    InstanceProvider scheduledService2 = AppComponent.scheduledExecutorProvider(component);
    InstanceProvider<Boolean> debugFlag = debugFlagProvider;
    InstanceProvider<ApplicationInfo> applicationInfo = applicationInfoProvider;
    deviceInfoProvider =
        new DeviceInfoSignalFactory(
            deviceInfoReader, scheduledService2, debugFlag, applicationInfo);
    NetworkInfoReaderFactory networkInfoReader = NetworkInfoReaderFactory.create();
    InstanceProvider scheduledService3 = AppComponent.scheduledExecutorProvider(component);
    InstanceProvider execService4 = AppComponent.executorServiceProvider(component);
    networkInfoProvider =
        new NetworkInfoSignalFactory(
            networkInfoReader, scheduledService3, execService4);
    ClockFactory clock5 = ClockFactory.create();
    clockProvider = new ClockSignalFactory(clock5);
    bundleIdProvider = new BundleIdFactory(holder);
    gmsSignalsProvider = CachingProviders.cached(GmsSignalsStageFactory.create());
    buildUrlProvider = CachingProviders.cached(BuildUrlStageFactory.create());
    httpSignalsProvider = CachingProviders.cached(HttpStageFactory.create());
    preProcessProvider = CachingProviders.cached(PreProcessStageFactory.create());
    // The builder argument 4 equals the number of entries put below.
    ProviderMapBuilder signalSourceMapBuilder = ProviderMaps.builder(4);
    signalSourceMapBuilder.put(RequestType.GMS_SIGNALS, gmsSignalsProvider);
    signalSourceMapBuilder.put(RequestType.BUILD_URL, buildUrlProvider);
    signalSourceMapBuilder.put(RequestType.HTTP, httpSignalsProvider);
    signalSourceMapBuilder.put(RequestType.PRE_PROCESS, preProcessProvider);
    signalSourceMap = signalSourceMapBuilder.build();
    // Cached, so every consumer of the set shares one result built from the bundle id, an
    // executor, a clock and the stage map.
    signalSetProvider =
        CachingProviders.cached(new StageListenerSetFactory(
                bundleIdProvider, AppComponent.executorServiceProvider(component), ClockFactory.create(), signalSourceMap));
    // The single cached listener-set provider is added through addAll to form the set source the
    // registry factory takes.
    ProviderSetBuilder signalSetBuilder = ProviderSets.builder(0, 1);
    signalSetBuilder.addAll(signalSetProvider);
    signalSetSource = signalSetBuilder.build();
    signalSetHolder = StageListenerRegistryFactory.create(signalSetSource);
    // Built last because it needs signalSetHolder, which needs everything above it.
    timeoutSourceProvider =
        CachingProviders.cached(SettingsSourceFactory.create(ClockFactory.create(), AppComponent.scheduledExecutorProvider(component), signalSetHolder));
  }

  @Override
  public final SignalCollector<JSONObject> getSignals() {
    // This clock belongs to the collector. ConfigSignal gets a separate one from
    // ClockFactory.provide() below.
    Clock clock = ClockFactory.provide();

    ConfigReader eventTimerCatcher = ConfigReaderFactory.provide();
    Clock clock2 = ClockFactory.provide();
    // Despite its name, this holds the holder's package name.
    String sessionId = PackageNameFactory.providePackageName(signalsHolder);
    ConfigSignal configUtilDelegate = new ConfigSignal(
            eventTimerCatcher,
            clock2,
            sessionId);
    ScheduledExecutorService executorService = (ScheduledExecutorService) AppComponent.scheduledExecutorProvider(module).get();
    // Config, request and clock sources get a timeout of 0. What 0 means is left to
    // TimedSignalSource.
    SignalSource configProvider = new TimedSignalSource<>(configUtilDelegate, (long) 0, executorService);
    ProvisionChecks.checkNotNull(configProvider, "Cannot return null from a non-@Nullable @Provides method");

    DeviceInfoReader eventTimerCatcher2 = DeviceInfoReaderFactory.provide();
    ScheduledExecutorService executorService2 = (ScheduledExecutorService) AppComponent.scheduledExecutorProvider(module).get();
    // The debug flag and ApplicationInfo are read from the holder at call time, not through the
    // constructor's providers.
    boolean debugMode = signalsHolder.isDebugMode();
    ApplicationInfo applicationInfo = ApplicationInfoFactory.provideApplicationInfo(signalsHolder);
    DeviceInfoSignal deviceInfoProvider = new DeviceInfoSignal(eventTimerCatcher2, executorService2,
            debugMode,
            applicationInfo);
    ScheduledExecutorService executorService3 = (ScheduledExecutorService) AppComponent.scheduledExecutorProvider(module).get();
    // Looked up in ConfigManager on each getSignals call, as is the network timeout below.
    long timeout = ConfigManager.getInstance().get(ConfigKeys.DEVICE_INFO_TIMEOUT).longValue();
    SignalSource deviceInfo = new TimedSignalSource<>(deviceInfoProvider, timeout, executorService3);
    ProvisionChecks.checkNotNull(deviceInfo, "Cannot return null from a non-@Nullable @Provides method");

    NetworkInfoReader eventTimerCatcher3 = NetworkInfoReaderFactory.provide();
    ScheduledExecutorService executorService4 = (ScheduledExecutorService) AppComponent.scheduledExecutorProvider(module).get();
    Context context = ContextFactory.provideContext(AppComponent.contextModule(module));
    NetworkInfoSignal networkInfoProvider = new NetworkInfoSignal(
            eventTimerCatcher3,
            executorService4,
            context);
    ScheduledExecutorService executorService5 = (ScheduledExecutorService) AppComponent.scheduledExecutorProvider(module).get();
    long timeout2 = ConfigManager.getInstance().get(ConfigKeys.NETWORK_INFO_TIMEOUT).longValue();
    SignalSource networkInfo = new TimedSignalSource<>(networkInfoProvider, timeout2, executorService5);
    ProvisionChecks.checkNotNull(networkInfo, "Cannot return null from a non-@Nullable @Provides method");

    PackageDataReader schedulingUtil = PackageDataReaderFactory.provide();
    Context context2 = ContextFactory.provideContext(AppComponent.contextModule(module));
    ScheduledExecutorService executorService6 = (ScheduledExecutorService) AppComponent.scheduledExecutorProvider(module).get();
    Clock clock3 = ClockFactory.provide();
    RequestSignal advertisingIdProvider =
        new RequestSignal(schedulingUtil, context2, executorService6, clock3);
    ScheduledExecutorService executorService7 = (ScheduledExecutorService) AppComponent.scheduledExecutorProvider(module).get();
    SignalSource advertisingId = new TimedSignalSource<>(advertisingIdProvider, (long) 0, executorService7);
    ProvisionChecks.checkNotNull(advertisingId, "Cannot return null from a non-@Nullable @Provides method");

    ClockSignal timeZoneProvider = new ClockSignal(ClockFactory.provide());
    ScheduledExecutorService executorService8 = (ScheduledExecutorService) AppComponent.scheduledExecutorProvider(module).get();
    SignalSource timezone = new TimedSignalSource<>(timeZoneProvider, (long) 0, executorService8);
    ProvisionChecks.checkNotNull(timezone, "Cannot return null from a non-@Nullable @Provides method");

    // Used as returned, without a TimedSignalSource wrapper.
    SignalSource advertisingIdEnabled = StaticSignalFactory.provide();

    // These five sources go in unwrapped: a TimeoutSignal built with null as its first argument,
    // an AppIdSignal, the two helper-built package signals and the component's extra source.
    SignalSource[] packageListDeps = new SignalSource[]{
            new TimeoutSignal(
                    null,
                    ContextFactory.provideContext(AppComponent.contextModule(module)),
                    PackageNameFactory.providePackageName(signalsHolder),
                    ClockFactory.provide()),
            new AppIdSignal(
                    AppIdReaderFactory.provide(),
                    ClockFactory.provide(),
                    ContextFactory.provideContext(AppComponent.contextModule(module))),
            createPackageList(),
            createPackageSignal(),
            (SignalSource) AppComponent.extraSignalProvider(module).get()
    };
    // Eleven sources in total: the six single ones in the order listed, then the array.
    SourceList packageList = SourceList.of(
            configProvider,
            deviceInfo,
            networkInfo,
            advertisingId,
            timezone,
            advertisingIdEnabled,
            packageListDeps);

    return new SignalCollector<>(clock, packageList);
  }

  @Override
  public final SignalCollector<JSONObject> getRawSignals() {
    // Only these three are built now. The seven factory providers go through CachingProviders.lazy
    // along with a fresh clock.
    SignalSource gmsSignals = (SignalSource) AppComponent.extraSignalProvider(module).get();
    PackageSignal packageSignal = createPackageSignal();
    PackageListSignal packageList = createPackageList();
    return RawSignalsFactory.provide(
        gmsSignals,
        packageSignal,
        packageList,
            CachingProviders.lazy(requestProvider),
            CachingProviders.lazy(timeoutProvider),
            CachingProviders.lazy(appIdProvider),
            CachingProviders.lazy(configProvider),
            CachingProviders.lazy(deviceInfoProvider),
            CachingProviders.lazy(networkInfoProvider),
            CachingProviders.lazy(clockProvider), ClockFactory.provide());
  }

  @Override
  public final SettingsSource getRuntimeConfig() {
    // The cached provider means repeated calls share the result built from the stage listener
    // registry.
    return timeoutSourceProvider.get();
  }

  /**
   * Builds a new PackageListSignal on each call from the holder's package names. A null list fails
   * the check.
   */
  public final PackageListSignal createPackageList() {
    PackageListReader packageListReader = PackageListReaderFactory.provide();
    Clock clock = ClockFactory.provide();
    List<String> packageNames = signalsHolder.getPackageNames();
    ProvisionChecks.checkNotNull(packageNames, "Cannot return null from a non-@Nullable @Provides method");
    return new PackageListSignal(
        packageListReader, clock, packageNames);
  }

  /**
   * Only the package name is null-checked. The PackageInfo from the holder is passed on without a
   * check.
   */
  public final PackageSignal createPackageSignal() {
    PackageDataReader packageDataReader = PackageDataReaderFactory.provide();
    Clock clock = ClockFactory.provide();
    String packageName = signalsHolder.getPackageName();
    ProvisionChecks.checkNotNull(packageName, "Cannot return null from a non-@Nullable @Provides method");
    PackageInfo packageInfo = signalsHolder.getPackageInfo();
    return new PackageSignal(
        packageDataReader,
        clock,
        packageName,
        packageInfo);

  }

}
