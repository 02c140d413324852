/*
 * Keeps login, payment and analytics plugin lists, filled at construction with built-in plugins
 * plus any remote ones from the store service, and lazily creates the managers. initLogin,
 * initPayment and initAnalytics each run their list once through initPlugins. initPlugins creates
 * each instance by reflection, skips records with no instance or not installed, registers the rest
 * by type, then starts them. Ready analytics plugins initialize on a worker thread, unready ones
 * are unregistered again, and other plugins initialize on the caller's thread. The singleton is
 * built on first access through a holder class.
 */
package plugin;

import android.content.Context;

import app.GameSdk;
import app.StoreService;
import app.attribution.AppsFlyerAnalytics;
import app.device.ReflectUtils;
import app.googlepay.GooglePayChannel;
import app.login.google.GoogleLogin;
import app.login.google.PlayGamesLogin;
import app.payment.PaymentManager;
import app.session.LoginManager;
import app.thread.ThreadUtils;

import analytics.ThinkingDataPlugin;

import analytics2.Analytics;
import analytics2.AnalyticsManager;

import firebaseplugin.FirebasePlugin;

import log.Logger;

import login.FacebookLogin;

import visitor.VisitorLogin;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/***
 * 插件管理器
 */
public class PluginManager {
    private PaymentManager paymentManager;
    private LoginManager loginManager;
    private boolean loginInitialized = false;// 初始化登录服务
    private boolean paymentInitialized = false;// 初始化内购服务
    private boolean analyticsInitialized = false;// 初始化日志统计服务
    /**
     * The lists are raw and hold PluginInfo records; CopyOnWriteArrayList keeps iteration in
     * initPlugins unaffected by concurrent additions.
     */
    private final List loginPlugins = new CopyOnWriteArrayList<>();// 登录插件列表
    private final List paymentPlugins = new CopyOnWriteArrayList<>();// 支付插件列表
    private final List analyticsPlugins = new CopyOnWriteArrayList<>();// 统计插件列表
    private AnalyticsManager analyticsManager;

    private PluginManager() {
        registerDefaultPlugins();
    }

    /**
     * The JVM initializes the holder class only on the first getInstance call, so construction,
     * including the remote plugin lookup, is lazy and happens once.
     */
    private abstract static class PluginManagerHolder {
        private static final PluginManager instance = new PluginManager();

        static PluginManager getInstance() {
            return instance;
        }
    }

    public static PluginManager getInstance() {
        return PluginManagerHolder.getInstance();
    }

    private void registerDefaultPlugins() {
        // 注册默认组件
        paymentPlugins.add(PluginInfo.createPayment("Google", GooglePayChannel.class));

        loginPlugins.add(PluginInfo.createLogin("Google", GoogleLogin.class));
        loginPlugins.add(PluginInfo.createLogin("PlayGames", PlayGamesLogin.class));
        loginPlugins.add(PluginInfo.createLogin("Facebook", FacebookLogin.class));
        loginPlugins.add(PluginInfo.createLogin("Visitor", VisitorLogin.class));

        analyticsPlugins.add(PluginInfo.createAnalytics("ThinkingData", ThinkingDataPlugin.class));
        analyticsPlugins.add(PluginInfo.createAnalytics("Firebase", FirebasePlugin.class));
        analyticsPlugins.add(PluginInfo.createAnalytics("AppsFlyer", AppsFlyerAnalytics.class));

        loadRemotePlugins();
    }

    private void loadRemotePlugins() {
        // A null store or an empty list leaves only the built-in plugins. Remote records with any
        // type other than the three known ones are dropped.
        StoreService store = GameSdk.getInstance().getReviewManager();
        List<PluginInfo> components = store == null ? null : store.getRemotePlugins();
        if (components != null && !components.isEmpty()) {
            String type;
            for (PluginInfo componentInfo : components) {
                type = componentInfo.getType();
                if ("login".equals(type)) {
                    loginPlugins.add(componentInfo);
                } else if ("payment".equals(type)) {
                    paymentPlugins.add(componentInfo);
                } else if ("analytics".equals(type)) {
                    analyticsPlugins.add(componentInfo);
                }
            }
        }
    }

