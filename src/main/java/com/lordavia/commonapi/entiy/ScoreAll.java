package com.lordavia.commonapi.entiy;

import java.io.Serializable;

/**
 * The user's points, and today's use of the sign-in, reward-ad and sharing rules.
 */
public class ScoreAll implements Serializable {
    private int score;
    private Count sign_in;
    private Count incentive_ad;
    private Count sharing;

    public int getScore() {
        return score;
    }

    public Count getSign_in() {
        return sign_in;
    }

    public Count getIncentive_ad() {
        return incentive_ad;
    }

    public Count getSharing() {
        return sharing;
    }

    /**
     * used of num times today.
     */
    public static class Count implements Serializable {
        private int used;
        private int num;

        public int getUsed() {
            return used;
        }

        public int getNum() {
            return num;
        }
    }
}
