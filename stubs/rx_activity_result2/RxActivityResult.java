/*
 * Stand-in for the rx_activity_result2 library (RxActivityResult), which no registry serves:
 * starts an intent for a result and emits that result once. A headless fragment added to the
 * calling activity starts the intent and receives the result, so no extra activity needs to be
 * declared.
 */
package rx_activity_result2;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public final class RxActivityResult {
    private static Application application;

    private RxActivityResult() {
    }

    /**
     * Called once from Application.onCreate.
     */
    public static void register(Application app) {
        application = app;
    }

    public static <T extends Activity> Builder<T> on(T activity) {
        return new Builder<>(activity);
    }

    public static final class Builder<T extends Activity> {
        private final T activity;

        Builder(T activity) {
            this.activity = activity;
        }

        /**
         * Emits the result of the started activity, then completes; an error when the intent
         * cannot be started.
         */
        public Observable<Result<T>> startIntent(Intent intent) {
            return Observable.create(emitter -> {
                Runnable start = () -> attach(activity, intent, emitter);
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    start.run();
                } else {
                    new Handler(Looper.getMainLooper()).post(start);
                }
            });
        }
    }

    private static <T extends Activity> void attach(T activity, Intent intent, ObservableEmitter<Result<T>> emitter) {
        if (activity.isFinishing()) {
            emitter.onError(new IllegalStateException("activity is finishing"));
            return;
        }
        ResultFragment<T> fragment = new ResultFragment<>();
        fragment.init(activity, intent, emitter);
        FragmentManager manager = activity.getFragmentManager();
        manager.beginTransaction().add(fragment, ResultFragment.TAG).commitAllowingStateLoss();
    }

    /**
     * Starts the intent when attached and hands back the result; removes itself afterwards.
     */
    public static final class ResultFragment<T extends Activity> extends Fragment {
        static final String TAG = "rx_activity_result2";
        private static final int REQUEST_CODE = 0x5a5a;
        private T target;
        private Intent intent;
        private ObservableEmitter<Result<T>> emitter;

        public ResultFragment() {
        }

        void init(T target, Intent intent, ObservableEmitter<Result<T>> emitter) {
            this.target = target;
            this.intent = intent;
            this.emitter = emitter;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (emitter == null) {
                // Recreated by the system without its caller: nothing waits for a result.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            try {
                startActivityForResult(intent, REQUEST_CODE);
            } catch (RuntimeException e) {
                finish();
                emitter.onError(e);
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode != REQUEST_CODE || emitter == null) {
                return;
            }
            ObservableEmitter<Result<T>> e = emitter;
            finish();
            e.onNext(new Result<>(target, resultCode, data));
            e.onComplete();
        }

        private void finish() {
            emitter = null;
            if (isAdded()) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
