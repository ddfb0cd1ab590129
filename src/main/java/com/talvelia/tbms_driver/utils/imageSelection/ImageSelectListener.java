package com.talvelia.tbms_driver.utils.imageSelection;

/**
 * Receives the file path of the picture that ImageLoaderFromDeviceGoogle obtained.
 */
public interface ImageSelectListener {
    void onImageSelected(String filePath, boolean isCamera);
}
