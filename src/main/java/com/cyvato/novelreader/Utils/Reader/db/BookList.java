/*
 * A LitePal-mapped row for one shelf book, with plain getters and setters; save and deleteAll come
 * from DataSupport. The fields that are set tell the kind of book: ShelfAdapter treats a non-null
 * bookpath as a local file and otherwise matches bookid against the shelf.
 */
package com.cyvato.novelreader.Utils.Reader.db;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

import org.litepal.crud.DataSupport;

/**
 * 书架上的一本书：本地书有bookpath，书架（网络）书有imgUrl和bookid
 */
public class BookList extends DataSupport {
    private int id;
    private String imgUrl;
    private String bookname;
    private String bookid;
    private String bookpath;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getBookname() {
        return bookname;
    }

    public void setBookname(String bookname) {
        this.bookname = bookname;
    }

    public String getBookid() {
        return bookid;
    }

    public void setBookid(String bookid) {
        this.bookid = bookid;
    }

    public String getBookpath() {
        return bookpath;
    }

    public void setBookpath(String bookpath) {
        this.bookpath = bookpath;
    }

    //加载封面图片
    public static void loadIMage(ImageView imageView, String url) {
        // Glide ties the load to the view's context, so the load ends with that screen.
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }
}
