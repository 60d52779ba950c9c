package com.theartofdev.edmodo.cropper;

/**
 * Stand-in for the Android Image Cropper library's view (not served by a registry here): only the
 * Guidelines options that the app passes to CropImage.activity().setGuidelines.
 */
public class CropImageView {
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
