// Stand-in for EasyImage's ChooserType (not served here): a small version of the library's API used by this app.
package pl.aprilapps.easyphotopicker;

public enum ChooserType { CAMERA_AND_GALLERY }
