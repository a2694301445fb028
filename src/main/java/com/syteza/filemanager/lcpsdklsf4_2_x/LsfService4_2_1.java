/*
 * Adapts the LenovoPsService interface onto the LenovoIDApi account SDK, mostly by forwarding each
 * call. The constructor captures the application context from ContextUtil, initialises the SDK and
 * registers a logout listener. Methods without a Context argument then reuse that stored context.
 * getUserId runs its blocking lookup on a short-lived worker thread bounded by TIME_OUT. The two
 * nested proxies turn this package's listener types into the SDK's callback types.
 */
package com.syteza.filemanager.lcpsdklsf4_2_x;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lenovo.leos.cloud.lcp.common.util.ContextUtil;
import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.lenovo.lsf.lds.ServerAddressManager;
import com.lenovo.lsf.lenovoid.LOGIN_STATUS;
import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.lsf.lenovoid.OnAuthenListener;
import com.lenovo.lsf.lenovoid.OnLogoutFinishListener;
import com.lenovo.lsf.lenovoid.OnThirdLoginListener;

import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class LsfService4_2_1 implements LenovoPsService {
	private final static String TAG = "LsfService4_2_1";
    public static final String PRE_AUTO_ONEKEY_LOGIN = "auto_onekey_login";
    private final static int TIME_OUT = 5000;   //lsf接口获取userId，防止服务器超时，5s 超时

    @Override
    public void asyncGetST(Context context, String reamId,
            LsfOnAuthenListener listener, boolean fromServer, Bundle option) {

    }

    @Override
    public void asyncAutoRegisterLogin(Context context, String reamId,
            LsfOnAuthenListener listener, boolean fromServer, Bundle option) {

    }

    @Override
    public String getST(Context context, String reamId, boolean fromServer) {
        try {
            return LenovoIDApi.getStData(context, reamId, fromServer);
        } catch (Exception e) {
            return null;
        }
    }

    // Uses the application context held by this service, not the given one
    @Override
    public String getDeviceId(Context ctx) {
        return LenovoIDApi.getDeviceId(context);
    }

	/**
	 * Returns "" when the lookup completes with null, and null on timeout or any failure, so
	 * callers can tell "no user" apart from "lookup failed".
	 */
	@Override
	public String getUserId(final Context context) {
		String userId = null;

		Callable<String> stringCallable = new Callable<String>() {
			@Override
			public String call() {
				return getUserIDByToken(context);
			}
		};

		// A fresh single-thread executor per call keeps the lookup off the caller's thread and
		// bounds the wait with future.get.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		try {
			Future<String> future = executor.submit(stringCallable);
			userId = future.get(TIME_OUT, TimeUnit.MILLISECONDS);
			if (userId == null) {
				userId = "";
			}
		} catch (TimeoutException e) {
			LogUtil.w(TAG, "getUserId 超时");
			e.printStackTrace();
		} catch (Exception e) {
			LogUtil.w(TAG, "getUserId 获取失败");
			e.printStackTrace();
		} finally {
			// shutdown does not interrupt the task, so after a timeout the lookup keeps running in
			// the background and its result is discarded.
			executor.shutdown();
		}
		return userId;
	}

	@Override
	public String getUserName(Context context) {
		return LenovoIDApi.getUserName(context);
	}

	@Override
	public int getStatus(Context context) {
		// Maps the SDK status onto plain ints: ONLINE gives 2, while any other value, including
		// null, gives 1.
		if (LOGIN_STATUS.ONLINE == LenovoIDApi.getStatus(context)) {
			return 2;
		} else {
			return 1;

		}

	}

    /**
     * Looks up the user id with the token from LsfWrapper.getST_Contact and a fixed host string,
     * then reads the id from the returned object.
     */
    private static String getUserIDByToken(Context context) {
        return LenovoIDApi.getUserId(context, LsfWrapper.getST_Contact(),
                "contact.cloud.lps.lenovo.com").getUserId();
    }

    /**
     * Field initialisers run before the constructor body, so this listener is already non-null
     * when it is registered in the constructor.
     */
    private OnLogoutFinishListener logoutFinishListener = new OnLogoutFinishListener() {
        @Override
        public void onLogoutFinish() {
            broadcastLoginAction();
        }
    };

    /**
     * Set once in the constructor and used by every overload that takes no Context.
     */
    private Context context;

    public LsfService4_2_1() {
        context = ContextUtil.getContext();
        // Initialisation must come before the listener is registered and before any other SDK call
        // made through this instance.
        LenovoIDApi.init(context, null,
                null);
        LenovoIDApi.setLogoutFinishListener(logoutFinishListener);
    }

    @Override
    public String[] getServerAddresses(String sid) {
        return ServerAddressManager.getServerAddresses(context, sid);
    }

    @Override
    public String[] getServerAddresses(String sid, Locale locale) {
        return ServerAddressManager.getServerAddresses(context, sid, locale);
    }

    @Override
    public String getRegistLogcation(String st, String realm) {
        return LenovoIDApi.getRegistLogcation(context, st, realm);
    }

    @Override
    public String getUserName() {
        return LenovoIDApi.getUserName(context);
    }

    @Override
    public String getStData(String realm,boolean fetchFromServer) {
        return LenovoIDApi.getStData(context, realm,fetchFromServer);
    }

    @Override
    public void getStData(Context yesIamContext, String realmid,
            LsfOnAuthenListener listener, boolean forcefetch)
    {
        // The Bundle asks the SDK to show the cloud service option, and the inline third-login
        // listener ignores the chosen platform.
        Bundle params = new Bundle();
        params.putBoolean("ShowCloudService", true);

        LenovoIDApi.getStData(yesIamContext, realmid, OnAuthenListenerProxy.wrap(listener), forcefetch,new OnThirdLoginListener() {
            @Override
            public void chooseThridPlatform(String s) {
            }
        },params);
    }

    @Override
    public void getStData(Context yesIamContext, String realmid,
            LsfOnAuthenListener listener, boolean forcefetch,
            LsfOnThirdLoginListener thirdlistener) {
        // A null caller listener is passed to the SDK as null, because wrap returns null rather
        // than an empty proxy.
        LenovoIDApi.getStData(yesIamContext, realmid, OnAuthenListenerProxy.wrap(listener), forcefetch,OnThirdLoginListenerProxy.wrap(thirdlistener));
    }

    @Override
    public String getDeviceId() {
        return LenovoIDApi.getDeviceId(context);
    }

    @Override
    public int getStatus()
    {
        return getStatus(context);
    }

    @Override
    public void showAccountPage(Activity activity, String realmid) {
        LenovoIDApi.showAccountPage(activity, realmid, new OnThirdLoginListener() {
            @Override
            public void chooseThridPlatform(String s) {
            }
        });
    }

    @Override
    public String getLastErrorString() {
        return LenovoIDApi.getLastErrorString(context);
    }

	@Override
	public boolean isOnline() {
		int ret = LcpConfigHub.init().getLenovoPsService().getStatus();
		// 2 is the online code produced by getStatus(Context).
		return 2 == ret;
	}
    /**
     * Forwards SDK authentication results to the caller's listener and drops them when no target
     * is set.
     */
    static class OnAuthenListenerProxy implements OnAuthenListener {
        LsfOnAuthenListener target = null;

        OnAuthenListenerProxy(LsfOnAuthenListener tar) {
            target = tar;
        }

        public void onFinished(boolean succ, String lpust) {
            if (target != null) {
                target.onFinished(succ, lpust);
            }
        }

        /**
         * Returns null for a null listener, so the SDK receives no callback at all rather than a
         * proxy that does nothing.
         */
        static public OnAuthenListener wrap(LsfOnAuthenListener tar) {
            if (tar != null) {
                return new OnAuthenListenerProxy(tar);
            }
            return null;
        }
    }

    static class OnThirdLoginListenerProxy implements OnThirdLoginListener {
        LsfOnThirdLoginListener target = null;

        OnThirdLoginListenerProxy(LsfOnThirdLoginListener tar) {
            target = tar;
        }

        @Override
        public void chooseThridPlatform(String s) {
            if (target != null) {
                target.chooseThridPlatform(s);
            }
        }

        static public OnThirdLoginListener wrap(LsfOnThirdLoginListener tar) {
            if (tar != null) {
                return new OnThirdLoginListenerProxy(tar);
            }
            return null;
        }
    }

	/**
	 * Sent when a logout finishes. The action is the package name plus a fixed suffix, for example
	 * "com.example.app" gives "com.example.app.android.intent.action.LENOVOUSER_STATUS". Failures
	 * are only printed, so the logout callback never throws.
	 */
	private void broadcastLoginAction() {
		try {
			String mPackageName = ContextUtil.getContext()
					.getPackageName();
			Intent intent = new Intent(mPackageName
					+ ".android.intent.action.LENOVOUSER_STATUS");
			ContextUtil.getContext().sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
