/*
 * Turns the activity's rotation code and camera facing into an angle in degrees, then passes the
 * captured bytes and angle to a SavePictureTask as a PictureData. The static
 * CameraActivity.isPaused flag is set before the task runs and cleared after it reports, so
 * captures that arrive during a save are dropped.
 */
package cn.m15.connectme.ui.activity;

import android.hardware.Camera;

class CameraPictureCallback implements Camera.PictureCallback {
    final CameraActivity activity;

    CameraPictureCallback(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPictureTaken(byte[] bytes, Camera camera) {
        // Starts at 90, which case 1 keeps for the back camera and case 2 keeps for the front
        // camera, since both only break.
        int rotation = 90;

        if (CameraActivity.isPaused) {
            // A picture is still being saved, don't handle the task
            return;
        }

        // Set the picture's rotation value
        if (!activity.isFront) {
            // Back camera: code 2 gives 270, code 4 gives 180, and code 3 or any unlisted code
            // gives 0.
            switch (activity.rotation) {
            case 1:
                break;
            case 2:
                rotation = 270;
                break;
            case 3:
                rotation = 0;
                break;
            case 4:
                rotation = 180;
                break;
            default:
                rotation = 0;
                break;
            }
        } else {
            // Front camera: codes 1 and 2 swap roles compared with the back camera, so 1 gives 270
            // and 2 keeps 90.
            switch (activity.rotation) {
            case 1:
                rotation = 270;
                break;
            case 2:
                break;
            case 3:
                rotation = 0;
                break;
            case 4:
                rotation = 180;
                break;
            default:
                rotation = 0;
                break;
            }
        }

        // Save information into PictureData
        PictureData data = new PictureData(activity);
        data.data = bytes;
        data.rotation = rotation;

        // Save the picture task
        new SavePictureTask(activity).execute(data);
    }
}
