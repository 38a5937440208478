/*
 * Runs WeChat sign-in in two halves. startLogin sends a SendAuth request to the WeChat app, and
 * handleIntent later parses WeChat's answer and ends the login through deliverResult. Failures
 * before the request leaves end the login at once with a FAIL result: 201 when WeChat is missing,
 * 202 when it refuses the request. On success the auth code is carried in a ThreeLoginInfo for the
 * WECHAT mode.
 */
package loginservice;

import android.content.Context;
import android.content.Intent;

import com.lordavia.opensdk.core.login.entiy.LoginMode;
import com.lordavia.opensdk.core.login.entiy.LoginResult;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录：向微信发送授权请求，微信回调 WXEntryActivity，结果为授权 code。
 */
public class WeChatLoginService extends LoginService {
    /**
     * Created lazily on first use and shared by startLogin and handleIntent.
     */
    private IWXAPI api;

    public WeChatLoginService(Context context, String appId) {
        super(context, appId);
    }

    private IWXAPI getApi() {
        if (api == null) {
            // The third argument to createWXAPI turns on WeChat's signature check.
            api = WXAPIFactory.createWXAPI(context, appId, true);
        }
        return api;
    }

    @Override
    protected void startLogin() {
        if (!getApi().isWXAppInstalled()) {
            deliverResult(new LoginResult(LoginResult.Result.FAIL, 201, "WeChat is not installed"));
            return;
        }
        // The app is registered with WeChat before the request is sent.
        getApi().registerApp(appId);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The current time in milliseconds is used as a per-request state value; the answer's
        // state is not compared here.
        req.state = String.valueOf(System.currentTimeMillis());
        if (!getApi().sendReq(req)) {
            deliverResult(new LoginResult(LoginResult.Result.FAIL, 202, "WeChat did not take the request"));
        }
    }

    /**
     * WeChat's answer, handed on by WXEntryActivity.
     */
    public void handleIntent(Intent intent) {
        getApi().handleIntent(intent, new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq req) {
            }

            @Override
            public void onResp(BaseResp resp) {
                // Answers other than an auth response are ignored, and the pending callback keeps
                // waiting.
                if (!(resp instanceof SendAuth.Resp)) {
                    return;
                }
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    LoginResult result = new LoginResult(LoginResult.Result.SUCCESS, "ok");
                    LoginResult.ThreeLoginInfo info = new LoginResult.ThreeLoginInfo(LoginMode.Mode.WECHAT);
                    info.setWeicinCode(((SendAuth.Resp) resp).code);
                    result.setLoginInfo(info);
                    deliverResult(result);
                } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    // A user cancel ends the login with code 1; any other error uses 203 with
                    // WeChat's errStr appended.
                    deliverResult(new LoginResult(LoginResult.Result.FAIL, 1, "cancelled"));
                } else {
                    deliverResult(new LoginResult(LoginResult.Result.FAIL, 203, "WeChat login failed: " + resp.errStr));
                }
            }
        });
    }
}
