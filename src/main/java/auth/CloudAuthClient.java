package auth;

import android.app.Activity;
import android.text.TextUtils;

import com.syteza.filemanager.lcpsdklsf4_2_x.LsfWrapper;

/**
 * Signs the user in to a cloud realm through the account service and hands back the service
 * ticket of that realm with the account name.
 */
public class CloudAuthClient {

    private final Activity activity;

    public CloudAuthClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * Shows the sign-in flow when the user is not signed in yet. A failure with an error text from
     * the account service is reported through onError, one without through onCancel.
     */
    public void login(final String realm, final CloudAuthCallback callback) {
        LsfWrapper.asyncGetST(activity, realm, (success, userId) -> {
            if (success) {
                callback.onSuccess(LsfWrapper.getCachedST(activity, realm), LsfWrapper.getUserName());
            } else {
                String error = LsfWrapper.getLastErrorString();
                if (TextUtils.isEmpty(error)) {
                    callback.onCancel();
                } else {
                    callback.onError(-1, error);
                }
            }
        }, false);
    }

    public interface CloudAuthCallback {
        void onSuccess(String token, String account);

        void onCancel();

        void onError(int errorCode, String detailCode);
    }
}
