package com.lordavia.commonapi.entiy;

import java.io.Serializable;

/**
 * A points rule (RULE_SHARING, RULE_AI_GANGJIN...): the points it gives or costs.
 */
public class ScoreRule implements Serializable {
    private String rule_key;
    private int rule_score;

    public String getRule_key() {
        return rule_key;
    }

    public int getRule_score() {
        return rule_score;
    }
}