    public AnalyticsManager getAnalyticsManager() {
        if (analyticsManager == null) {
            analyticsManager = new AnalyticsManager();
        }
        return analyticsManager;
    }

    public void initAnalytics(Context context) {
        if (!analyticsInitialized) {
            Logger.i("SFSDK", "Start initializing the analytics plugins.");
            initPlugins(context, analyticsPlugins);
            // Set even when some plugins failed, so a second call does not retry them.
            analyticsInitialized = true;
        }
    }

    public void initLogin(Context context) {
        if (!loginInitialized) {
            Logger.i("SFSDK", "Start initializing the login plugins.");
            initPlugins(context, loginPlugins);
            // Set after the loop, so one failing plugin does not cause a second call to retry the
            // list.
            loginInitialized = true;
        }
    }

    public LoginManager getLoginManager() {
        if (loginManager == null) {
            loginManager = new LoginManager();
        }
        return loginManager;
    }

    public void initPayment(Context context) {
        if (!paymentInitialized) {
            Logger.i("SFSDK", "Start initializing the payment plugins.");
            initPlugins(context, paymentPlugins);
            // initPlugins registers payment plugins with PaymentManager, and any PaymentService
            // plugin becomes the one used by pay.
            paymentInitialized = true;
        }
    }

    public PaymentManager getPaymentManager() {
        if (paymentManager == null) {
            paymentManager = new PaymentManager();
        }
        return paymentManager;
    }

    /***
     * 根据插件的分类进行初始化
     */
    private void initPlugins(Context context, List components) {
        // An exception, such as a failed cast or a null type, skips that plugin only; the rest of
        // the list is still initialized.
        if (components != null && !components.isEmpty()) {
            PluginInfo pluginInfo;
            Iterator iterator = components.iterator();
            while (iterator.hasNext()) {
                try {
                    pluginInfo = (PluginInfo) iterator.next();
                    // An instance is created only when none is set, so records that already carry
                    // one, and records seen on a repeated initialization, reuse it.
                    if (pluginInfo.getPluginClass() != null && pluginInfo.getPlugin() == null) {
                        pluginInfo.setPlugin((PluginComponent) ReflectUtils.newInstance(pluginInfo.getPluginClass()));
                    }

                    // 该插件没有填充处理对象
                    if (pluginInfo.getPlugin() == null) {
                        Logger.e("SFSDK", pluginInfo.getName() + " " + pluginInfo.getType() + " initialization failed. The plugin is null.");
                        continue;
                    }

                    // 该插件没有安装
                    if (!pluginInfo.getPlugin().isInstalled()) {
                        Logger.e("SFSDK", pluginInfo.getName() + " " + pluginInfo.getType() + " initialization failed. The plugin is not installed.");
                        continue;
                    }
                    // Registration comes before start, so the managers know the plugin before it
                    // initializes; for analytics, startPlugin may then unregister it.
                    registerPluginType(pluginInfo);
                    startPlugin(context, pluginInfo);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 针对某一个插件进行初始化
     */
    private void startPlugin(final Context context, final PluginInfo info) {
        // Unready analytics plugins are removed after registration. Ready ones initialize
        // asynchronously, so initAnalytics returns before they finish.
        if (info.getPlugin() instanceof Analytics) {
            // 不可用，移除注册
            if (!info.getPlugin().isReady()) {
                AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
                analyticsManager.unregisterPlugin(info);
            } else {
                // 日志统计则异步初始化
                ThreadUtils.executeOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        info.getPlugin().initialize(context, info.getName());
                    }
                });
            }
        } else {
            info.getPlugin().initialize(context, info.getName());
        }
    }

    /***
     * 注册插件
     */
    public void registerPluginType(PluginInfo info) {
        Logger.i("SFSDK", "Start registering new " + info.getType() + " type plugin: " + info.getName());
        // Types other than the three known strings are logged above but otherwise ignored.
        switch (info.getType()) {
            case "login":// 登录插件
                LoginManager.getInstance().registerChannel(info);
                break;
            case "analytics":// 日志插件
                AnalyticsManager.getInstance().registerPlugin(info);
                break;

            case "payment":// 支付插件
                PaymentManager.getInstance().registerPayPlugin(info);
                break;

            default:
                break;
        }
    }
}
