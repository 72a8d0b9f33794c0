package com.dalbenor.android.mymews;

import static com.dalbenor.android.mymews.MainActivityTest.keyword;
import static com.dalbenor.android.mymews.MainActivityTest.list;
import static com.dalbenor.android.mymews.MainActivityTest.row;
import static com.dalbenor.android.mymews.MainActivityTest.text;

import android.view.View;
import android.widget.ListView;

import newsapi.NewsSearchServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

/**
 * The README's start command: MainActivity over the news-search stand-in and its sample articles,
 * printing what each page shows. Not named like a test, so the suite leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowNews {
    @Test
    public void show() throws Exception {
        NewsSearchServer server = new NewsSearchServer(Paths.get("stubs/news/articles.txt"), 0);
        System.setProperty("naver.api", server.baseUrl());
        MainActivity main = MainActivityTest.start().get();
        for (int page = 0; page < main.cntpage; page++) {
            ListView news = list(main, page);
            System.out.println("[" + (page + 1) + "] " + keyword(news));
            for (int i = 0; i < news.getCount(); i++) {
                View row = row(news, i);
                if (text(row, R.id.ListTitle).length() > 0) {
                    System.out.println("    " + text(row, R.id.ListDate).getText() + text(row, R.id.ListTitle).getText());
                }
            }
        }
        server.stop();
    }
}
