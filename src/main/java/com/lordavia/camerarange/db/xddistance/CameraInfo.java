package com.lordavia.camerarange.db.xddistance;

/**
 * One camera sensor format of the calibration list: type ("1/2.3\""), aspect ratio (scale), the
 * nominal diameter the type names (dia, mm), the sensor's diagonal, width and
 * height in mm, and its crop factor against 35 mm film (focalparameter).
 */
public class CameraInfo {
    private final String type;
    private final String scale;
    private final String dia;
    private final String diagonal;
    private final String width;
    private final String height;
    private final String focalparameter;

    public CameraInfo(String type, String scale, String dia, String diagonal, String width, String height,
                      String focalparameter) {
        this.type = type;
        this.scale = scale;
        this.dia = dia;
        this.diagonal = diagonal;
        this.width = width;
        this.height = height;
        this.focalparameter = focalparameter;
    }

    public String getType() {
        return type;
    }

    public String getScale() {
        return scale;
    }

    public String getDia() {
        return dia;
    }

    public String getDiagonal() {
        return diagonal;
    }

    public String getWidth() {
        return width;
    }

    public String getHeight() {
        return height;
    }

    public String getFocalparameter() {
        return focalparameter;
    }
}
