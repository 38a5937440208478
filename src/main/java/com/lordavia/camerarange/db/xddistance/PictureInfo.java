package com.lordavia.camerarange.db.xddistance;

import java.io.Serializable;

/**
 * A saved measurement photo: the picture file, the measured value as shown ("1.23", "35°",
 * "12根"), when it was taken ("yyyy-MM-dd HH:mm:ss") and what measured it (tips: "angle", "ai",
 * "ar", or the camera measures).
 */
public class PictureInfo implements Serializable {
    private Long id;
    private String path;
    private String distance;
    private String time;
    private String tips;

    public PictureInfo(Long id, String path, String distance, String time, String tips) {
        this.id = id;
        this.path = path;
        this.distance = distance;
        this.time = time;
        this.tips = tips;
    }

    public PictureInfo() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDistance() {
        return this.distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTime() {
        return this.time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTips() {
        return this.tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }
}
