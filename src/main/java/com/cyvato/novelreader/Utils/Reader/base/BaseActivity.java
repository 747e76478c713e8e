/*
 * Abstract base for activities. onCreate sets the layout from getLayoutRes, runs the subclass
 * hooks initData and initListener, and then builds a Retrofit client for the application's base
 * URL with Gson conversion and RxJava call adaptation. Observables passed to addSubscription run
 * on an IO thread, deliver on the main thread, and are held in one CompositeSubscription that
 * onDestroy unsubscribes. RetrofitUrl turns a parameter map into JSON, URL-encodes it,
 * DES-encrypts it, URL-encodes it again and appends it to a URL. DesdecryptDES applies only the
 * DES decryption, using the same key source.
 */
package com.cyvato.novelreader.Utils.Reader.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.cyvato.novelreader.MyApplication;
import com.cyvato.novelreader.Retrofit.ApiStores;
import com.cyvato.novelreader.Utils.DES;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Activity基类,定义系列抽象方法,统一初始化Activity的步骤
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Called from onCreate after setContentView, so views from the layout exist, but before
     * request and gson are assigned.
     */
    protected abstract void initData();

    protected abstract void initListener();

    /**
     * Layout resource id that onCreate passes to setContentView before any hook runs.
     */
    public abstract int getLayoutRes();


    private MyApplication myApplication;
    private ApiStores request;//Retrofit获取网络数据接口
    private Gson gson;
    /**
     * Created with the instance, so addSubscription works at any point, and every subscription
     * added here is cancelled together in onDestroy.
     */
    private CompositeSubscription compositeSubscription = new CompositeSubscription();

    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutRes());
        initData();
        initListener();

        myApplication = MyApplication.Companion.getInstance();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(myApplication.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        request = retrofit.create(ApiStores.class);
        gson = new Gson();

    }



    @Override
    protected void onDestroy() {
        // Once a CompositeSubscription is unsubscribed, any later add is unsubscribed at once, so
        // this happens only at teardown.
        if (compositeSubscription.hasSubscriptions()) {
            compositeSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    //显示进度框
    public  void showProgress(boolean isCancelable, String message) {
        // The dialog is built once and reused. Style and outside-touch behaviour are set once,
        // while cancelability and message are reapplied on each call, so a second call while
        // showing just updates the text.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.setCancelable(isCancelable);
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    // 隐藏进度框
    public void hideProgress() {
        // Does nothing if showProgress was never called or the dialog is already hidden.
        if (mProgressDialog!=null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    //外部调用，开始网络请求并订阅
    public  void addSubscription(Observable<ResponseBody> observable, Subscriber<ResponseBody> subscriber) {
        // The Subscription returned by subscribe is kept in the composite so onDestroy can cancel
        // a request still in flight. onBackpressureDrop discards items the subscriber cannot keep
        // up with.
        compositeSubscription.add(observable.subscribeOn(Schedulers.io())
                //背压策略，处理不过来的数据直接丢弃
                .onBackpressureDrop()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber));
    }
    /**
     * Retrofit请求，对封装的post进行加密处理
     *
     * @param object    待处理数据
     *
     * @param urlstring    URL
     *
     */
    public  String RetrofitUrl(Map<String, String> object, String urlstring) throws Exception {
        // The result is urlstring followed directly by the encoded cipher text, with no separator
        // added, so urlstring has to end where that value belongs.
        String maptjson = map2json(object);
        String  desenctory = Desenctory(maptjson);
        return urlstring + desenctory;
    }
    /**
     * 将json进行utf-8编码后DES加密,再对结果进行utf-8编码
     *
     * @param json 需要加密的内容
     *
     */
    private String Desenctory(String json) throws Exception {
        // The first encoding makes the JSON ASCII-only; for example, {"a":"1"} becomes
        // %7B%22a%22%3A%221%22%7D before encryption.
        String encode = URLEncoder.encode(json,"UTF-8");
        String password = DES.mypassword();
        // Spaces are stripped from the cipher text. The second encoding then escapes characters
        // such as + or = that have meaning inside a URL.
        String result =DES.encryptDES(encode, password).replace(" ","");
        return URLEncoder.encode(result,"UTF-8");
    }

    private String map2json(Map<String, String> map){
        // A new Gson is used per call, and the key order in the JSON follows the map's iteration
        // order.
        return new Gson().toJson(map);
    }

    /**
     * DES数据解密
     *
     * @param desenctory 需要解密的内容
     */
    public String DesdecryptDES(String desenctory) throws Exception {
        // The input goes straight to DES decryption, so it must be cipher text without the outer
        // URL encoding that RetrofitUrl adds.
        String password = DES.mypassword();
        return DES.decryptDES(desenctory, password);
    }

    /**
     * 请求本地权限
     */
    protected boolean checkPermission(Activity thisActivity, String requestPermissionString,int code,String rationale){
        // Returns true only when the permission is already granted. When a request is issued, the
        // answer arrives later through the activity's permission result callback with the given
        // code, so false means "not yet".
        boolean havePermission = false;

        // Here, thisActivity is the current activity
        if (ContextCompat.checkSelfPermission(thisActivity,
                requestPermissionString)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(thisActivity,
                    requestPermissionString)) {
                // Show an explanation to the user, then request the permission again.
                Toast.makeText(this,rationale,Toast.LENGTH_SHORT).show();
                ActivityCompat.requestPermissions(thisActivity,
                        new String[]{requestPermissionString},code);
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(thisActivity,
                        new String[]{requestPermissionString},code);
            }
        } else {
            havePermission = true;
        }
        return havePermission;
    }
}
