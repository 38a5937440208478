package com.lordavia.camerarange;

import android.os.Bundle;
import android.widget.TextView;

import com.lordavia.common.act.BaseActivity;
import com.lordavia.commonapi.entiy.ScoreRule;

import core.ScoreManager;

/**
 * The points rules: what earns points and what a feature use costs, from the server's rules
 * (the same built-in numbers as the points tab when they have not loaded).
 */
public class ScoreRuleActivity extends BaseActivity {
    public static final String[] RULE_KEYS = {"RULE_SIGN_IN", "RULE_INCENTIVE_AD", "RULE_SHARING", "RULE_CREDIT_CARD",
            "RULE_DISTANCE_MEASUREMENT", "RULE_HEIGHT_MEASUREMENT", "RULE_PICTURE_CALIBRATION",
            "RULE_AR_DISTANCE", "RULE_AI_GANGJIN", "RULE_AI_QIANZI"};
    public static final int[] RULE_FALLBACKS = {10, 35, 20, 1000, 20, 20, 10, 20, 30, 30};
    public static final int[] RULE_NAMES = {R.string.rule_sign_in, R.string.rule_incentive_ad, R.string.rule_sharing, R.string.rule_credit_card,
            R.string.score_use_distance, R.string.score_use_height, R.string.score_use_picture,
            R.string.score_use_ar, R.string.score_use_ai_gangjin, R.string.score_use_ai_qianzi};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_rule);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        StringBuilder text = new StringBuilder(getString(R.string.score_rule_intro));
        for (int i = 0; i < RULE_KEYS.length; i++) {
            ScoreRule rule = ScoreManager.getInstance().getRule(RULE_KEYS[i]);
            // The first four earn points, the others spend them.
            int format = i < 4 ? R.string.score_get_number : R.string.score_used_number;
            text.append("\n\n").append(getString(RULE_NAMES[i])).append(": ")
                    .append(getString(format, rule != null ? rule.getRule_score() : RULE_FALLBACKS[i]));
        }
        ((TextView) findViewById(R.id.tv_rules)).setText(text);
    }
}
