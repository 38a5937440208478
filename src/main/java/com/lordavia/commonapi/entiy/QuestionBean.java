/*
 * Holds one question and its answer, read-only and filled from the server's reply.
 */
package com.lordavia.commonapi.entiy;

import java.io.Serializable;

/**
 * A frequently asked question.
 */
public class QuestionBean implements Serializable {
    private String question;
    private String answer;

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
