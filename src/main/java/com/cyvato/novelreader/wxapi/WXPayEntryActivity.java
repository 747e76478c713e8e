/*
 * Shows the result of a WeChat payment and confirms it with the app's server. onCreate, and
 * onNewIntent when the activity is reused, hand the intent to the SDK, which calls onResp here. On
 * a success code, chaxun sends the order's prepay id, nonce and trade number, read from the bean
 * held by MyApplication, to the query URL. Its callback decrypts the reply into json in onSuccess,
 * and onFinish checks the result code and the trade state. The layout's button closes the screen.
 */
package com.cyvato.novelreader.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.cyvato.novelreader.Base.BaseActivity;
import com.cyvato.novelreader.MyApplication;
import com.cyvato.novelreader.R;
import com.cyvato.novelreader.Retrofit.ApiCallback;
import com.cyvato.novelreader.Retrofit.ApiClient;
import com.cyvato.novelreader.Utils.JsonUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler{

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    private IWXAPI api;
    private MyApplication myApplication;
    private String json;
    private String trade_state;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        // Unlike the login entry, no signature-check flag is passed.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);

        // Fetched after handleIntent, so onResp, which may already have run, fetches the instance
        // again itself.
        myApplication=MyApplication.Companion.getInstance();
        Button btn = findViewById(R.id.wx_btn);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WXPayEntryActivity.this.finish();
            }
        });
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the new result, and dispatches
        // it through the SDK again.
        setIntent(intent);
        api.handleIntent(intent, this);
        Toast.makeText(this, "onNewIntent", Toast.LENGTH_SHORT).show();
    }
	@Override
	public void onReq(BaseReq req) {
        Toast.makeText(this, "onReq", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onResp(BaseResp resp) {

        myApplication= MyApplication.Companion.getInstance();
        System.out.println(resp.errCode+"$$$$$$$$$$$$$$$$$$$$");


        // Other response types, and error codes other than the three below, fall through without
        // finishing, leaving the result screen and its button.
        if (resp.getType()==5){
        if (resp.errCode == -2) {   // 取消支付
            Toast.makeText(this,"已取消微信支付",Toast.LENGTH_SHORT).show();
           finish();
        } else if (resp.errCode == -1) {   //支付失败
            Toast.makeText(this,"调用微信支付异常",Toast.LENGTH_SHORT).show();
           finish();
        } else if (resp.errCode == 0) {   //支付成功
            Toast.makeText(this,"充值成功,稍后请查看账户余额",Toast.LENGTH_SHORT).show();
             // The activity stays open while the server is queried.
             chaxun();
             }
            }
		}

    /**
     * 微信充值查询
     */
    private void chaxun() {
        myApplication.setWithcookie(true);
        Map<String, String> parame = new HashMap<>();
        parame.put("imei", myApplication.getImei());
        // These three values come from the bean stored on the application, so it must be non-null
        // when this runs.
        parame.put("prepay_id", myApplication.getMywxbean().getPrepay_id());
        parame.put("nonce_str", myApplication.getMywxbean().getNonce_str());
        parame.put("out_trade_no", myApplication.getMywxbean().getOut_trade_no());

        try {

            addSubscription(ApiClient.INSTANCE.retrofit()
                            .getVulaeByRetrofit(RetrofitUrl((HashMap<String, String>) parame,myApplication.getChaxunUrl())),
                    new ApiCallback() {

                        @Override
                        public void onSuccess(@NotNull ResponseBody model) {
                            try {
                                // A read or decrypt exception is only printed, and json keeps
                                // whatever it held before.
                                json = DesdecryptDES(model.string());
                            }catch (Exception e){e.printStackTrace();}

                        }

                        @Override
                        public void onFailure(@NotNull String msg) {
                            Toast.makeText(WXPayEntryActivity.this,"微信支付失败",Toast.LENGTH_SHORT).show();
                            dialogdismiss();
                            finish();
                        }


                        @Override
                        public void onFinish() {

                            // A payment is confirmed only when the code is "0" and the trade state
                            // is "SUCCESS"; any other combination dismisses the dialog, shows a
                            // failure toast and finishes.
                            if (new JsonUtils().getCode(json).equals("0")) {
                                trade_state = new JsonUtils().getweixinpaytrade_state(json);
                                if (trade_state.equals("SUCCESS")) {
                                  // On SUCCESS the activity neither finishes nor dismisses the
                                  // dialog here, so the user leaves through the button.
                                  myApplication.getRechargemoeny().intValue();
                                } else {
                                    dialogdismiss();
                                    Toast.makeText(WXPayEntryActivity.this,"微信支付失败",Toast.LENGTH_SHORT).show();
                                    finish();
                                }

                            } else {
                                dialogdismiss();
                                Toast.makeText(WXPayEntryActivity.this,"微信支付失败",Toast.LENGTH_SHORT).show();

                               finish();
                            }

                        }
                    }
            );

        } catch (Exception e) {
            // Only printed; the activity stays open.
            e.printStackTrace();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking starts here and is closed by the matching calls in onPause.
        MobclickAgent.onPageStart("WXPAY");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WXPAY");
        MobclickAgent.onPause(this);
    }
}
