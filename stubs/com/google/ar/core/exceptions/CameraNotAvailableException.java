// Stand-in for the AR engine (ARCore, a device service that is not served here): the camera was
// lost to the session.
package com.google.ar.core.exceptions;

public class CameraNotAvailableException extends Exception {
    public CameraNotAvailableException(String message) {
        super(message);
    }
}
