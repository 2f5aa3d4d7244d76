package com.welrovan.smart.android.search.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import com.welrovan.smart.android.LauncherApplication;

/**
 * The torch: the flash of the first camera that has one, switched through CameraManager.
 * Without such a camera (or before Android 6) it does nothing.
 */
public class CameraHandler {

    private static CameraHandler instance;

    private CameraHandler() {
    }

    public static synchronized CameraHandler getCameraHandler() {
        if (instance == null)
            instance = new CameraHandler();
        return instance;
    }

    @TargetApi(23)
    public void setTorchState(boolean on) {
        Context context = LauncherApplication.getContext();
        if (Build.VERSION.SDK_INT < 23)
            return;
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : manager.getCameraIdList()) {
                Boolean flash = manager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (Boolean.TRUE.equals(flash)) {
                    manager.setTorchMode(id, on);
                    return;
                }
            }
        } catch (CameraAccessException e) {
            // the camera is in use or gone: the torch stays as it is
        }
    }
}
