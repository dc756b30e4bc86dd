// Stand-in for EasyImage's MediaSource (not served here): a small version of the library's API used by this
// app, where a picked image came from.
package pl.aprilapps.easyphotopicker;

public enum MediaSource { GALLERY, CAMERA_IMAGE }
