/*
 * ButterKnife binder for ScreensaverActivity. Its constructor finds the layout and sprite views by
 * id under the given root view and assigns them to the activity's fields. unbind does nothing.
 */
package io.jibble.androidclient.cases.screensaver;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import io.jibble.androidclient.R;

public class ScreensaverActivity_ViewBinding
        implements Unbinder {

    private ScreensaverActivity target;

    /**
     * Each lookup throws if the id is missing or the view is not of the requested type. The quoted
     * field name appears in that error.
     */
    public ScreensaverActivity_ViewBinding(ScreensaverActivity target, View source) {
        this.target = target;
        target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.relativeLayout, "field 'relativeLayout'", RelativeLayout.class);
        target.spriteView = Utils.findRequiredViewAsType(source, R.id.spriteView, "field 'spriteView'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
    }
}
