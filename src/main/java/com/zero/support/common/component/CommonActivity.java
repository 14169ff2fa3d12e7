/*
 * Base activity that creates view models, caches one per class, and wires their messages and
 * status events to the screen. In onCreate a HostViewModel is created first; it relays permission,
 * intent and dialog events to this activity. Permission and activity results that carry request
 * code 100 are passed back to that host. Window-token registration follows attach and detach.
 * onDestroy releases every cached view model and ends each dialog.
 */
package com.zero.support.common.component;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.calsatra.android.common.MessageUtils;
import com.calsatra.android.common.WindowTokens;
import com.calsatra.android.dialog.StatusDialog;
import com.calsatra.android.dialog.StatusEvent;
import com.calsatra.android.dialog.SupportDialog;

import java.util.HashMap;
import java.util.Map;

public class CommonActivity extends AppCompatActivity {

    /**
     * One dialog per event class, so later events of the same class reuse the cached dialog.
     */
    private final Map<Class<?>, Dialog> dialogs = new HashMap<>();
    /**
     * Stored under the view model's runtime class but looked up by the requested class, so a
     * lookup hits only when the two classes are the same.
     */
    private final Map<Class<?>, BaseViewModel> viewModels = new HashMap<>();
    private StatusDialog dialogHelper;
    private int contentViewId = android.R.id.content;

