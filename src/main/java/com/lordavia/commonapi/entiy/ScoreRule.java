package com.lordavia.commonapi.entiy;

import java.io.Serializable;

/**
 * A points rule (RULE_SHARING, RULE_AI_GANGJIN...): the points it gives or costs.
 */
public class ScoreRule implements Serializable {
    private int rule_score;

    public int getRule_score() {
        return rule_score;
    }
}
