/*
 * Sets up process-wide state when Android creates the app: logging and globals in
 * attachBaseContext, then dependency injection, the database, feature-gated holders, the shared
 * HTTP clients, broadcast and account listeners, and MediaStore content observers registered on an
 * io thread through a one-shot Flowable. File changes seen by those observers fan out to the
 * vector, LocFileDBManager, face cluster and registered UriUpdater components, and the combined
 * UriUpdater result is kept in upToDate. The static initConfig and initConnectionService guard
 * one-time work with volatile flags and move it off the main thread when called on it. Memory
 * callbacks stop and reschedule background work, and forceExit tears the process down.
 */
package com.syteza.filemanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.activeandroid.ActiveAndroid;
import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.leos.cloud.lcp.common.util.SettingTools;
import com.syteza.filemanager.absstorage.UriUpdater;
import com.syteza.filemanager.cloud.controller.AutoBackupManager;
import com.syteza.filemanager.faceCluster.FaceClusterTaskManager;
import com.syteza.filemanager.resources.LsfWrapper;
import com.syteza.filemanager.resources.TokenManager;
import com.syteza.filemanager.mirror.configure.ConnConfigHelper;
import com.syteza.filemanager.mirror.configure.SuffixConfigHelper;
import com.syteza.filemanager.mirror.data.FileIndexDBManager;
import com.syteza.filemanager.mirror.utils.MirrorPrefUtil;
import com.syteza.filemanager.mirror.websocket.WebSocketClientService;
import com.syteza.filemanager.receiver.WakeUpBroadcastReceiver;
import com.syteza.filemanager.search.config.VectorConfigure;
import com.syteza.filemanager.search.config.VectorConfigureProvider;
import com.syteza.filemanager.search.locbase.LocFileDBManager;
import com.syteza.filemanager.search.vecbase.FaissBizAdapter;
import com.syteza.filemanager.search.vecbase.MarkFileDataManager;
import com.syteza.filemanager.search.vecbase.VectorFileDataManager;
import com.syteza.filemanager.search.VectorBridgeImpl;
import com.syteza.filemanager.utils.VectorBridgeService;
import com.syteza.filemanager.smartconnect.service.SmartConnectService;
import com.syteza.filemanager.sync.SyncHolder;
import com.syteza.filemanager.utils.AppInitializer;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.ClientInfo;
import com.syteza.filemanager.utils.DelegateHolder;
import com.syteza.filemanager.utils.DelegateImpl;
import com.syteza.filemanager.utils.DeviceInfoUtils;
import com.syteza.filemanager.utils.DeviceInfoHolder;
import com.syteza.filemanager.utils.LocaleUtils;
import com.syteza.filemanager.utils.StringUtils;
import com.syteza.filemanager.utils.ThreadUtils;
import com.syteza.filemanager.utils.Tracker;
import com.syteza.net.cache.CacheMode;
import com.syteza.net.interceptor.HttpLoggingInterceptor;
import com.syteza.net.model.HttpHeaders;
import com.syteza.net.model.HttpParams;

import com.syteza.filemanager.lcpsdklsf4_2_x.util.DeviceIdentifyStatusPrefUtil;

import connectsync.FileChangeDispatcher;

import cookiestore.CookieStore;

import com.syteza.filemanager.utils.sdac.DeviceDataImpl;

import deviceinfo.DeviceInfoProvider;

import org.koin.android.java.KoinAndroidApplication;

import app.drawer.DrawerItems;

import feature.FeatureFlags;

import io.reactivex.plugins.RxJavaPlugins;

import com.syteza.net.OkHttpFacade;

import device.identity.DeviceInfoStore;

import auth.TokenInterceptor;

import kit.AppKitBuilder;

import app.task.LanStatusReporter;

import org.koin.core.context.ContextFunctionsKt;
import org.koin.core.context.GlobalContext;

import com.syteza.sdk.lenovoone.manager.LenovoOneManager;

import io.reactivex.android.schedulers.AndroidSchedulers;

