/*
 * Answers camera questions for one activity or one fragment, held through a weak reference. It can
 * tell whether the device has a front-facing camera and whether camera permission is granted, and
 * it can ask for that permission. Each constructor sets just one of the two references. Where a
 * fragment is present, it takes precedence for both the permission check and the request.
 */
package io.jibble.core.jibbleframework.service;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import io.jibble.core.jibbleframework.generic.GenericActivity;

import java.lang.ref.WeakReference;

public class CameraService {
    /**
     * Weak references let the screen be collected while this service still exists. get() then
     * returns null.
     */
    protected WeakReference<AppCompatActivity> activity;
    protected WeakReference<Fragment> fragment;

    public CameraService(GenericActivity activity) {
        this.activity = new WeakReference<AppCompatActivity>(activity);
    }

    public CameraService(Fragment fragment) {
        this.fragment = new WeakReference<Fragment>(fragment);
    }

    private AppCompatActivity getActivity() {
        if (this.activity == null) {
            return null;
        }
        AppCompatActivity activity;
        activity = this.activity.get();
        return activity;
    }

    private Fragment getFragment() {
        if (this.fragment == null) {
            return null;
        }
        Fragment fragment;
        fragment = this.fragment.get();
        return fragment;
    }

    /**
     * Uses the android.hardware.Camera API. It stops at the first front-facing camera, and a
     * device with no cameras gives false.
     */
    public boolean hasFrontCamera() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

        boolean found = false;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * Uses the fragment's context when a fragment is set, otherwise the activity itself.
     */
    public boolean isCameraEnabled() {
        Context context = getActivity();
        if (getFragment() != null) {
            context = getFragment().getContext();
        }

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        return false;
    }

    /**
     * Request code 0. The answer arrives in the fragment's or activity's
     * onRequestPermissionsResult. Activity.requestPermissions exists only from API 23, hence the
     * TargetApi mark.
     */
    @TargetApi(23)
    public void requestPermissions() {
        String[] permissions = new String[] {
                Manifest.permission.CAMERA
        };

        if (getFragment() != null) {
            getFragment().requestPermissions(permissions, 0);
        } else if (this.activity != null) {
            getActivity().requestPermissions(permissions, 0);
        }
    }
}
