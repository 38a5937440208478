package com.lordavia.camerarange.bean;

import java.util.ArrayList;

/**
 * The AI counter's answer: one box ([top, left, bottom, right] in pixels), score and class name
 * per detected item, at the same index in the three lists.
 */
public class AiDataInfo {
    private ArrayList<Integer[]> detection_boxes;
    private ArrayList<Float> detection_scores;
    private ArrayList<String> detection_classes;

    public ArrayList<Integer[]> getDetection_boxes() {
        return detection_boxes;
    }

    public ArrayList<Float> getDetection_scores() {
        return detection_scores;
    }

    public ArrayList<String> getDetection_classes() {
        return detection_classes;
    }
}
