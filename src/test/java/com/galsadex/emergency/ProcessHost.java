package com.galsadex.emergency;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of the app's process, which Robolectric (standing in for Android here) leaves
 * out: it records startService and bindService but runs no service, so this shadow creates each of
 * the app's services once, as Android does, calls onStartCommand for a start, and hands its onBind
 * binder to a binding; and it hands a new connectivity receiver the sticky state. Robolectric makes a new Application for every test but keeps the app's
 * static state, where Android would start a new process: reset() (after each test, see AppTest)
 * ends the services and drops the app's singletons. Set in robolectric.properties.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ProcessHost extends ShadowContextImpl {

    private static final Map<String, Service> running = new HashMap<>();

    @Implementation
    @Override
    protected ComponentName startService(Intent intent) {
        Service service = service(intent);
        if (service != null) {
            service.onStartCommand(intent, 0, 1);
        }
        return super.startService(intent);
    }

    @Implementation
    @Override
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        Service service = service(intent);
        if (service != null) {
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    intent, intent.getComponent(), service.onBind(intent));
        }
        return super.bindService(intent, connection, flags);
    }

    /** Android's connectivity broadcast is sticky: a new receiver gets the current state soon after. */
    @Implementation
    @Override
    protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        Intent sticky = super.registerReceiver(receiver, filter);
        if (filter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)) {
            super.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        return sticky;
    }

    @Implementation
    @Override
    protected boolean stopService(Intent intent) {
        Service service = intent.getComponent() == null ? null : running.remove(intent.getComponent().getClassName());
        if (service != null) {
            service.onDestroy();
        }
        return super.stopService(intent);
    }

    private static Service service(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            return null;
        }
        Service service = running.get(component.getClassName());
        if (service == null) {
            try {
                Class<? extends Service> type = Class.forName(component.getClassName()).asSubclass(Service.class);
                service = Robolectric.buildService(type, intent).create().get();
            } catch (ClassNotFoundException e) {
                return null;
            }
            running.put(component.getClassName(), service);
        }
        return service;
    }

    /** Ends the services and drops the app's static state, as the end of its process would. */
    public static void reset() {
        for (Service service : running.values()) {
            quitLoopers(service, 1);
            service.onDestroy();
        }
        running.clear();
        String app = "com.galsadex.emergency.";
        drop(app + "SharedPreferencesHelper", "instance");
        drop(app + "MyApplication", "appManager");
        drop(app + "AppManager", "activityStack");
        drop(app + "domain.datebase.EmergencyDBManager", "instance");
        drop(app + "tcp.DataSender", "mInstance");
        drop(app + "tcp.DataSendHelper", "mInstance");
        drop(app + "http.OkHttpClientManager", "mInstance");
        drop(app + "utils.ToastHint", "sMe");
        drop(app + "utils.TextSizeChnageManager", "textSizeChnageManager");
        drop(app + "utils.PemissionRequest", "pemissionRequest");
        drop(app + "playervoice.VoiceWorker", "worker");
        drop(app + "view.activity.MainActivity", "mainActivity");
        drop(app + "viewmanager.ViewTreeSingleManager", "viewTreeSingleManager");
        drop(app + "constvalue.HttpRequest", "sp", "ip", "port", "tcpPort");
        try {
            Class.forName(app + "MyApplication").getField("aidShow").setBoolean(null, false);
            Class.forName(app + "MyApplication").getField("sosid").setInt(null, 0);
            Field alarm = Class.forName(app + "service.AlarmController$AlarmControllerSingleton").getField("instance");
            Constructor<?> fresh = alarm.getType().getDeclaredConstructor();
            fresh.setAccessible(true);
            alarm.set(null, fresh.newInstance());
            for (String list : new String[]{"recoder", "time"}) {
                Field field = field(app + "utils.Bimp", list);
                if (field != null && field.get(null) instanceof Collection) {
                    ((Collection<?>) field.get(null)).clear();
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The process's threads end with it: the loopers of a service and of its parts stop first, so
     * nothing they would run later (the push link's reconnect after its socket closes) outlives it.
     */
    private static void quitLoopers(Object owner, int depth) {
        try {
            for (Class<?> type = owner.getClass(); type.getName().startsWith("com.galsadex."); type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || field.getType().isPrimitive()) {
                        continue;
                    }
                    field.setAccessible(true);
                    Object value = field.get(owner);
                    if (value instanceof Handler && ((Handler) value).getLooper() != Looper.getMainLooper()) {
                        ((Handler) value).getLooper().quit();
                    } else if (value != null && depth > 0 && value.getClass().getName().startsWith("com.galsadex.")) {
                        quitLoopers(value, depth - 1);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void drop(String type, String... names) {
        for (String name : names) {
            Field field = field(type, name);
            if (field == null) {
                throw new IllegalStateException(type + "." + name);
            }
            try {
                field.set(null, null);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Field field(String type, String name) {
        try {
            Field field = Class.forName(type).getDeclaredField(name);
            field.setAccessible(true);
            return field;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
