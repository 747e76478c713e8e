package com.cyvato.novelreader.Utils;

import java.io.Serializable;

/**
 * One book as the server lists it (store lists, search results, book info, the shelf). Passed to
 * BookInfoActivity as an intent extra, hence Serializable.
 */
public class FreeBookBean implements Serializable {
    private String picUrl;
    private String keywords;
    private String bookSort;
    private int bookId;
    private String obookname;
    private String intro;
    private String author;
    private boolean fullflag;

    public FreeBookBean(String picUrl, String keywords, String bookSort, int bookId, String obookname,
                        String intro, String author, boolean fullflag) {
        this.picUrl = picUrl;
        this.keywords = keywords;
        this.bookSort = bookSort;
        this.bookId = bookId;
        this.obookname = obookname;
        this.intro = intro;
        this.author = author;
        this.fullflag = fullflag;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getBookSort() {
        return bookSort;
    }

    public int getBookId() {
        return bookId;
    }

    public String getObookname() {
        return obookname;
    }

    public String getIntro() {
        return intro;
    }

    public String getAuthor() {
        return author;
    }

    public boolean isFullflag() {
        return fullflag;
    }
}
