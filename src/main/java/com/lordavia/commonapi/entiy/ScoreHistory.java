package com.lordavia.commonapi.entiy;

/**
 * One entry of the points history: what gave or took the points, how many (negative when spent)
 * and when (JSON key = field name).
 */
public class ScoreHistory {
    private String title;
    private int score;
    private String created_at;

    public String getTitle() {
        return title;
    }

    public int getScore() {
        return score;
    }

    public String getCreated_at() {
        return created_at;
    }
}