import com.syteza.filemanager.utils.net.Networks;
import app.search.vectorize.OcrAdapter;
import app.search.vectorize.OcrEngineHolder;

import push.MirrorPushHelper;

import remotedevice.RemoteShareManager;

import io.reactivex.schedulers.Schedulers;

import app.network2.HttpsUtils;

import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;

import org.reactivestreams.Subscription;

import toolkit.AppToolkit;

import io.reactivex.BackpressureStrategy;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.internal.Util;

import org.koin.core.KoinApplication;
import org.opencv.android.OpenCVLoader;

import rx_activity_result2.RxActivityResult;

public class FileManagerApplication extends Application {
    /**
     * Once true, initConnectionService only logs; nothing in this class sets it back to false.
     */
    private static volatile boolean connectionServiceInited = false;
    /**
     * Once true, initConfig only logs; nothing in this class sets it back to false.
     */
    private static volatile boolean initConfigDone = false;
    /**
     * Becomes false when the last media change made any UriUpdater report an update; setUpToDate
     * lets callers reset it.
     */
    private boolean upToDate = false;
    /**
     * Created lazily in registerWakeUpReceiver, so the same instance is reused if registration
     * runs again.
     */
    WakeUpBroadcastReceiver wakeUpReceiver = null;
    /**
     * Registered for activity lifecycle callbacks in onCreate; forceExit asks it to finish all
     * activities before the process is killed.
     */
    private ActivityLifecycleTracker lifecycleCallbacks = new ActivityLifecycleTracker();
    /**
     * Taken from HandlerHelper in the constructor, before attachBaseContext has run.
     */
    private Handler mainHandler;

    /**
     * Watches the generic files, images, audio and video MediaStore URIs and forwards every change
     * to onMediaChanged.
     */
    protected ContentObserver mediaContentObserver;
    /**
     * Second observer on the external files URI that feeds the vector store, LocFileDBManager,
     * face clustering and, when AppGlobals.initialFlag is set, the file change dispatcher.
     */
    protected ContentObserver mContentFileObserver;
    /**
     * Created in onCreate before the Flowable that registers the observers is subscribed, so the
     * media observer finds a list to iterate.
     */
    protected ArrayList<UriUpdater> absStorageListeners;
    /**
     * Assigned in onCreate from getApplicationContext; getAppContext returns null before that
     * point, including during attachBaseContext.
     */
    private static Context appContext;
    /**
     * Built in the constructor; running it calls forceExit.
     */
    private Runnable suicideRunnable;
    /**
     * Subscription of the start-up Flowable, disposed in onTerminate.
     */
    private Disposable initDisposable;

    /**
     * Body of the start-up Flowable, run on an io thread because of subscribeOn. It registers the
     * content observers and then completes without emitting any item; an exception thrown here is
     * caught by Flowable.create and delivered to logError instead of escaping.
     */
    private void runAsyncInit(FlowableEmitter<Void> emitter) {
        registerContentObservers();

        emitter.onComplete();
    }

    /**
     * These four helpers are the callbacks of the start-up Flowable and only log; after observeOn,
     * the next, error and complete signals arrive on the main thread.
     */
    private static void logSubscribe(Subscription disposable) {
        LogUtil.d("FileManagerApplication", "doOnSubscribe :: " + Thread.currentThread());
    }

    private static void logNext(Void result) {
        LogUtil.d("FileManagerApplication", "onNext :: " + Thread.currentThread());
    }

    private static void logError(Throwable error) {
        LogUtil.d("FileManagerApplication", "onError :: " + Thread.currentThread());
    }

    private static void logComplete() {
        LogUtil.d("FileManagerApplication", "onComplete :: Finish asyncInit");
    }

