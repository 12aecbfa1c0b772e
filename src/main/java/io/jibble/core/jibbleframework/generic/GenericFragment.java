/*
 * Base fragment implementing GenericUI through AlertDialogHelper, toasts and a ProgressHUD created
 * once the view exists. It can also turn a toolbar's navigation icon into an offline indicator
 * whose tap explains that changes will sync later. That icon is loaded with the context given to
 * setContext.
 */
package io.jibble.core.jibbleframework.generic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import io.jibble.core.jibbleframework.R;
import io.jibble.core.jibbleframework.helpers.AlertDialogHelper;
import io.jibble.core.jibbleframework.helpers.ProgressHUD;
import io.jibble.core.jibbleframework.service.ContextStorageService;

public class GenericFragment extends Fragment implements GenericUI {

    public ProgressHUD hud;
    public ContextStorageService contextStorageService = new ContextStorageService();
    private Context context;

    public GenericFragment() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Indicator calls need onViewCreated to have run, since the HUD is only created here.
        hud = new ProgressHUD(getActivity());
    }

    @Override
    public void showLoadIndicator(){
        hud.show("Loading...");
    }

    @Override
    public void showLoadIndicator(String message) {
        hud.show(message);
    }


    public void hideLoadIndicator(){
        hud.hide();
    }

    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
    }

    @Override
    public void showConnectionError(Exception e) {
        AlertDialogHelper.showConnectionError(getActivity(), e);
    }

    @Override
    public void showMessage(String message) {
        // A detached fragment has no activity to host the alert, so the message is dropped.
        if (getActivity() == null)
            return;

        AlertDialogHelper.showAlert(getActivity(), message, "OK");
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(getActivity(), message,Toast.LENGTH_LONG).show();
    }


    public void showOfflineButton(Toolbar toolbar) {

        if (toolbar == null) {
            return;
        }

        // Uses the context from setContext, so setContext must be called before this method.
        Drawable offlineIcon = contextStorageService.getDrawable(R.drawable.ic_offline, context);
        toolbar.setNavigationIcon(offlineIcon);
        toolbar.setNavigationOnClickListener(view -> {
            showMessage("The app is offline. Any changes will be synced with an internet connection");
        });

        // Padding is in pixels: 8 on the left and none on the other sides.
        toolbar.setPadding(8, 0, 0, 0);
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
