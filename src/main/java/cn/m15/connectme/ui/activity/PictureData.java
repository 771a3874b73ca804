/*
 * Carries captured image bytes and their rotation angle from the camera callback to the save task.
 */
package cn.m15.connectme.ui.activity;

class PictureData {
    final CameraActivity activity;
    byte[] data;
    int rotation;

    PictureData(CameraActivity activity) {
        this.activity = activity;
    }
}