    /**
     * Runs before attachBaseContext, so no base context exists yet; only the handler and the exit
     * runnable are prepared here.
     */
    public FileManagerApplication() {
        this.mainHandler = HandlerHelper.getBusiness0Handler();
        this.suicideRunnable = () -> {
            forceExit();
        };
    }
    /**
     * Receives both login status actions registered in registerLoginState and re-evaluates login;
     * any exception is printed so it cannot escape onReceive.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            try {
                LogUtil.d("FileManagerApplication", (intent != null ? intent.getAction() : null) + " received", true);
                onLoginStateChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Account list changes from AccountManager trigger the same login re-evaluation, guarded the
     * same way.
     */
    private OnAccountsUpdateListener accountsListener = new OnAccountsUpdateListener() {
        public void onAccountsUpdated(Account[] accounts) {
            LogUtil.d("FileManagerApplication", "onAccountsUpdated isLogin " + LsfWrapper.isOnline(FileManagerApplication.getAppContext()), true);
            try {
                onLoginStateChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Passing a null handler makes AccountManager deliver account updates on the main thread, and
     * false skips an immediate callback at registration. Any failure here is printed and the rest
     * of start-up keeps running.
     */
    private void registerLoginState() {
        try {
            IntentFilter intentFilter = new IntentFilter("com.lenovo.leos.cloud.sync.android.intent.action.LENOVOUSER_STATUS");
            intentFilter.addAction("com.lenovo.lsf.sdk.LENOVOUSER_STATUS");
            getAppContext().registerReceiver(loginReceiver, intentFilter, 2);
            AccountManager accountManager = AccountManager.get(getAppContext());
            accountManager.addOnAccountsUpdatedListener(accountsListener, null, false);
            LogUtil.d("FileManagerApplication", "registerLoginState");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One receiver handles connectivity, power connect and disconnect, low battery, user present
     * and screen on and off broadcasts; the push status receiver is registered afterwards.
     */
    private void registerWakeUpReceiver() {
        if (wakeUpReceiver == null)
            wakeUpReceiver = new WakeUpBroadcastReceiver();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        intentFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
        intentFilter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
        intentFilter.addAction("android.intent.action.BATTERY_LOW");
        intentFilter.addAction("android.intent.action.USER_PRESENT");
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        intentFilter.addAction("android.intent.action.SCREEN_ON");

        registerReceiver(wakeUpReceiver, intentFilter, 2);

        MirrorPushHelper.registerStatusReceiver(this);
    }

    /**
     * The state is read from LsfWrapper at callback time, not from the broadcast or account data.
     * Logged in, only the user id is resolved; logged out, the token, super file function, device
     * verify status, user id, mirror device list and login guide flag are cleared.
     */
    private void onLoginStateChanged() {
        if (LsfWrapper.isLoggedIn()) {
            LogUtil.d("FileManagerApplication", "loginListener login");
            LsfWrapper.resolveUserId();
        } else {
            LogUtil.d("FileManagerApplication", "loginListener unlogin");
            TokenManager.Companion.clearToken("contact.cloud.example");

            WebSocketClientService.Companion.disableSuperFileFunction();
            DeviceIdentifyStatusPrefUtil.cleanDeviceVerifyStatus(DeviceInfoUtils.getCustomImei());
            DeviceIdentifyStatusPrefUtil.clearUserId();
            MirrorPrefUtil.clearDeviceList(DeviceInfoUtils.getCustomImei());

            // Runs only after the two clears above that are keyed by getCustomImei; moving it
            // earlier would make them clear entries under the new value instead of the previous
            // one.
            DeviceInfoUtils.setCustomImei("0");

            DeviceIdentifyStatusPrefUtil.cleanNeedShowLoginGuide();
        }
    }

    /**
     * Registers device id, version name and code, package, channel and encoded model name as
     * common parameters on OkHttpFacade. A null channel is sent as an empty string so the
     * parameter is always present.
     */
    public static void addHttpCommonParams(Context context) {
        LogUtil.d("FileManagerApplication", "addHttpCommonParams");

        HttpParams commonHttpParams = new HttpParams()
                .put("imei", DeviceDataImpl.getDeviceId(context))
                .put("cvern", DeviceInfoUtils.getVersionName())
                .put("cverc", DeviceInfoUtils.getVersionCode())
                .put("cpkg", DeviceInfoUtils.getPackageName())
                .put("chid", DeviceInfoUtils.getChannel() == null ? "" : DeviceInfoUtils.getChannel())
                .put("model", DeviceInfoUtils.getEncodedModelName());

        OkHttpFacade.getInstance().addCommonParams(commonHttpParams);
    }

    /**
     * Both observers are built with a null Handler, so their onChange runs directly on a binder
     * thread rather than the main thread, and every downstream call they make starts there.
     */
    private void registerContentObservers() {
        LogUtil.d("FileManagerApplication", "asyncInit :: " + Thread.currentThread());
        mediaContentObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean isChanged, Uri uri) {
                LogUtil.d("FileManagerApplication", "onChange uri:" + uri);
                onMediaChanged(isChanged, uri);
            }
        };
        // notifyForDescendants is true on each URI, so changes to individual items under these
        // collections are reported as well.
        getContentResolver().registerContentObserver(MediaStore.Files.getContentUri("external"), true, mediaContentObserver);
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mediaContentObserver);
        getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true, mediaContentObserver);
        getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, mediaContentObserver);

        mContentFileObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean isChanged, @Nullable Uri uri, int count) {
                LogUtil.d("FileManagerApplication", "mContentFileObserver onChange uri:" + uri + " flags:" + count);

                VectorFileDataManager.Companion.getInstance().onFileChanged(uri, count);
                LocFileDBManager.Companion.getInstance().onMediaStoreChanged(uri, count);
                // The dispatcher is notified only when AppGlobals.initialFlag was set from
                // settings in attachBaseContext.
                if (AppGlobals.initialFlag){
                    FileChangeDispatcher.INSTANCE.onFileChanged(uri, count);
                }
                FaceClusterTaskManager.handleFileChange(FileManagerApplication.this.getApplicationContext(), uri, count);
            }
        };
        getContentResolver().registerContentObserver(MediaStore.Files.getContentUri("external"), true, mContentFileObserver);
    }

    // Drops stored vectors when the model or dimension of a vector configuration changed.
    private static void checkVectorConfigChanged() {
        // With no remote configuration the method returns early and the stored local one stays
        // untouched.
        VectorConfigure latest = VectorConfigureProvider.INSTANCE.getRemoteConfigure();
        VectorConfigure curr = VectorConfigureProvider.INSTANCE.getLocalConfigure();
        if (latest == null) {
            return;
        }
        // The latest configuration is saved before the comparison while curr still holds the
        // earlier copy; when no earlier copy exists nothing is reset, so a first run only stores
        // the configuration.
        VectorConfigureProvider.INSTANCE.saveLocalConfigure(latest);
        if (curr != null) {
            // A different model name or dimension counts as a change, e.g. a local dimension of
            // 512 against a remote 768; equal names with equal dimensions skip the block. A text
            // change also resets the OCR mappings and re-vectorizes OCR results.
            if (!Objects.equals(curr.textVectorConfigure.getModelName(), latest.textVectorConfigure.getModelName())
                    || curr.textVectorConfigure.getVectorDim() != latest.textVectorConfigure.getVectorDim()) {
                LogUtil.d("FileManagerApplication",
                        "textVectorConfigure changed!  remove textVectors and reconstruct ocr result vector tasks and mark vector data unuploaded", true);
                FaissBizAdapter.INSTANCE.saveTextMappings();
                FaissBizAdapter.INSTANCE.saveOcrMappings();
                MarkFileDataManager.INSTANCE.markTextVectorsUnuploaded();
                OcrAdapter.INSTANCE.reVectorize();
            }
            // Image changes are checked independently of text changes; only image mappings and
            // upload marks are reset and OCR is left alone.
            if (!Objects.equals(curr.imageVectorConfigure.getModelName(), latest.imageVectorConfigure.getModelName())
                    || curr.imageVectorConfigure.getVectorDim() != latest.imageVectorConfigure.getVectorDim()) {
                LogUtil.d("FileManagerApplication",
                        "imageVectorConfigure changed!  remove imageVectors and mark vector data unuploaded", true);
                FaissBizAdapter.INSTANCE.saveImageMappings();
                MarkFileDataManager.INSTANCE.markImageVectorsUnuploaded();
            }
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * The logging interceptor is a network interceptor, so it sees each request as sent on the
     * wire, after the application interceptors, which run in the order added: the two
     * TokenInterceptor classes, then AppInterceptor.
     */
    private OkHttpClient buildOkHttpClient() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(OkHttpFacade.TAG);
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.setColorLevel(Level.INFO);
        HttpsUtils.SslConfig sslParams = HttpsUtils.createDefaultSslConfig();

        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addNetworkInterceptor(loggingInterceptor)
                .addInterceptor(new com.syteza.filemanager.lcpsdklsf4_2_x.interceptor.TokenInterceptor())
                .addInterceptor(new TokenInterceptor())
                .addInterceptor(new AppInterceptor());

        // All three timeouts use this value; the pool keeps up to 10 idle connections for 5
        // minutes each.
        long timeoutMillis = 60000L;
        // Connection specs allow restricted TLS and plain HTTP. The cookie store is built from
        // appContext, which onCreate assigns before initNetClient calls this method.
        return builder.readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .connectionPool(new ConnectionPool(10, 5, TimeUnit.MINUTES))
                .sslSocketFactory(sslParams.socketFactory, sslParams.trustManager)
                .cookieJar(new CookieStore(appContext))
                .connectionSpecs(Util.immutableList(ConnectionSpec.RESTRICTED_TLS, ConnectionSpec.CLEARTEXT))
                .hostnameVerifier(HttpsUtils.HOSTNAME_VERIFIER)
                .build();
    }

    /**
     * Builds a separate base client through buildOkHttpClient and derives from it with newBuilder,
     * setting read, write and connect timeouts to 60000 ms each; interceptors, SSL and cookie
     * settings carry over from the base.
     */
    private OkHttpClient buildLongTimeoutClient() {
        OkHttpClient baseClient = buildOkHttpClient();

        long timeoutMillis = 60000L;
        return baseClient.newBuilder()
                .readTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .connectTimeout(timeoutMillis, TimeUnit.MILLISECONDS)
                .build();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so LogUtil, AppGlobals and ContextUtil are ready for everything
        // there. initialFlag is read last and is later consulted by onCreate, the file observer
        // and the connection start-up.
        LogUtil.init(this);

        AppGlobals.init(this);
        ContextUtil.init(this);
        AppGlobals.initialFlag = SettingTools.readBoolean("sp_key_smartconnect_based", false);
    }

    @Override
    public Resources getResources() {
        // Every resource lookup through the application passes through LocaleUtils, so this runs
        // on each call, not once.
        return LocaleUtils.applySimplifiedChinese(this, super.getResources());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Start time is stored in settings before any other start-up work.
        SettingTools.saveLong("application_start",System.currentTimeMillis());
        LogUtil.d("FileManagerApplication", "App-onCreate");

        // Starts Koin with its logger silenced and the module list from AppModelsKt.
        KoinApplication koinApp = KoinAndroidApplication.create(this, org.koin.core.logger.Level.NONE).modules(AppModelsKt.getModules());
        ContextFunctionsKt.startKoin(new GlobalContext(), koinApp);
        // The device services (gesture, transfer) are looked up through this manager.
        LenovoOneManager.init(this);

        HttpHeaders.setUserAgent(ClientInfo.getClientInfo());
        RxActivityResult.register(this);
        AppToolkit.init(this);
        // With this handler, RxJava errors that cannot be delivered are printed instead of
        // reaching the thread's uncaught exception handler.
        RxJavaPlugins.setErrorHandler(e -> e.printStackTrace());
        // getAppContext only returns a value from here on; any call above this line would receive
        // null.
        appContext = getApplicationContext();

        // An ActiveAndroid failure is logged inside initActiveAndroid and start-up continues.
        initActiveAndroid();

        // These holders and the vector bridge are installed only when the feature flag is on.
        if (FeatureFlags.isEnabled()) {
            SyncHolder.init(this);
            DeviceInfoHolder.INSTANCE.setController(new DeviceInfoProvider());
            DelegateHolder.setDelegate(new DelegateImpl());
            VectorBridgeService.INSTANCE.init(new VectorBridgeImpl());
        }
        // A failed OpenCV load is only logged; start-up continues either way.
        if (!OpenCVLoader.initDebug()) {
            Log.e("OpenCV", "Unable to load OpenCV");
        } else {
            Log.d("OpenCV", "OpenCV loaded successfully");
        }

        // Must exist before the Flowable below registers the media observer that iterates it.
        absStorageListeners = new ArrayList<>();
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
        Tracker.initPush(this);

        // Two stored keys are removed on each launch; apply writes the change asynchronously.
        SharedPreferences.Editor editor = getSharedPreferences("Perference.Setting", 0).edit();
        editor.remove("first_photo_position");
        editor.remove("first_photo_margin_top");
        editor.apply();

        // Observer registration runs on an io thread and its signals are observed on the main
        // thread; the disposable is kept so onTerminate can dispose it.
        this.initDisposable = Flowable.<Void>create((emitter) -> {
            this.runAsyncInit(emitter);
        }, BackpressureStrategy.BUFFER).doOnSubscribe(
                        (disposable) -> logSubscribe(disposable)
                ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                        (result) -> logNext(result),
                        (error) -> logError(error),
                        () -> logComplete()
                );

        initNetClient();

        // Auto backup and AppInitializer run only when the PRIVACY_DIALOG setting reads true;
        // otherwise they are skipped for this launch.
        Boolean initedFlag = SettingTools.readBoolean("PRIVACY_DIALOG", false);
        if (initedFlag) {
            AutoBackupManager.INSTANCE.executeRightNow(this);
            AppInitializer.getInstance(this).init();
        }

        // Receivers are registered only after the network client has been configured.
        registerWakeUpReceiver();
        registerLoginState();
        LogUtil.d("FileManagerApplication", "App-onCreate--end");
        // SmartConnectService starts only when the flag read in attachBaseContext is true.
        if (AppGlobals.initialFlag){
            startService(new Intent(this, SmartConnectService.class));
        }
        initBackgroundTasks();

        // After 15 seconds on the main looper an idle handler is added; returning false removes it
        // after one run, so the face cluster scan happens once, at the first idle moment after the
        // delay.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                    @Override
                    public boolean queueIdle() {
                        KotlinSuspendWrapper.scanFaceClusterImageForHandleNotExistImage(ContextUtil.getContext());
                        return false;
                    }
                });
            }
        }, 15000);
    }

    /**
     * Builds the app kit with an empty product id and the drawer item list.
     */
    private void initBackgroundTasks() {
        AppKitBuilder kitBuilder = new AppKitBuilder(this);
        kitBuilder.withProductId("").withKits(DrawerItems.getItems()).build();
    }

    /**
     * Configures the shared OkHttpFacade with both clients, no caching, a cache time of -1 and 3
     * retries.
     */
    private void initNetClient() {
        OkHttpFacade.getInstance()
                .init(this)
                .setOkHttpClient(buildOkHttpClient())
                .setLongTimeoutClient(buildLongTimeoutClient())
                .setCacheMode(CacheMode.NO_CACHE)
                .setCacheTime(-1L)
                .setRetryCount(3);
    }

    /**
     * The flag is set before any work, so a later call only logs. Off the main thread the device
     * ids are read inline; on the main thread the read is handed to a background thread through
     * logInitConfigIds.
     */
    public static void initConfig(Context context) {
        if (initConfigDone) {
            LogUtil.d("FileManagerApplication", "initConfig had done");
        } else {
            initConfigDone = true;
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                LogUtil.d("FileManagerApplication", "getOnlyIDLocal " + TextUtils.join(",", DeviceInfoStore.getDeviceIds(context.getApplicationContext())));
            } else {
                ThreadUtils.runOnBackground(() -> {
                    logInitConfigIds(context);
                });
            }

        }
    }

    /**
     * Marks index data for a failed-task check and a local refresh, then starts network-dependent
     * services. Off the main thread the steps run inline; on the main thread initServicesAsync
     * runs them on a background thread. With no network none of them run, and since the flag is
     * already set, later calls do not try again.
     */
    public static void initConnectionService(Context context) {
        LogUtil.d("FileManagerApplication", "initConnectionService  inited-" + connectionServiceInited);
        if (connectionServiceInited) {
            LogUtil.d("FileManagerApplication", "ConnectionService had inited");
        } else {
            connectionServiceInited = true;
            FileIndexDBManager.Companion.setNeedCheckFailedTasks(true);
            FileIndexDBManager.Companion.setNeedRefreshLocalData(true);
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                if (Networks.isNetworkAvailable(context)) {
                    checkVectorConfigChanged();
                    VectorConfigureProvider.INSTANCE.applyConfigure();
                    OcrEngineHolder.INSTANCE.initEngine(false);
                    VectorFileDataManager.Companion.getInstance().startBackgroundLoad();
                    SuffixConfigHelper.INSTANCE.fetchConfig(context);
                    // Connection config and index tasks start only for a logged-in user with
                    // initialFlag off; LocFileDBManager loads files for any logged-in user.
                    if (LsfWrapper.isLoggedIn()) {
                        if (!AppGlobals.initialFlag) {
                            ConnConfigHelper.INSTANCE.fetchConfig(context);
                            FileIndexDBManager.Companion.getInstance(ContextUtil.getContext()).startBackgroundTasks();
                        }
                        LocFileDBManager.Companion.getInstance().loadFiles();
                    }
                    // Push registration runs only while no app token is stored.
                    if (StringUtils.isEmpty(MirrorPushHelper.getAppToken())){
                        MirrorPushHelper.registerPush();
                    }
                    LanStatusReporter.postCheck();
                    // Remote sharing and the file change dispatcher start only when initialFlag is
                    // set.
                    if (AppGlobals.initialFlag) {
                        RemoteShareManager.getInstance(getAppContext()).start();
                        FileChangeDispatcher.INSTANCE.start();
                    }
                }
            } else {
                ThreadUtils.runOnBackground(() -> {
                    initServicesAsync(context);
                });
            }
        }
    }

    /**
     * Initialization errors are logged and not rethrown, so start-up continues.
     */
    private void initActiveAndroid() {
        try {
            ActiveAndroid.initialize(this, false);
        } catch (Exception e) {
            AppLogger.error("FileManagerApplication", e.toString());
        }

    }

    /**
     * Called on the background thread from initConfig; reads the device ids there and logs them
     * joined by commas.
     */
    private static void logInitConfigIds(Context context) {
        LogUtil.d("FileManagerApplication",
                "Miit-initConfig-getOnlyIDLocal " + TextUtils.join(",", DeviceInfoStore.getDeviceIds(context.getApplicationContext())));
    }

    /**
     * Same sequence as the inline branch of initConnectionService, run on a background thread; a
     * change to one branch needs the same change in the other.
     */
    private static void initServicesAsync(Context context) {
        if (Networks.isNetworkAvailable(context)) {
            checkVectorConfigChanged();
            VectorConfigureProvider.INSTANCE.applyConfigure();
            OcrEngineHolder.INSTANCE.initEngine(false);
            VectorFileDataManager.Companion.getInstance().startBackgroundLoad();
            
            SuffixConfigHelper.INSTANCE.fetchConfig(context);
            
            if (LsfWrapper.isLoggedIn()) {
                if (!AppGlobals.initialFlag) {
                    ConnConfigHelper.INSTANCE.fetchConfig(context);
                    FileIndexDBManager.Companion.getInstance(ContextUtil.getContext()).startBackgroundTasks();
                }
                LocFileDBManager.Companion.getInstance().loadFiles();
            }
            
            if (StringUtils.isEmpty(MirrorPushHelper.getAppToken())) {
                MirrorPushHelper.registerPush();
            }
            
            LanStatusReporter.postCheck();
            if (AppGlobals.initialFlag) {
                RemoteShareManager.getInstance(getAppContext()).start();
                FileChangeDispatcher.INSTANCE.start();

            }
        }
    }

    /**
     * Disables the super file function, finishes the tracked activities, then kills the process;
     * System.exit runs only if killProcess returns.
     */
    private void forceExit() {
        LogUtil.d("FileManagerApplication", "suicide", true);
        WebSocketClientService.Companion.disableSuperFileFunction();

        if (lifecycleCallbacks != null) {
            lifecycleCallbacks.finishAllActivities();
        }

        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * The non-short-circuit or lets every listener update, and upToDate becomes false if any
     * returned true. Example: listeners returning false and true give flag true, so upToDate is
     * false; an empty list leaves flag false and sets upToDate to true.
     */
    public void onMediaChanged(boolean isChanged, Uri uri) {
        boolean flag = false;

        for (UriUpdater listener : absStorageListeners) {
            flag |= listener.update(uri);
        }

        upToDate = !flag;
    }

    /**
     * indexOf compares with equals, so a listener equal to one already present is not added again.
     */
    public void addAbsStorageListener(UriUpdater listener) {
        int index = absStorageListeners.indexOf(listener);
        if (index < 0) {
            absStorageListeners.add(listener);
            return;
        }
    }

    public void clearAbsStorageListeners() {
        absStorageListeners.clear();
    }

    public void setUpToDate(boolean upToDate) {
        this.upToDate = upToDate;
    }

    public boolean isUpToDate() {
        return upToDate;
    }

    /**
     * Background work is stopped and a delayed restart is scheduled through
     * WakeUpBroadcastReceiver.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogUtil.w("FileManagerApplication", "onLowMemory handleMemoryLow");
        WakeUpBroadcastReceiver.stopBackgroundTasks();
        WakeUpBroadcastReceiver.rescheduleDelayStartTask();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated processes, so this disposal does not run on
        // real devices.
        if (this.initDisposable != null) {
            this.initDisposable.dispose();
        }
        LogUtil.d("FileManagerApplication", "onTerminate");
    }

    /**
     * Maps the ComponentCallbacks2 trim levels to their constant names for logging; any other
     * level yields unknown.
     */
    private String trimLevelName(int level) {
        switch (level) {
            case 5:
                return "TRIM_MEMORY_RUNNING_MODERATE";
            case 10:
                return "TRIM_MEMORY_RUNNING_LOW";
            case 15:
                return "TRIM_MEMORY_RUNNING_CRITICAL";
            case 20:
                return "TRIM_MEMORY_UI_HIDDEN";
            case 40:
                return "TRIM_MEMORY_BACKGROUND";
            case 60:
                return "TRIM_MEMORY_MODERATE";
            case 80:
                return "TRIM_MEMORY_COMPLETE";
            default:
                return "unknown";
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        LogUtil.i("FileManagerApplication", "onTrimMemory " + level + ":" + trimLevelName(level));
        
        // Only the running-critical and complete levels stop background work; for example level
        // 20, UI hidden, is only logged.
        if (level == android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL 
            || level == android.content.ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
            LogUtil.w("FileManagerApplication", "onTrimMemory " + level + ":" + trimLevelName(level) + " handleMemoryLow");
            WakeUpBroadcastReceiver.stopBackgroundTasks();
            WakeUpBroadcastReceiver.rescheduleDelayStartTask();
        }
    }
}
