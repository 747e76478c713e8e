/*
 * Holds one chapter's text and pages it on demand. layoutPage fills a page from a start offset,
 * pageStarts records the start of each page reached so far, and current indexes the page shown.
 * nextPage lays out the current page to find the next start and adds it the first time that page
 * is reached; prePage only steps back. A single instance is shared by every reader: setView and
 * refresh tie it to the PageView, and setSize supplies the page size, which starts at 0.
 */
package com.cyvato.novelreader.Utils.Reader.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.cyvato.novelreader.Utils.Reader.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * 把当前章节（或本地书）的文字按View的大小分页，并画出当前页
 */
public class PageFactory {
    private static PageFactory pageFactory;

    private final Config config;
    private final Paint paint;
    /**
     * changeTheBookChapter normalizes newlines to \n and never stores null here.
     */
    private String content = "";
    //已翻过的每一页在content中的起始位置
    private final ArrayList<Integer> pageStarts = new ArrayList<>();
    private int current;
    private int width;
    private int height;
    private View view;

    private PageFactory(Context context) {
        config = Config.createConfig(context);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(config.getFontSize());
        paint.setColor(config.getTextColor());
        paint.setTypeface(config.getTypeface());
        // Page 0 always starts at offset 0, so pageStarts is never empty and get(current) is
        // valid.
        pageStarts.add(0);
    }

    public static synchronized PageFactory createPageFactory(Context context) {
        if (pageFactory == null) {
            pageFactory = new PageFactory(context.getApplicationContext());
        }
        return pageFactory;
    }

    public static PageFactory getInstance(Context context) {
        return createPageFactory(context);
    }

    //显示新的章节内容，从第一页开始
    public void changeTheBookChapter(String content) {
        // CRLF is replaced first and lone CR second, so \r\n becomes one newline, not two.
        this.content = content == null ? "" : content.replace("\r\n", "\n").replace('\r', '\n');
        pageStarts.clear();
        pageStarts.add(0);
        current = 0;
        refresh();
    }

    public void setView(View view) {
        this.view = view;
    }

    public void detachView(View view) {
        if (this.view == view) {
            this.view = null;
        }
    }

    //View大小改变后重新分页，停在含原页首文字的那一页
    public void setSize(int width, int height) {
        // Offset of the page shown before resizing, for example 500.
        int start = pageStarts.get(current);
        this.width = width;
        this.height = height;
        pageStarts.clear();
        pageStarts.add(0);
        current = 0;
        int end = layoutPage(0, null);
        // Re-pages from 0 until the next page would start past that offset. With new starts at 0,
        // 300 and 600, it stops on the page at 300, which holds offset 500.
        while (end <= start && end < content.length()) {
            pageStarts.add(end);
            current++;
            end = layoutPage(end, null);
        }
        refresh();
    }

    public boolean nextPage() {
        int end = layoutPage(pageStarts.get(current), null);
        // On the last page the next start is the end of the text, so there is no further page.
        if (end >= content.length()) {
            return false;
        }
        // Only the first visit to a page appends its start; after prePage the start is already
        // stored.
        if (current + 1 == pageStarts.size()) {
            pageStarts.add(end);
        }
        current++;
        refresh();
        return true;
    }

    public boolean prePage() {
        if (current == 0) {
            return false;
        }
        current--;
        refresh();
        return true;
    }

    public List<String> getCurrentLines() {
        List<String> lines = new ArrayList<>();
        layoutPage(pageStarts.get(current), lines);
        return lines;
    }

    public void draw(Canvas canvas) {
        canvas.drawColor(config.getBgColor());
        // The first baseline sits one font size below the top margin, and each line moves down by
        // font size plus line spacing.
        float y = config.getMargin() + config.getFontSize();
        for (String line : getCurrentLines()) {
            canvas.drawText(line, config.getMargin(), y, paint);
            y += config.getFontSize() + config.getLineSpace();
        }
    }

    /**
     * 从start开始排满一页，行放入lines（可为null），返回下一页的起始位置
     */
    private int layoutPage(int start, List<String> lines) {
        float margin = config.getMargin();
        // Lines per page come from the height minus top and bottom margins; for example, (800 − 2
        // × 20) / (30 + 10) = 19. The minimum of 1 lets a tiny view still advance.
        int maxLines = Math.max(1, (int) ((height - 2 * margin) / (config.getFontSize() + config.getLineSpace())));
        float maxWidth = Math.max(1, width - 2 * margin);
        int length = content.length();
        int pos = start;
        for (int n = 0; n < maxLines && pos < length; n++) {
            int end = content.indexOf('\n', pos);
            if (end < 0) {
                end = length;
            }
            // breakText counts how many characters of this paragraph fit in maxWidth. An empty
            // paragraph gives an empty line; otherwise at least one character is taken, so paging
            // always moves forward.
            int count = end == pos ? 0
                    : Math.max(1, Math.min(end - pos, paint.breakText(content, pos, end, true, maxWidth, null)));
            if (lines != null) {
                lines.add(content.substring(pos, pos + count));
            }
            pos += count;
            //段落结束，跳过换行符
            if (pos == end && pos < length) {
                pos++;
            }
        }
        return pos;
    }

    private void refresh() {
        if (view != null) {
            view.invalidate();
        }
    }
}
