/*
 * Browses external storage from its root. files and names are parallel lists filled by showDir and
 * shown by the ArrayAdapter, so row i of the list is files.get(i). Tapping a folder or ".." enters
 * it; tapping a txt file saves a BookList row with its name and absolute path and closes the
 * screen. Back goes up one level until the root is reached.
 */
package com.cyvato.novelreader.Utils.Reader.filechooser;

import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvato.novelreader.R;
import com.cyvato.novelreader.Utils.Reader.base.BaseActivity;
import com.cyvato.novelreader.Utils.Reader.db.BookList;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 浏览存储卡的文件夹和txt文件，选中txt后加入书架数据库
 */
public class FileChooserActivity extends BaseActivity {
    private File root;
    private File currentDir;
    /**
     * Same order and length as names; showDir refills both together.
     */
    private final ArrayList<File> files = new ArrayList<>();
    private final ArrayList<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private TextView pathView;

    @Override
    public int getLayoutRes() {
        return R.layout.reader_activity_file_chooser;
    }

    @Override
    protected void initData() {
        root = Environment.getExternalStorageDirectory();
        pathView = findViewById(R.id.reader_file_path);
        listView = findViewById(R.id.reader_file_list);
        // The adapter wraps names directly, so calling notifyDataSetChanged after refilling that
        // list is enough.
        adapter = new ArrayAdapter<>(this, R.layout.reader_file_item, names);
        listView.setAdapter(adapter);
        showDir(root);
    }

    @Override
    protected void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files.get(position);
                if (file.isDirectory()) {
                    showDir(file);
                    return;
                }
                String name = file.getName();
                BookList book = new BookList();
                // Drops the last four characters, which are the extension, since only names ending
                // in .txt in any letter case are listed.
                book.setBookname(name.substring(0, name.length() - ".txt".length()));
                book.setBookpath(file.getAbsolutePath());
                // Each pick saves a new row, so a file picked twice appears twice on the shelf.
                book.save();
                finish();
            }
        });
    }

    //列出dir中的文件夹和txt文件，不在根目录时第一行返回上一级
    private void showDir(File dir) {
        currentDir = dir;
        files.clear();
        names.clear();
        // The root gets no ".." row, so browsing can't go above it.
        if (!dir.equals(root)) {
            files.add(dir.getParentFile());
            names.add("..");
        }
        // listFiles returns null for a folder that can't be read, which then shows only "..".
        File[] list = dir.listFiles();
        if (list != null) {
            // Sorted by path; folders are listed first, then txt files, and each group keeps that
            // order.
            Arrays.sort(list);
            for (File file : list) {
                if (file.isDirectory()) {
                    files.add(file);
                    names.add(file.getName() + "/");
                }
            }
            for (File file : list) {
                if (file.isFile() && file.getName().toLowerCase().endsWith(".txt")) {
                    files.add(file);
                    names.add(file.getName());
                }
            }
        }
        pathView.setText(dir.getAbsolutePath());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // At the root, back leaves the screen.
        if (currentDir.equals(root)) {
            super.onBackPressed();
        } else {
            showDir(currentDir.getParentFile());
        }
    }
}
