/*
 * Lists the chapters of the book being read, scrolled to the current one, and loads a chapter when
 * a row is tapped. A tap sends a content request, and the code in the decrypted JSON reply decides
 * the outcome. Full text is saved as reading progress and handed to the shared PageFactory.
 * Preview text is shown with a login prompt, and a locked chapter opens a purchase dialog whose
 * successful purchase repeats the content request for the same position. Both requests pass their
 * reply from onSuccess to onFinish through the json field, and the activity closes after each
 * content reply except a locked chapter.
 */
package com.cyvato.novelreader.Utils.Reader;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.cyvato.novelreader.Adapter.ChapterAdapter;
import com.cyvato.novelreader.MyApplication;
import com.cyvato.novelreader.NetworkDetector;
import com.cyvato.novelreader.R;
import com.cyvato.novelreader.Retrofit.ApiCallback;
import com.cyvato.novelreader.Retrofit.ApiClient;
import com.cyvato.novelreader.Utils.Bean;
import com.cyvato.novelreader.Utils.JsonUtils;
import com.cyvato.novelreader.Utils.Reader.base.BaseActivity;
import com.cyvato.novelreader.Utils.Reader.db.BookCatalogue;
import com.cyvato.novelreader.Utils.Reader.util.PageFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

public class MarksActivity extends BaseActivity {
    private Toolbar toolbar;
    private AppBarLayout appbar;
    private MyApplication myApplication;
    private PageFactory pageFactory;
    private ArrayList<BookCatalogue> catalogueList= new ArrayList<>();
    private SharedPreferences.Editor editor;
    /**
     * Carries the reply text from onSuccess to onFinish of the latest request; the content
     * callback and the purchase callback both write it.
     */
    private String json = "";
    private Config config;
    private DisplayMetrics dm;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_marks;
    }

    @Override
    protected void initData() {
        myApplication = MyApplication.Companion.getInstance();
        pageFactory = PageFactory.getInstance(this);
        config = Config.getInstance();
        dm = getResources().getDisplayMetrics();
        // Progress is stored per book under keys built from the book name. The name itself holds
        // the chapter id, the name plus "chapter" holds the title, and the name plus "number"
        // holds the list position.
        SharedPreferences bookInfo = getSharedPreferences("BookInfo", MODE_PRIVATE);
        editor = bookInfo.edit();
        toolbar = findViewById(R.id.marks_toolbar);
        appbar = findViewById(R.id.marks_appbar);
        toolbar.setTitle(myApplication.getReadbookname());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView=findViewById(R.id.listviw_bookchapter);
        ChapterAdapter adapter=new ChapterAdapter(this,myApplication.getChapterbybooid());
        listView.setAdapter(adapter);
        // Scrolls the current chapter into view; positions here are indexes into the same chapter
        // list that getContent reads.
        listView.setSelection(myApplication.getCurrReaderChapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getContent(position);
            }
        });


    }
    private void getContent(final int position) {
        // The id and title are read once at tap time and captured for the callbacks, while
        // onFinish reads the list again by position.
        final String chapterid=String.valueOf(myApplication.getChapterbybooid().get(position).getChapterId());
        final String chaptername =myApplication.getChapterbybooid().get(position).getChapterName();
        final String bookname=myApplication.getReadbookname();
        // Only a logged-in user sets the withcookie flag here; nothing in this method clears it.
        if(myApplication.getIsloged())
        {
            myApplication.setWithcookie(true);
        }
        Map<String, String> map=new HashMap<>();
        map.put("imei",myApplication.getImei());
        // The content request names this parameter chapter_id, while the purchase request sends
        // chapterid.
        map.put("chapter_id",chapterid);

        try {
            addSubscription(ApiClient.INSTANCE.retrofit().getVulaeByRetrofit(RetrofitUrl(map,myApplication.getContentUrl())), new ApiCallback() {
                @Override
                public void onSuccess(@NotNull ResponseBody model) {
                    try {
                        // The body is decrypted before parsing. If reading or decrypting throws,
                        // json is reset so that onFinish does not parse text left by an earlier
                        // request.
                        json=DesdecryptDES(model.string());
                    } catch (Exception e) {
                        e.printStackTrace();
                        json = "";
                    }
                }

                @Override
                public void onFailure(@NotNull String msg) {

                    // Chooses the toast by checking connectivity: with no network it asks the user
                    // to check the connection, and otherwise it reports a server communication
                    // error.
                    NetworkDetector detector = new NetworkDetector();
                    boolean available = detector.detector(MarksActivity.this);
                    if(!available)
                    {
                        Toast.makeText(MarksActivity.this,"请检查网络...",Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(MarksActivity.this,"与服务器通讯异常",Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFinish() {
                    JsonUtils util = new JsonUtils();
                    String code = util.getCode(json);
                    // Code 0 means the full chapter. The current chapter is updated, progress is
                    // written, and the text replaces the reader's chapter before the activity
                    // closes.
                    if(code.equals("0")) {
                        myApplication.setCurrReaderChapter(position);
                        myApplication.setReadbookchapter(myApplication.getChapterbybooid().get(position).getChapterName());
                        String content = util.getContent(json);
                        /*保存当前章节记录*/
                        editor.putString(bookname, chapterid);
                        editor.putString(bookname + "chapter", chaptername);
                        // For a tap on the fourth row, position 3 is stored under the book name
                        // plus "number".
                        editor.putInt(bookname + "number", position);
                        // commit writes synchronously, so progress is stored before the content is
                        // handed over and the activity finishes.
                        editor.commit();
                        myApplication.setReadbookchapter(chaptername);
                        pageFactory.changeTheBookChapter(content);
                    }else if(code.equals("-10"))
                    {
                        // Code -10 shows the returned text and updates the current chapter, but
                        // saves no progress before asking the user to log in.
                        myApplication.setCurrReaderChapter(position);
                        myApplication.setReadbookchapter(myApplication.getChapterbybooid().get(position).getChapterName());
                        String content = util.getContent(json);
                        pageFactory.changeTheBookChapter(content);
                        Toast.makeText(MarksActivity.this,"请登录，查看完整章节",Toast.LENGTH_SHORT).show();
                    }else if(code.equals("-11"))
                    {

                        // Code -11 marks an unbought chapter; the reply carries the price and
                        // title shown in the purchase dialog.
                        Bean.payBean bean= util.getPayBean(json);
                        initDialog(chapterid,position,bean);
                        // Returns before finish so the activity stays open under the dialog.
                        return;
                    }else {
                        // Any other code shows a failure toast and then closes, like the paths
                        // above.
                        Toast.makeText(MarksActivity.this,"获取数据失败",Toast.LENGTH_SHORT).show();

                    }
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void initDialog(final String mychapter, final int position, Bean.payBean bean) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("章节未购买");
        // The prompt shows the sale price in reading coins and the chapter title, both taken from
        // the pay bean.
        dialog.setMessage("是否花费"+ bean.getSaleprice() + "阅读币购买《" + bean.getChtapter() + "》");
        dialog.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The purchase reuses the chapter id and list position captured from the original
                // tap.
                bugChapter(mychapter, position);


            }
        });
        dialog.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Sends the purchase request for one chapter and, when it succeeds, reloads that chapter
     * through getContent.
     */
    private void bugChapter(final String mychapter, final int p) {
        if(myApplication.getIsloged())
        {
            myApplication.setWithcookie(true);
        }
        Map<String, String> map=new HashMap<>();
        map.put("imei",myApplication.getImei());
        map.put("chapterid",String.valueOf(mychapter));
        try {
            addSubscription(ApiClient.INSTANCE.retrofit().getVulaeByRetrofit(RetrofitUrl(map,myApplication.getBugChapterUrl())), new ApiCallback() {
                @Override
                public void onSuccess(@NotNull ResponseBody model) {
                    try {
                        // Stores the raw body here and decrypts it in onFinish; on an IOException
                        // json keeps whatever the previous request left.
                        json=model.string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(@NotNull String msg) {

                    NetworkDetector detector = new NetworkDetector();
                    boolean available = detector.detector(MarksActivity.this);
                    if(!available)
                    {
                        Toast.makeText(MarksActivity.this,"请检查网络...",Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(MarksActivity.this,"与服务器通讯异常",Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFinish() {
                    try {
                        // A decrypt or parse exception is only logged, so the user sees no toast
                        // in that case.
                        String json1=DesdecryptDES(json);
                        String payCode = new JsonUtils().getCode(json1);
                        if(payCode.equals("0"))
                        {
                            Toast.makeText(MarksActivity.this,"购买成功",Toast.LENGTH_SHORT).show();
                            // Requests the bought chapter again, so its content goes through the
                            // same code handling as a tap.
                            getContent(p);
                        }else if(payCode.equals("-12"))
                        {
                            // Code -12 reports a balance that is too low, and the activity stays
                            // open with the chapter list.
                            Toast.makeText(MarksActivity.this,"账户余额不足，请充值",Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(MarksActivity.this,"购买失败",Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void initListener() {

    }
    @Override
    protected void onResume() {
        super.onResume();
        /*友盟的页面名字需与onPause中一致*/
        MobclickAgent.onPageStart("Marsk");
        MobclickAgent.onResume(this);
    }

    /**
     * Ends the analytics page session opened in onResume before reporting the pause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        /*同onResume名字一致*/
        MobclickAgent.onPageEnd("Marsk");
        MobclickAgent.onPause(this);
    }
}