    private void observeViewModel(BaseViewModel viewModel) {
        // These observers are tied to this activity's lifecycle. Null messages still reach
        // logMessage, but null status events are dropped.
        viewModel.getMessages().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                logMessage(s);
            }
        });
        viewModel.getStatusEvents().observe(this, new Observer<StatusEvent>() {
            @Override
            public void onChanged(@Nullable StatusEvent event) {
                if (event == null) {
                    return;
                }
                showDialog(event);
            }
        });
    }

    public <T extends BaseViewModel> T getViewModelIfExists(Class<T> clz) {
        // Returns null until obtainViewModel has created a view model of this exact class.
        return (T) viewModels.get(clz);
    }

    private StatusDialog getDialogHelper() {
        if (dialogHelper == null) {
            dialogHelper = new StatusDialog(this);
        }
        return dialogHelper;
    }

    public String getTagName() {
        return getClass().getSimpleName();
    }

    /**
     * Create a new dialog for the event
     * @param event the event
     * @return the dialog related to the event, or null if not supported
     */
    @Nullable
    protected SupportDialog createDialog(DialogEvent event) {
        // Returns null by default, so an event whose own createDialog also returns null is logged
        // and dropped. Subclasses override this to supply dialogs.
        return null;
    }

    protected void logMessage(final String s) {
        MessageUtils.show(s);
    }

    /**
     * Request the passed permissions
     * @param event the permission
     */
    protected void requestPermissions(final PermissionEvent event) {
        // Request code 100 is the value onRequestPermissionsResult checks before it forwards the
        // result to the host.
        Permissions.request(getViewModelIfExists(HostViewModel.class), 100, event.getPermissions());
    }

    /**
     * Start an intent to perform the action depicted in the event.
     * @param event the intent
     */
    protected void launchIntent(final IntentEvent event) {
        // onActivityResult checks request code 100 to send the result back to the host view model.
        startActivityForResult(event.getIntent(), 100);
    }

    /**
     * Dispatch an event to a dialog
     * @param event the event
     */
    protected void dispatchDialogEvent(final DialogEvent event) {
        // Lookup order: the cached dialog first, then the event's own factory, then this
        // activity's createDialog. Only a non-null result is cached.
        Dialog dialog = dialogs.get(event.getClass());
        if (dialog == null) {
            dialog = event.createDialog(this);
            if (dialog == null) {
                dialog = createDialog(event);
            }
            if (dialog == null) {
                Log.e("support", "dispatchDialogEvent: fail for " + event);
                return;
            }
            dialogs.put(event.getClass(), dialog);
        }
        // A SupportDialog is handed the event. Any other dialog is created here, and the event
        // binds itself to it.
        if (dialog instanceof SupportDialog) {
            SupportDialog cdialog = (SupportDialog) dialog;
            cdialog.setEvent(event);
        } else {
            dialog.create();
            event.bindDialog(dialog);
        }
    }

    protected void showDialog(final StatusEvent event) {
        // The helper is reused across events, but create() is called before each showStatus.
        getDialogHelper().create();
        getDialogHelper().showStatus(event);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The tag name is registered with the window token. The token is unregistered on detach
        // and again in onDestroy.
        WindowTokens.register(getWindow().getDecorView().getWindowToken(), getTagName());
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        WindowTokens.unregister(getWindow().getDecorView().getWindowToken());
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host is created before any other view model, so every later obtainViewModel call
        // finds it and passes it to setHost. Because the map entry is added before setHost runs,
        // the host is given itself as its host.
        HostViewModel hostModel = obtainViewModel(HostViewModel.class);
        hostModel.getPermissionEvents().observe(this, new Observer<PermissionEvent>() {
            @Override
            public void onChanged(PermissionEvent event) {
                // The handled flag makes each permission event act only once, even when LiveData
                // delivers its latest value again to a new observer.
                if (event == null || event.isHandled()) {
                    return;
                }
                event.setHandled(true);
                requestPermissions(event);
            }
        });
        hostModel.getIntentEvents().observe(this, new Observer<IntentEvent>() {
            @Override
            public void onChanged(IntentEvent event) {
                if (event == null || event.isHandled()) {
                    return;
                }
                event.setHandled(true);
                launchIntent(event);
            }
        });
        hostModel.getDialogEvents().observe(this, new Observer<DialogEvent>() {
            @Override
            public void onChanged(DialogEvent event) {
                // Dialog events have no handled check, so each delivery reaches
                // dispatchDialogEvent.
                if (event == null) {
                    return;
                }
                dispatchDialogEvent(event);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        WindowTokens.unregister(getWindow().getDecorView().getWindowToken());
        // Releases each view model this activity created through obtainViewModel.
        for (BaseViewModel viewModel : viewModels.values()) {
            viewModel.release();
        }
        for (Dialog dialog : dialogs.values()) {
            // A SupportDialog is only cleared of its event, while any other dialog is dismissed.
            if (dialog instanceof SupportDialog) {
                SupportDialog cdialog = (SupportDialog) dialog;
                cdialog.setEvent(null);
            } else {
                dialog.dismiss();
            }
        }
        // super runs last, so the window and the cached objects are still usable during cleanup.
        super.onDestroy();
    }

    public <T extends BaseViewModel> T obtainViewModel(Class<T> clz) {
        // ViewModelProvider may return the same instance across activity instances, but the map
        // belongs to each activity. So setHost, attach and the observers run once per activity for
        // each view model.
        BaseViewModel viewModel = viewModels.get(clz);
        if (viewModel == null) {
            viewModel = new ViewModelProvider(this).get(clz);
            viewModels.put(viewModel.getClass(), viewModel);
            viewModel.setHost(getViewModelIfExists(HostViewModel.class));
            viewModel.attach(this);
            observeViewModel(viewModel);
        }
        return (T) viewModel;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 100 is forwarded, and only when a host view model exists.
        if (requestCode == 100) {
            HostViewModel hostModel = getViewModelIfExists(HostViewModel.class);
            if (hostModel != null) {
                hostModel.onActivityResult(resultCode, data);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 100 is forwarded, and only when a host view model exists.
        if (requestCode == 100) {
            HostViewModel hostModel = getViewModelIfExists(HostViewModel.class);
            if (hostModel != null) {
                hostModel.onRequestPermissionsResult(permissions, grantResults);
            }
        }
    }

    public boolean shouldShowRationale(PermissionEvent event, String permission) {
        // The event is ignored, and the answer comes straight from the platform check for that
        // permission.
        return shouldShowRequestPermissionRationale(permission);
    }

}
