/*
 * Runs a feedback screen: the user types text, a counter shows how much of a 500-character budget
 * is left, and the send button checks the input before it is uploaded. A send needs non-blank
 * text, a network and storage permission. The upload runs on a new thread and posts its success or
 * failure toast back to the main thread. A successful send leaves the screen the same way the back
 * and home actions do. Tracking events are logged only when reporting is enabled.
 */
package com.syteza.filemanager;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lenovo.leos.cloud.lcp.common.util.LogUtil;
import com.syteza.filemanager.base.BaseActivity;
import com.syteza.filemanager.common.BaseFragment;
import com.syteza.filemanager.mirror.utils.LogUploadUtil;
import com.syteza.filemanager.utils.AppLogger;
import com.syteza.filemanager.utils.ReportHelper;
import com.syteza.filemanager.utils.TrackEvents;
import com.syteza.filemanager.utils.ThreadUtils;
import com.syteza.filemanager.utils.ToastUtils;

import feature.FeatureFlags;

public class FeedbackFragment extends BaseFragment {
    EditText contentEdit;
    TextView countView;

    @Override
    public void runOperation(int operation, Object... args) {
    }

    /**
     * Without storage permission nothing is uploaded and the failure toast is shown. The upload is
     * started on a new thread because uploadFeedback waits for the upload's boolean result.
     */
    private void submitFeedback(final String content) {
        if (!((BaseActivity) getActivity()).hasStoragePermissions(getActivity())) {
            ThreadUtils.runOnMainThread(() -> FeedbackFragment.this.showStoragePermissionHint());
        } else {
            new Thread(() -> uploadFeedback(content)).start();
        }
    }

    private void showStoragePermissionHint() {
        ToastUtils.showToast(getActivity(), R.string.send_failure);
    }

    /**
     * This runs after the background upload finishes, so it checks that the activity is still
     * alive before showing a toast or navigating. On success it leaves the screen through
     * onBackPressedIntercepted.
     */
    private void onSubmitSucceeded() {
        if (isActivityAlive()) {
            ToastUtils.showToast(getActivity(), R.string.send_success);
            onBackPressedIntercepted();
        }
    }

    private void showSubmitFailed() {
        ToastUtils.showToast(getActivity(), com.syteza.filemanager.R.string.send_failure);
    }

    /**
     * Runs on the background thread, so every UI step is posted to the main thread. Both returns
     * in the success branch end the method, so the failure path below runs only when the upload
     * returned false. The eighth tracking field is "T" on success and "F" on failure.
     */
    private void uploadFeedback(String content) {
        if (LogUploadUtil.INSTANCE.uploadFeedbackLog(content, true)) {
            LogUtil.i("FeedbackFragment", "feedback success!");
            ThreadUtils.runOnMainThread(() -> FeedbackFragment.this.onSubmitSucceeded());
            LogUtil.clearUserLog();
            if (FeatureFlags.isReportEnabled()) {
                TrackEvents.INSTANCE.logMainNine("", "", "", "", "", "", "", "T", "eFeedback");
                return;
            }
            return;
        }
        LogUtil.i("FeedbackFragment", "feedback failed!");
        if (FeatureFlags.isReportEnabled()) {
            TrackEvents.INSTANCE.logMainNine("", "", "", "", "", "", "", "F", "eFeedback");
        }
        ThreadUtils.runOnMainThread(() -> FeedbackFragment.this.showSubmitFailed());
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        AppLogger.info("FeedbackFragment", "onKeyEvent :: " + i + " " + keyEvent.getAction());
        // Returns true for key code 82 when the action is 0 or 1, so that key is consumed here;
        // every other key returns false.
        return i == 82 && (keyEvent.getAction() == 0 || keyEvent.getAction() == 1);
    }

    public void onAttach(@NonNull Context context) {
        // The title is set before super.onAttach, which relies on getActivity already being
        // available at this point.
        getActivity().setTitle((int) R.string.feedback);
        TrackEvents.INSTANCE.logWideTen("", "", "", "", "", "", "", "", "", "Feedback");
        super.onAttach(context);
    }

    @Nullable
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.feedback, viewGroup, false);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        setHasOptionsMenu(true);
        this.contentEdit = rootView.findViewById(R.id.contentedit);
        this.countView = rootView.findViewById(R.id.contentcount);
        // The counter starts at the full 500 before any text is typed.
        this.countView.setText(getString(R.string.feedback_count, 500));
        this.contentEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable editable) {
                FeedbackFragment feedbackFragment = FeedbackFragment.this;
                // Shows 500 minus the current length, so 120 typed characters display 380.
                feedbackFragment.countView.setText(feedbackFragment.getString(R.string.feedback_count, 500 - editable.length()));
            }
        });
        rootView.findViewById(R.id.sendbtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The text is trimmed, so input made only of whitespace counts as empty, and the
                // trimmed text is what gets sent.
                String trim = FeedbackFragment.this.contentEdit.getText().toString().trim();
                if ("".equals(trim)) {
                    ToastUtils.showToast(FeedbackFragment.this.getActivity(), R.string.toast_feedback);
                } else if (FeedbackFragment.this.getNetworkType() == -1) {
                    ToastUtils.showToast(FeedbackFragment.this.getActivity(), R.string.network_not_available);
                } else {
                    if (FeatureFlags.isReportEnabled()) {
                        TrackEvents.INSTANCE.logSevenFields("", "", "", "", "", "", "Feedback");
                    }
                    FeedbackFragment.this.submitFeedback(trim);
                }
            }
        });
        return rootView;
    }

    public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        // Item id 16908332 is handled like a back press and consumed; any other item goes to the
        // superclass.
        if (menuItem.getItemId() != 16908332) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressedIntercepted();
        return true;
    }

    public void onResume() {
        // Toolbar mode is set to false again on every resume.
        super.onResume();
        ((MainActivity) getActivity()).setToolbarMode(false);
    }

    @Override
    public boolean onBackPressedIntercepted() {
        ((MainActivity) getActivity()).gotoLatest();
        // Returns true so the back press is consumed after gotoLatest runs.
        return true;
    }
}
