/*
 * Receives what the WeChat app sends back after a login authorization or a share request and turns
 * it into a call to the app's own server. onCreate hands the launching intent to the SDK, which
 * calls onResp on this activity: a successful login passes its authorization code to LogedByWX,
 * and a successful share calls shareWX. Both build their URL with RetrofitUrl from a parameter map
 * and a URL held by MyApplication. Their callbacks share the json field: onSuccess stores the
 * decrypted body and onFinish parses its result code. A separate AsyncTask chain fetches an access
 * token and then the user's profile directly from the WeChat API, keeping the results in wXBean
 * and weiXinBean.
 */
package com.cyvato.novelreader.wxapi;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.cyvato.novelreader.Base.BaseActivity;
import com.cyvato.novelreader.MyApplication;
import com.cyvato.novelreader.NetworkDetector;
import com.cyvato.novelreader.R;
import com.cyvato.novelreader.Retrofit.ApiCallback;
import com.cyvato.novelreader.Retrofit.ApiClient;
import com.cyvato.novelreader.Utils.JsonUtils;
import com.cyvato.novelreader.Utils.Util;
import com.cyvato.novelreader.Utils.WXbean;
import com.cyvato.novelreader.Utils.WeiXinBean;
import com.cyvato.novelreader.View.LogedActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

