/*
 * Shows text in a PageView through the shared PageFactory. The text is either a local file, read
 * whole and decoded, or chapter text taken straight from the intent. Either way it goes to
 * changeTheBookChapter, which restarts at the first page. The view is attached in initData and
 * detached in onDestroy because the factory outlives the activity. In online mode the catalogue
 * button opens MarksActivity, and onResume shows the book and chapter names kept in MyApplication.
 */
package com.cyvato.novelreader.Utils.Reader;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cyvato.novelreader.MyApplication;
import com.cyvato.novelreader.R;
import com.cyvato.novelreader.Utils.Reader.base.BaseActivity;
import com.cyvato.novelreader.Utils.Reader.db.BookList;
import com.cyvato.novelreader.Utils.Reader.util.PageFactory;
import com.cyvato.novelreader.Utils.Reader.view.PageView;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

/**
 * 阅读界面：本地txt书，或网络书的一章（可进入目录MarksActivity换章）
 */
public class ReadActivity extends BaseActivity {
    /**
     * Intent extra keys; openBook and openBookByString write them and initData reads them.
     */
    private static final String EXTRA_PATH = "bookpath";
    private static final String EXTRA_NAME = "bookname";
    private static final String EXTRA_CONTENT = "content";
    private static final String EXTRA_ONLINE = "online";

    private MyApplication myApplication;
    private PageFactory pageFactory;
    private PageView pageView;
    private TextView title;
    private TextView catalogue;
    private boolean online;

    //打开本地书
    public static void openBook(BookList book, Activity context) {
        Intent intent = new Intent(context, ReadActivity.class);
        // Only the path and name are passed; the new activity reads the file itself.
        intent.putExtra(EXTRA_PATH, book.getBookpath());
        intent.putExtra(EXTRA_NAME, book.getBookname());
        context.startActivity(intent);
    }

    //显示一章的内容，online为true时可进入目录
    public static void openBookByString(String content, Activity context, Boolean online) {
        Intent intent = new Intent(context, ReadActivity.class);
        // The whole chapter text travels inside the intent.
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_ONLINE, online);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.reader_activity_read;
    }

    @Override
    protected void initData() {
        myApplication = MyApplication.Companion.getInstance();
        pageFactory = PageFactory.getInstance(this);
        pageView = findViewById(R.id.reader_page);
        title = findViewById(R.id.reader_title);
        catalogue = findViewById(R.id.reader_catalogue);
        // The view is set before changeTheBookChapter so that its refresh invalidates this view.
        pageFactory.setView(pageView);
        online = getIntent().getBooleanExtra(EXTRA_ONLINE, false);
        catalogue.setVisibility(online ? View.VISIBLE : View.GONE);
        String path = getIntent().getStringExtra(EXTRA_PATH);
        // A path means a local book. Without one the content extra is shown, and a missing extra
        // becomes empty text in changeTheBookChapter.
        if (path != null) {
            title.setText(getIntent().getStringExtra(EXTRA_NAME));
            pageFactory.changeTheBookChapter(readText(new File(path)));
        } else {
            pageFactory.changeTheBookChapter(getIntent().getStringExtra(EXTRA_CONTENT));
        }
    }

    @Override
    protected void initListener() {
        catalogue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ReadActivity.this, MarksActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        //从目录返回后显示新的章节名
        if (online) {
            // This also runs on first start, after initData, so in online mode the title always
            // comes from MyApplication rather than from the intent.
            title.setText(myApplication.getReadbookname() + "  " + myApplication.getReadbookchapter());
        }
    }

    @Override
    protected void onDestroy() {
        // detachView clears the factory's view only while it is still this one, so a newer reader
        // screen keeps its own view.
        pageFactory.detachView(pageView);
        super.onDestroy();
    }

    //读取txt全文，不是UTF-8时按GBK解码
    private static String readText(File file) {
        // The array is sized from the file length and filled completely by readFully.
        byte[] bytes = new byte[(int) file.length()];
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                in.readFully(bytes);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A file that can't be read shows as an empty book.
            return "";
        }
        String text;
        try {
            // The strict decoder throws on invalid UTF-8 instead of inserting replacement
            // characters; that exception is what lets GBK be tried next.
            text = Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            text = new String(bytes, Charset.forName("GBK"));
        }
        // A leading byte-order mark is dropped so it isn't drawn on the first page.
        return text.startsWith("\uFEFF") ? text.substring(1) : text;
    }
}
