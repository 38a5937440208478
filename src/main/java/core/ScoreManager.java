package core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.util.Log;
import android.widget.Toast;

import com.lordavia.camerarange.R;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.entiy.ScoreAll;
import com.lordavia.commonapi.entiy.ScoreRule;

import app.distancemeter.api.DistanceSdk;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Map;

/**
 * The signed-in user's points as the screens show them: the last balance and daily counters the
 * server sent (ScoreAll), the points rules, and the rewards (daily sign-in, reward video, share),
 * each granted by the server and shown with a dialog or a toast.
 */
public class ScoreManager {
    private static final String TAG = "ScoreManager";
    private static ScoreManager instance;
    private ScoreAll scoreAll;
    private Map<String, ScoreRule> rules;

    public static synchronized ScoreManager getInstance() {
        if (instance == null) {
            instance = new ScoreManager();
        }
        return instance;
    }

    /**
     * Asks for the balance; a code-0 answer is kept as the current ScoreAll.
     */
    public Observable<ResponseResult<ScoreAll>> queryScore() {
        if (rules == null) {
            loadRules();
        }
        return DistanceSdk.getInstance().queryScoreAll().doOnNext(this::keep);
    }

    /**
     * Loads the rules if needed and, for a signed-in user, the balance, without telling anyone.
     */
    public void refreshScore() {
        if (!DistanceSdk.getInstance().isLoggedIn()) {
            if (rules == null) {
                loadRules();
            }
            return;
        }
        queryScore().subscribe(new Observer<ResponseResult<ScoreAll>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseResult<ScoreAll> result) {
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "ScoreManager refreshScore error", e);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void loadRules() {
        DistanceSdk.getInstance().queryRules().subscribe(new Observer<ResponseResult<Map<String, ScoreRule>>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseResult<Map<String, ScoreRule>> result) {
                if (result.getCode() == 0) {
                    rules = result.getData();
                }
            }

            @Override
            public void onError(Throwable e) {
                Log.e(TAG, "ScoreManager loadRules error", e);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private void keep(ResponseResult<ScoreAll> result) {
        if (result.getCode() == 0 && result.getData() != null) {
            scoreAll = result.getData();
        }
    }

    /**
     * Null until the balance was loaded once.
     */
    public ScoreAll getScoreAll() {
        return scoreAll;
    }

    public ScoreAll getUserScore() {
        return scoreAll;
    }

    public ScoreAll getScoreInfo() {
        return scoreAll;
    }

    /**
     * 0 until the balance was loaded once.
     */
    public int getScore() {
        return scoreAll == null ? 0 : scoreAll.getScore();
    }

    public int getCurrentScore() {
        return getScore();
    }

    /**
     * Null while the rules are not loaded (callers then show their own default).
     */
    public ScoreRule getRule(String ruleKey) {
        return rules == null ? null : rules.get(ruleKey);
    }

    /**
     * The daily sign-in. The loading dialog shown by the caller is dismissed when the answer comes.
     */
    public void signIn(Activity activity, Dialog loadingDialog) {
        earn(activity, "RULE_SIGN_IN", loadingDialog, true);
    }

    /**
     * A reward video was watched to the end.
     */
    public void grantAdReward(Activity activity) {
        earn(activity, "RULE_INCENTIVE_AD", null, false);
    }

    public void rewardWatchAd(Activity activity) {
        grantAdReward(activity);
    }

    public void addAdScore(Activity activity) {
        grantAdReward(activity);
    }

    /**
     * The user came back from sharing a measurement.
     */
    public void onShareResult(Activity activity) {
        earn(activity, "RULE_SHARING", null, false);
    }

    private void earn(Activity activity, String ruleKey, Dialog loadingDialog, boolean withDialog) {
        int before = getScore();
        DistanceSdk.getInstance().earnScore(ruleKey).subscribe(new Observer<ResponseResult<ScoreAll>>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseResult<ScoreAll> result) {
                dismiss(loadingDialog);
                if (activity.isFinishing()) {
                    return;
                }
                if (result.getCode() != 0) {
                    Toast.makeText(activity, result.getMsg(), Toast.LENGTH_SHORT).show();
                    return;
                }
                keep(result);
                ScoreRule rule = getRule(ruleKey);
                int points = rule != null ? rule.getRule_score() : getScore() - before;
                if (withDialog) {
                    showScoreDialog(activity, R.string.score_signed_in_msg, R.string.score_signed_in, points);
                } else {
                    Toast.makeText(activity, activity.getString(R.string.score_points_added, points), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable e) {
                dismiss(loadingDialog);
                Log.e(TAG, "ScoreManager earn " + ruleKey + " error", e);
                if (!activity.isFinishing()) {
                    Toast.makeText(activity, R.string.score_request_failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Tells the user the points they got: the title, the message and "+score points".
     */
    public void showScoreDialog(Activity activity, int msgRes, int titleRes, int score) {
        new AlertDialog.Builder(activity)
                .setTitle(titleRes)
                .setMessage(activity.getString(msgRes) + "\n" + activity.getString(R.string.score_points_added, score))
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    public void showRewardTip(Activity activity, int msgRes, int titleRes, int score) {
        showScoreDialog(activity, msgRes, titleRes, score);
    }
}