/**
 * Registered as the SDK's event handler, so onReq and onResp run on this instance when
 * handleIntent dispatches a result.
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * Holds the access token and openid parsed by GetTokenAsynctask; getWeiXinInfo reads it, so it
     * must be set first.
     */
    private WXbean wXBean;
    /**
     * User profile, written either by the login onFinish or by getInfoAsynctask.
     */
    private WeiXinBean weiXinBean;
    /**
     * Decrypted body of the latest server reply; both request flows write it in onSuccess and read
     * it in onFinish, so a reply that fails to decrypt leaves the previous value in place.
     */
    private String json;
    private MyApplication myApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weixin_log_layout);
        // The third argument asks the SDK to check the app signature.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        // Parses the result carried by the intent and calls onReq or onResp on this handler.
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Set here because shareWX and LogedByWX both read it, and nothing earlier in this class
        // assigns it.
        myApplication= MyApplication.Companion.getInstance();
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            if (baseResp.errCode == BaseResp.ErrCode.ERR_COMM) { // 发送失败
                Toast.makeText(this, "调用微信登录异常", Toast.LENGTH_SHORT).show();
                this.finish();
                // Called after finish so the wx_in/wx_out animation replaces the default exit
                // transition.
                overridePendingTransition(R.anim.wx_in, R.anim.wx_out);
                return;
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {// 发送取消
                Toast.makeText(this, "已取消微信登录", Toast.LENGTH_SHORT).show();
                this.finish();
                overridePendingTransition(R.anim.wx_in, R.anim.wx_out);
                return;
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {// 允许登录

                // The type check above makes this an auth response, so the cast exposes the
                // one-time code the login request sends.
                String code = ((SendAuth.Resp) baseResp).code;
                // No finish here; the activity stays open until the login request's callbacks
                // finish it.
                LogedByWX(code);
            } else {
                this.finish();
                overridePendingTransition(R.anim.wx_in, R.anim.wx_out);
                return;
            }

        }

        // Share results arrive with a different type, so at most one of these two branches runs
        // per response.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            if (baseResp.errCode == BaseResp.ErrCode.ERR_COMM) { // 发送失败
                Toast.makeText(this, "调用微信登录异常", Toast.LENGTH_SHORT).show();
                this.finish();
                overridePendingTransition(R.anim.wx_in, R.anim.wx_out);

            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {// 发送取消
                Toast.makeText(this, "已取消微信登录", Toast.LENGTH_SHORT).show();
                this.finish();
                overridePendingTransition(R.anim.wx_in, R.anim.wx_out);

            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {// 分享成功
                shareWX();

            } else {
                this.finish();
                overridePendingTransition(R.anim.wx_in, R.anim.wx_out);
            }

        }

    }

    /**
     * 分享成功签到
     */
    private void shareWX() {
        myApplication.setWithcookie(true);
        HashMap<String,String> parame = new HashMap<>();
        parame.put("imei", myApplication.getImei());
        parame.put("act_type", "2");

        try {

            // addSubscription hands the request and its callback to BaseActivity; the GET URL is
            // built from the map plus the share sign-in URL.
            addSubscription(ApiClient.INSTANCE.retrofit()
                            .getVulaeByRetrofit(RetrofitUrl(parame,myApplication.getShareqiandaoUrl())),
                    new ApiCallback() {

                        @Override
                        public void onSuccess(ResponseBody model) {
                            try {
                                // Any read or decrypt exception is only printed, and json keeps
                                // whatever it held before.
                                json = DesdecryptDES(model.string());
                            }catch (Exception e){e.printStackTrace();}

                        }

                        @Override
                        public void onFailure(String msg) {
                            // Tells missing connectivity apart from a server-side error so the
                            // toast names the right cause.
                            if (!new NetworkDetector().detector(WXEntryActivity.this))

                            {
                                Toast.makeText(WXEntryActivity.this,"请检查网络...",Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(WXEntryActivity.this,"与服务器通讯异常",Toast.LENGTH_SHORT).show();
                            }
                            WXEntryActivity.this.finish();
                        }


                        @Override
                        public void onFinish() {
                            // The reply's code picks the toast; for example, a reply whose code is
                            // "-20" shows the once-a-day message, and any code other than "0" or
                            // "-20" shows the retry message.
                            String code= new JsonUtils().getCode(json);
                            if(code.equals("0")){
                                Toast.makeText(WXEntryActivity.this,"感谢您的分享，请查收阅读币",Toast.LENGTH_SHORT).show();
                            }else if (code.equals("-20")){
                                Toast.makeText(WXEntryActivity.this,"每天仅限分享一次，请明天再来",Toast.LENGTH_SHORT).show();
                            }else {
                                Toast.makeText(WXEntryActivity.this,"出现错误，请重试",Toast.LENGTH_SHORT).show();
                            }
                         WXEntryActivity.this.finish();
                        }
                    }
            );

        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions thrown while building or subscribing the request land here, and the
            // activity closes.
            Toast.makeText(this,"未知错误...",Toast.LENGTH_SHORT).show();
            WXEntryActivity.this.finish();
        }
    }

    /**
     * 微信登录
     * @param code
     */

    private void LogedByWX (String code) {
        myApplication.setLogedstauts(true);
        HashMap<String,String> parame = new HashMap<>();
        parame.put("imei", myApplication.getImei());
        parame.put("login_type", "1");
        // The authorization code from the SDK response, which the server exchanges on its side.
        parame.put("code", code);

        try {

            addSubscription(ApiClient.INSTANCE.retrofit()
                            .getVulaeByRetrofit(RetrofitUrl(parame,myApplication.getLogedByWxUrl())),
                    new ApiCallback() {

                        @Override
                        public void onSuccess( @NotNull ResponseBody model) {
                            try {
                                json = DesdecryptDES(model.string());
                            }catch (Exception e){e.printStackTrace();}

                        }

                        @Override
                        public void onFailure( @NotNull String msg) {
                            if (!new NetworkDetector().detector(WXEntryActivity.this))

                            {
                                Toast.makeText(WXEntryActivity.this,"请检查网络...",Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(WXEntryActivity.this,"与服务器通讯异常",Toast.LENGTH_SHORT).show();
                            }
                            WXEntryActivity.this.finish();
                        }


                        @Override
                        public void onFinish() {
                             // Only code "0" counts as a login; the same json is then parsed again
                             // for the profile.
                             if(new JsonUtils().getCode(json).equals("0")){
                                 myApplication.setIsloged(true);
                                 weiXinBean= new JsonUtils().getweixinInfo(json);
                                 // The nickname from the parsed profile becomes the stored account
                                 // name.
                                 myApplication.setMyAccount(weiXinBean.getNickname());

                             }else {
                                 Toast.makeText(WXEntryActivity.this,"微信登录失败",Toast.LENGTH_SHORT).show();
                             }
                            // Runs on both success and failure, before this activity closes.
                            LogedActivity.Companion.exit();
                         WXEntryActivity.this.finish();
                            overridePendingTransition(R.anim.wx_in, R.anim.wx_out);
                        }
                    }
            );

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this,"未知错误...",Toast.LENGTH_SHORT).show();
            WXEntryActivity.this.finish();
        }


    }

    private void getAccessToken(String code) {
        // Builds the OAuth token request that trades the authorization code for an access token
        // and openid.
        String path = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + "YOUR_WX_APP_ID"
                + "&secret="
                + "YOUR_WX_APP_SECRET" + "&code=" + code
                + "&grant_type=authorization_code";
        GetTokenAsynctask getTokenAsynctask = new GetTokenAsynctask();
        // doInBackground runs off the main thread, and onPostExecute then runs on the main thread
        // with its result.
        getTokenAsynctask.execute(path);
    }


    /**
     * 异步请求access_token和openid
     */

    private class GetTokenAsynctask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            String _path = String.format(strings[0]);
            byte[] buf = Util.httpGet(_path);
            // Decodes the response bytes with the platform default charset.
            return new String(buf);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The parsed token and openid must be stored before getWeiXinInfo, which reads them to
            // build its URL.
            wXBean = new JsonUtils().getWXBean(s);
            getWeiXinInfo();
        }
    }

    /**
     * 拿到微信授权的access_token和openid之后，获取微信用户基本信息
     */

    private void getWeiXinInfo() {
        // The userinfo endpoint needs both the access token and the openid from the previous step.
        String path = "https://api.weixin.qq.com/sns/userinfo?access_token=" + wXBean.getAccess_token() + "&openid=" + wXBean.getOpenid();
        getInfoAsynctask getInfoAsynctask = new getInfoAsynctask();
        getInfoAsynctask.execute(path);
    }

    /**
     * 获取微信用户基本信息
     */

    private class getInfoAsynctask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            String _path = String.format(strings[0]);
            byte[] buf = Util.httpGet(_path);
            return new String(buf);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The profile is only stored in the field; nothing else happens when this finishes.
            weiXinBean = new JsonUtils().getweixinInfo(s);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking starts here and is closed by the matching calls in onPause.
        MobclickAgent.onPageStart("WXEntry");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WXEntry");
        MobclickAgent.onPause(this);
    }
}
