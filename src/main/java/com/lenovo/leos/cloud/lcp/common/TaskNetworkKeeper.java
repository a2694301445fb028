/*
 * Watches connectivity and tells registered observers when it changes. startMonitor and
 * stopMonitor reference-count one broadcast receiver on the application context. Each broadcast is
 * reduced to a state string by checkConnectState, and only a string different from the last one
 * triggers notifyObservers. The observable, counter and last state are static and shared, and
 * getInstance returns one shared instance.
 */
package com.lenovo.leos.cloud.lcp.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.syteza.filemanager.utils.AppLogger;

import com.syteza.filemanager.utils.net.Networks;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskNetworkKeeper {

    private static final String TAG = "TaskNetworkKeeper";

    /**
     * Counts startMonitor calls not yet matched by stopMonitor. The receiver is registered only on
     * the 0 to 1 step and unregistered when a decrement reaches 0 or below.
     */
    private static AtomicInteger registerCount = new AtomicInteger(0);

    private static final TaskNetworkKeeper instance = new TaskNetworkKeeper();

    /**
     * java.util.Observable delivers notifyObservers only when hasChanged is true, and setChanged
     * is protected. Forcing true here makes every notifyObservers call reach all observers.
     */
    private static Observable observable = new Observable(){
        @Override
        public boolean hasChanged() {
            return true;
        }
    };
    /**
     * Starts empty, a value checkConnectState never returns, so the first broadcast received
     * always notifies.
     */
    private static String lastConnectState = "";

    private static final String NETWORK_STATE_NOTFOUND = "networknotfound";
    private int ACTIVE_LISTEN_TIME = 60 * 1000;
    private Thread monitorThread;//当网络无法连接时频繁的去检测网络状态

    private static final Object waitObject = new Object();

    /**
     * Joins the connected flag, network type and subtype with underscores; for example, a
     * connected network of type 1 and subtype 0 gives "true_1_0". With no service or no active
     * network it returns NETWORK_STATE_NOTFOUND. Comparing these strings catches both
     * connect/disconnect and a switch of network type.
     */
    private String checkConnectState(Context context ){
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if ( connectivityManager != null ){
            NetworkInfo mobileNetworkInfo = connectivityManager.getActiveNetworkInfo();
            if ( mobileNetworkInfo != null ){
                boolean isConnecting = mobileNetworkInfo.getState() == NetworkInfo.State.CONNECTED;

                return isConnecting + "_" + mobileNetworkInfo.getType() + "_" +
                        mobileNetworkInfo.getSubtype();
            }
        }
        return NETWORK_STATE_NOTFOUND;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String currentConnectState = checkConnectState(context);
                AppLogger.debug(TAG,"on net changed " + currentConnectState);
                if (!lastConnectState.equals(currentConnectState)) {
                    lastConnectState = currentConnectState;
                    observable.notifyObservers();
                }
            }catch (Exception e){
                e.printStackTrace();
                android.util.Log.w(TAG,"onReceive: "+e.getMessage());
            }
        }
    };

    public static TaskNetworkKeeper getInstance(){
        return instance;
    }

    /**
     * Keeps at most one polling thread alive. The thread checks Networks.isConnection(false) every
     * ACTIVE_LISTEN_TIME (60 s) and keeps looping if interrupted. Once the check passes it
     * notifies observers once and ends.
     */
    private synchronized void startActiveListen() {
        if (monitorThread!=null&&monitorThread.isAlive()){
            AppLogger.debug(TAG, "start active listen failed,is listenning");
            return;
        }
        monitorThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Networks.isConnection(false)) {
                    try {
                        Thread.sleep(ACTIVE_LISTEN_TIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                observable.notifyObservers();
            }
        });
        monitorThread.start();
        AppLogger.debug(TAG, monitorThread.getName() + " monitor network change ");
    }

    public void addObserver(Observer observer){
        observable.addObserver(observer);
    }

    public void notifyTask(){
        // notifyAll throws IllegalMonitorStateException unless waitObject's monitor is held. It
        // wakes every thread waiting on waitObject.
        synchronized (waitObject){
            try {

                AppLogger.debug(TAG,"thread name " + Thread.currentThread() + " notifyAll");
                waitObject.notifyAll();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    public void removeObserver(Observer observer){
        observable.deleteObserver(observer);
    }

    public synchronized void startMonitor(Context context){
        try {
            if (registerCount.get() == 0) {
                // Registering on the application context lets stopMonitor unregister with any
                // context. If registration throws, the counter is not incremented.
                context.getApplicationContext().registerReceiver(receiver, new IntentFilter(
                    "android.net.conn.CONNECTIVITY_CHANGE"));
            }
            registerCount.incrementAndGet() ;
        }catch (Exception e){
            e.printStackTrace();
            AppLogger.error(TAG,e.toString());
        }
    }

    public synchronized void stopMonitor(Context context){
        if ( registerCount.decrementAndGet() > 0 ){
            return;
        }
        // Only the last matching stop gets here, and it removes every observer, so observers must
        // be added again after the next startMonitor. Unregister failures are logged and
        // swallowed.
        observable.deleteObservers();
        try {
            context.getApplicationContext().unregisterReceiver(receiver);
        }catch (Exception e){
            e.printStackTrace();
            AppLogger.error(TAG,e.toString());
        }
    }
}
