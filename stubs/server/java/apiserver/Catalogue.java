// Stand-in for the app's API server (the novel backend): its seed catalogue of books, sorts and chapters.
package apiserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class Catalogue {

    /** Sorts (classes); the first three are the man channel, the rest the woman channel. */
    static final String[] SORTS = {"玄幻", "武侠", "历史", "言情", "都市", "校园"};
    static final int CHAPTERS = 12, FIRST_VIP = 9, PAGE = 10;
    private static final String[] HEADS = {"苍穹", "星河", "长风", "烈火", "寒江", "青云", "紫霄", "明月", "落雪", "天涯", "流光", "山海"};
    private static final String[] TAILS = {"神帝", "剑客", "王朝", "情缘", "人生", "青春"};
    private static final String[] SURNAMES = {"林", "苏", "叶", "沈", "顾", "陆", "江", "萧"};
    private static final String[] GIVEN = {"墨白", "清秋", "远山"};
    private static final String[] TAGS = {"热血", "升级", "穿越", "重生", "爽文", "甜宠", "悬疑", "励志", "争霸"};
    private static final String[] TITLES = {"初入江湖", "风起云涌", "故人来信", "夜半钟声", "长街对决", "山雨欲来",
            "旧事重提", "月下密谈", "破局之机", "血色黄昏", "孤城死守", "尘埃落定"};
    private static final String[] LINES = {
            "%s站在城楼上，望着远处连绵的群山，心中思绪万千。",
            "风从北方吹来，带着一丝凉意，卷起地上的落叶。",
            "%s低声说道：“这件事，恐怕没有那么简单。”",
            "街上的行人来来往往，谁也没有注意到角落里那个沉默的身影。",
            "他想起了很多年前的那个夜晚，灯火通明，笑声不断。",
            "%s握紧了手中的信，指节微微发白。",
            "远处传来一阵急促的马蹄声，打破了黄昏的宁静。",
            "屋里只点着一盏油灯，昏黄的光照在墙上，映出两个长长的影子。",
            "“你终于来了。”那人缓缓转过身来，脸上看不出喜怒。",
            "%s没有回答，只是静静地看着窗外的雨。",
            "雨越下越大，檐下的水珠连成了一道细细的帘子。",
            "这一路走来，%s见过太多的离合悲欢，早已学会了不动声色。",
            "天色渐渐亮了，东方泛起一片鱼肚白。",
            "众人面面相觑，一时间谁也没有开口。",
            "%s笑了笑，把茶杯轻轻放回桌上。",
            "山道蜿蜒曲折，两旁的松树在风中沙沙作响。"};

    static final class Book {
        int id, hits;
        String name, author, sort, intro, keywords;
        boolean man, full, vip;
    }

    static final class Chapter {
        int id, no, price;
        Book book;
        String name;
    }

    final List<Book> books = new ArrayList<>();
    final Map<Integer, Book> bookById = new LinkedHashMap<>();
    final Map<Integer, Chapter> chapterById = new LinkedHashMap<>();

    Catalogue() {
        for (int i = 0; i < HEADS.length * SORTS.length; i++) {
            Book b = new Book();
            int s = i / HEADS.length, a = i % (SURNAMES.length * GIVEN.length);
            b.id = 101 + i;
            b.sort = SORTS[s];
            b.man = s < 3;
            b.name = HEADS[i % HEADS.length] + TAILS[s];
            b.author = SURNAMES[a % SURNAMES.length] + GIVEN[a / SURNAMES.length];
            b.vip = i % 3 == 2;
            b.full = i % 2 == 0;
            b.hits = (i * 7919 + 13) % 9000 + 1000;
            b.keywords = b.sort + " " + TAGS[i % TAGS.length] + " " + TAGS[(i + 4) % TAGS.length];
            b.intro = "《" + b.name + "》是" + b.author + "创作的" + b.sort + "小说。" + HEADS[i % HEADS.length]
                    + "之下，一段传奇就此展开，" + (b.full ? "全书已完结。" : "正在连载中。");
            books.add(b);
            bookById.put(b.id, b);
            for (int n = 1; n <= CHAPTERS; n++) {
                Chapter c = new Chapter();
                c.id = b.id * 100 + n;
                c.no = n;
                c.book = b;
                c.name = "第" + n + "章 " + TITLES[n - 1];
                c.price = b.vip && n >= FIRST_VIP ? 5 * (n - 7) : 0;
                chapterById.put(c.id, c);
            }
        }
    }

    /** tab_id: 0 rank (by hits), 1 free (no VIP chapter), 2 one sort, 3 man, 4 woman. */
    List<Book> tab(String tabId, String sortName) {
        List<Book> out = new ArrayList<>();
        for (Book b : books) {
            if ("0".equals(tabId) || "1".equals(tabId) && !b.vip || "2".equals(tabId) && b.sort.equals(sortName)
                    || "3".equals(tabId) && b.man || "4".equals(tabId) && !b.man) out.add(b);
        }
        if ("0".equals(tabId)) Collections.sort(out, (x, y) -> y.hits != x.hits ? y.hits - x.hits : x.id - y.id);
        return out;
    }

    List<Book> search(String word) {
        List<Book> out = new ArrayList<>();
        for (Book b : books) if (!word.isEmpty() && (b.name.contains(word) || b.author.contains(word))) out.add(b);
        return out;
    }

    List<Chapter> chapters(Book b) {
        List<Chapter> out = new ArrayList<>();
        for (int n = 1; n <= CHAPTERS; n++) out.add(chapterById.get(b.id * 100 + n));
        return out;
    }

    /** The chapter's text: about 1800 characters in paragraphs, the same every time. */
    String text(Chapter c) {
        Random r = new Random(c.id);
        String hero = c.book.author.substring(0, 1) + HEADS[c.book.id % HEADS.length].substring(0, 1);
        StringBuilder sb = new StringBuilder(c.name).append("\n");
        while (sb.length() < 1800) {
            sb.append("\u3000\u3000");
            for (int k = 0; k < 3 + r.nextInt(3); k++) sb.append(String.format(LINES[r.nextInt(LINES.length)], hero));
            sb.append("\n");
        }
        return sb.toString();
    }

    String preview(Chapter c) {
        return text(c).substring(0, 120) + "……";
    }
}
