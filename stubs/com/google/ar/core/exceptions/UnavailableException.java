// Stand-in for the AR engine (ARCore, a device service that is not served here): the engine cannot
// be used on this device.
package com.google.ar.core.exceptions;

public class UnavailableException extends Exception {
    public UnavailableException(String message) {
        super(message);
    }
}
