// Stand-in for PinLockView's PinLockListener (not served here): a small version of the library's API used by
// this app, told of each change of the entered pin.
package com.andrognito.pinlockview;

public interface PinLockListener {
    void onComplete(String pin);

    void onEmpty();

    void onPinChange(int pinLength, String intermediatePin);
}
