/*
 * Base dialog fragment that implements GenericUI and sizes its window when resumed. onCreateDialog
 * builds a dialog that posts a UserInteractionNotification on every touch. onActivityCreated
 * creates the ProgressHUD that the indicator methods use, and onResume sets the window size and
 * background. Subclasses tune the size by overriding getDefaultWidth, getDefaultHeight and
 * useDefaultSizeOnPhone.
 */
package io.jibble.core.jibbleframework.generic;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import io.jibble.core.jibbleframework.R;
import io.jibble.core.jibbleframework.helpers.AlertDialogHelper;
import io.jibble.core.jibbleframework.helpers.DimensionHelper;
import io.jibble.core.jibbleframework.helpers.ProgressHUD;
import io.jibble.core.jibbleframework.service.DeviceService;
import io.jibble.core.jibbleframework.service.NotificationService;

public class GenericDialogFragment extends DialogFragment implements GenericUI {

    public DeviceService deviceService = new DeviceService();
    public NotificationService  notificationService = new NotificationService();
    private Context context;

    /**
     * Assigned only in onActivityCreated, so the show and hide indicator methods need that
     * callback to have run.
     */
    public ProgressHUD hud;

    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        FragmentActivity activity = getActivity();

        hud = new ProgressHUD(activity);
    }

    @Override
    public void onResume() {

        super.onResume();

        int width = 0;
        int height = 0;

        // Tablets, or phones when a subclass opts in, get the fixed default size given in dp;
        // other phones get a width that leaves 26 dp on each side.
        if (deviceService.isTablet(getContext()) || useDefaultSizeOnPhone()) {

           width = DimensionHelper.dpToPixels(getDefaultWidth(), getContext());
           height = DimensionHelper.dpToPixels(getDefaultHeight(), getContext());
       }
       else {

            int deviceWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            int deviceHeight = getContext().getResources().getDisplayMetrics().heightPixels;

            width = deviceWidth - (DimensionHelper.dpToPixels(26, getContext()) * 2);

            // Height keeps the screen's aspect ratio, and multiplying before dividing avoids early
            // truncation. Example: on a 1080 by 1920 px screen where 26 dp is 78 px, width is 924
            // and height is 1920 * 924 / 1080 = 1642.
            height = deviceHeight * width / deviceWidth;
       }

       getDialog().getWindow().setLayout(width, height);
       getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(getActivity().getApplicationContext().getResources().getColor(R.color.popupBackgroundColor)));
    }

    @Override
    public void showConnectionError(Exception e) {
        AlertDialogHelper.showAlert(getActivity(), e.getLocalizedMessage(),  "OK");
    }

    @Override
    public void showMessage(String message) {
        AlertDialogHelper.showAlert(getActivity(), message, "OK");
    }

    @Override
    public void showToast(String message) {
        Toast.makeText(getActivity(), message,Toast.LENGTH_LONG).show();
    }


    public void showLoadIndicator(){
        hud.show("Loading...");
    }

    public void showLoadIndicator(String message){
        hud.show(message);
    }

    /**
     * Default size in dp, converted to pixels in onResume; it is 320 by 460 unless overridden.
     */
    public int getDefaultHeight() {
        return 460;
    }

    public int getDefaultWidth() {
        return 320;
    }

    public boolean useDefaultSizeOnPhone() {
        return false;
    }

    public void hideLoadIndicator(){
        hud.hide();
    }

    @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = new Dialog(getActivity(), getTheme()){
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                // Here getContext is the dialog's own. The post comes before normal dispatch so
                // every touch counts, matching GenericActivity.onUserInteraction.
                notificationService.post("UserInteractionNotification", getContext());
                return super.dispatchTouchEvent(ev);
            }
        };
        return dialog;
   }

    public void setContext(Context context) {
        this.context = context;
    }
}
