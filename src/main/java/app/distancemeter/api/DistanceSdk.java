package app.distancemeter.api;

import android.app.Application;
import android.content.Context;

import com.lordavia.camerarange.R;
import com.lordavia.camerarange.net.entity.ZhongXinCardH5Result;
import com.lordavia.camerarange.net.entity.ZhongXinCardStatusResult;
import com.lordavia.commonapi.BaseApiClient;
import com.lordavia.commonapi.UserSessionManager;
import com.lordavia.commonapi.entiy.ResponseResult;
import com.lordavia.commonapi.entiy.ScoreAll;
import com.lordavia.commonapi.entiy.ScoreHistory;
import com.lordavia.commonapi.entiy.ScoreRule;

import account.UserSession;

import core.RewardHelper;
import core.ScoreManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.List;
import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The account and points API of the app: the signed-in user (see UserSession) and the points
 * calls of the app's server: balance, rules, rewards, exchange of points for a feature use,
 * history and the credit-card partner's page. getInstance() and getScoreManager() are the same
 * object. Points calls need a signed-in user; their results arrive on the main thread.
 */
public class DistanceSdk extends UserSession {
    private static DistanceSdk instance;
    private final ScoreApi api;

    /**
     * The points endpoints of the app's server (same base URL, headers and envelope as ApiClient).
     */
    public interface ScoreApi {
        @POST("/api/v6/score/rules")
        Observable<ResponseResult<Map<String, ScoreRule>>> getRules();

        @POST("/api/v6/score/info")
        Observable<ResponseResult<ScoreAll>> getScoreAll();

        //按规则获得积分（签到、激励视频、分享），每天有次数限制
        @FormUrlEncoded
        @POST("/api/v6/score/earn")
        Observable<ResponseResult<ScoreAll>> earn(@Field("rule_key") String ruleKey);

        //用积分兑换一次功能使用
        @FormUrlEncoded
        @POST("/api/v6/score/exchange")
        Observable<ResponseResult<ScoreAll>> exchange(@Field("rule_key") String ruleKey);

        @POST("/api/v6/score/history")
        Observable<ResponseResult<List<ScoreHistory>>> getHistory();

        @POST("/api/v6/score/credit_card")
        Observable<ResponseResult<ZhongXinCardH5Result>> createCardH5();

        @FormUrlEncoded
        @POST("/api/v6/score/credit_card_status")
        Observable<ResponseResult<ZhongXinCardStatusResult>> getCardStatus(@Field("orderId") String orderId);
    }

    private DistanceSdk(Context context) {
        BaseApiClient client = new BaseApiClient(context) {
        };
        api = (ScoreApi) client.createService(context.getString(R.string.api_base_url), ScoreApi.class);
    }

    /**
     * Needs the server client started first (NetworkManager init and setServices). Loads the
     * points rules.
     */
    public static void init(Context context) {
        instance = new DistanceSdk(context.getApplicationContext());
        RewardHelper.watch((Application) context.getApplicationContext());
        ScoreManager.getInstance().refreshScore();
    }

    public static DistanceSdk getInstance() {
        return instance;
    }

    public static DistanceSdk getScoreManager() {
        return instance;
    }

    /**
     * Points are earned and spent by a signed-in user only.
     */
    public boolean isScoreEnabled() {
        return isLoggedIn();
    }

    /**
     * A call with the user token; token refreshes, io thread, result on the main thread.
     */
    @SuppressWarnings("unchecked")
    private static <T> Observable<ResponseResult<T>> withUser(Function<String, ObservableSource<ResponseResult<T>>> call) {
        return UserSessionManager.fetchToken(true).flatMap(call).compose(UserSessionManager.retryTransformer());
    }

    @SuppressWarnings("unchecked")
    public Observable<ResponseResult<Map<String, ScoreRule>>> queryRules() {
        return UserSessionManager.fetchToken(false).flatMap((Function<String, ObservableSource<ResponseResult<Map<String, ScoreRule>>>>) token -> api.getRules())
                .compose(UserSessionManager.retryTransformer());
    }

    public Observable<ResponseResult<ScoreAll>> queryScoreAll() {
        return withUser(token -> api.getScoreAll());
    }

    public Observable<ResponseResult<ScoreAll>> earnScore(String ruleKey) {
        return withUser(token -> api.earn(ruleKey));
    }

    public Observable<ResponseResult<ScoreAll>> exchangeScore(String ruleKey) {
        return withUser(token -> api.exchange(ruleKey));
    }

    public Observable<ResponseResult<ScoreAll>> consumeScoreRule(String ruleKey) {
        return exchangeScore(ruleKey);
    }

    public Observable<ResponseResult<List<ScoreHistory>>> getIntegralHistory() {
        return withUser(token -> api.getHistory());
    }

    public Observable<ResponseResult<ZhongXinCardH5Result>> createCreditCardH5() {
        return withUser(token -> api.createCardH5());
    }

    public Observable<ResponseResult<ZhongXinCardH5Result>> createCardH5() {
        return createCreditCardH5();
    }

    public Observable<ResponseResult<ZhongXinCardStatusResult>> getCreditCardStatus(String orderId) {
        return withUser(token -> api.getCardStatus(orderId));
    }

    public Observable<ResponseResult<ZhongXinCardStatusResult>> queryCardStatus(String orderId) {
        return getCreditCardStatus(orderId);
    }
}
