/*
 * Shows news search results for up to nine saved keywords as swipeable pages, each a list of up to
 * thirty articles. GetData reads the keywords from shared preferences, clears the per-page arrays
 * and starts one UpdateData thread per page. Each thread queries the search endpoint, filters and
 * cleans the items into its own page row of sorTitle, sorDate, sorLink and sorDesc, then posts one
 * message to handler. Once handler has counted cntpage messages it installs BkPagerAdapter, whose
 * pages each bind a list through SetList. Tapping a row spends a stored "curpoint" counter, which
 * onResume refills after showing an interstitial.
 */
package com.dalbenor.android.mymews;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Its fields are shared by the UI thread and the page-loader threads; loaders write only the sor
 * arrays, each under its own page index.
 */
public class MainActivity extends Activity implements View.OnClickListener {
    /**
     * Also names the shared preferences file opened in onCreate.
     */
    private static final String TAG = "myNews";
    /**
     * Gates the verbose logging of requests, responses and taps.
     */
    private static final boolean D = true;
    /**
     * Stays null until handler has seen every page report in.
     */
    private ViewPager mPager;
    Context pContext;
    /**
     * One search keyword per page, filled from preferences key1 to key9; an empty string leaves
     * that page blank without a request.
     */
    String[] arrKeyword = {"", "", "", "", "", "", "", "", ""};
    String[] arrClient = {"YOUR_CLIENT_ID_1", "YOUR_CLIENT_ID_2", "YOUR_CLIENT_ID_3", "YOUR_CLIENT_ID_4"};
    String[] arrSecret = {"YOUR_CLIENT_SECRET_1", "YOUR_CLIENT_SECRET_2", "YOUR_CLIENT_SECRET_3", "YOUR_CLIENT_SECRET_4"};
    String apiClient="";
    String apiSecret="";
    SharedPreferences pref;
    /**
     * Only its size, which SetList always sets to cntList, drives the row count; getView reads its
     * text from the sor arrays instead.
     */
    ArrayList<String> arrTitle = new ArrayList<>();
    IconicAdapter mAdapter;
    ListView ListNews = null;
    /**
     * Must match the length of arrKeyword and the nine preference keys.
     */
    int cntpage = 9;
    int cntList = 30;
    int curPage = 0;
    /**
     * Number of pages that have reported since the last GetData; handler compares it with cntpage.
     */
    int cntRead = 0;
    ProgressDialog myProgressDialog = null;
    /**
     * All four text arrays are indexed [page][row]; rows past the last kept item stay null and
     * draw as blank rows.
     */
    String[][] sorTitle = new String[cntpage][cntList];
    String[][] sorDate = new String[cntpage][cntList];
    String[][] sorLink = new String[cntpage][cntList];
    String[][] sorDesc = new String[cntpage][cntList];
    /**
     * 0 means unread and 1 means read; getView picks the title colour from it.
     */
    int[][] sorRead = new int[cntpage][cntList];
    /**
     * Substrings matched against each result link; any item whose link contains one is dropped.
     */
    String[] arrAD = {"thelpm.com","ebn.co.kr","pennmike.com","kyeongin.com","newspim.com","gukjenews.com","pinpointnews.co.kr","g-enews.com",
            "sisa-news.com","econovill.com","dkilbo.com","etoday.co.kr","mediaus.co.kr","economytalk.kr","newsdigm.com","mediapen.com","sbci.co.kr","kbsm.net",
            "jejuilbo.net","chuksannews.co.kr","ccdn.co.kr"
    };
    private InterstitialAd mInterstitialAd;
    /**
     * Cached copy of the "curpoint" preference, which defaults to 10.
     */
    int curPoint=0;
    private RewardedAd rewardedAd;
    String ADID_FULL = "YOUR_AD_UNIT_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        pContext=this;

        // Picks an index into arrClient. One client id/secret pair is chosen per activity instance,
        // so arrClient and arrSecret must stay the same length and aligned by index.
        int ran = (int)(Math.random()*arrClient.length);

        apiClient=arrClient[ran];
        apiSecret=arrSecret[ran];

         Log.e(TAG,"apiClient="+apiClient+"==");
        ImageButton btn_edit = findViewById(R.id.btn_edit);
        btn_edit.setOnClickListener(this);
        ImageButton btn_share = findViewById(R.id.btn_share);
        btn_share.setOnClickListener(this);

        // Holds the keywords and the point counter; MODE_PRIVATE keeps it to this app.
        pref = getSharedPreferences(TAG,MODE_PRIVATE);


        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.e(TAG,"ADMOB InitializationComplete");
            }
        });


        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(ADID_FULL);
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        // Reloading on close means the next onResume can show a fresh ad without waiting.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // Starts the first load; the pager appears only once all nine pages report.
        GetData();

    }



    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG,"onResume()");
        // Points run out after reading articles; show an interstitial and refill them
        curPoint = pref.getInt("curpoint", 10);
        // Example: a stored 0 shows the ad if one is loaded and then stores 10. The refill happens
        // even when no ad is ready.
        if (curPoint<1) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
            curPoint+= 10;
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("curpoint", curPoint);
            // commit writes synchronously, so the new value is on disk before any row tap reads
            // it.
            editor.commit();
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_edit) {
            Intent intent = new Intent(getApplicationContext(), EditKeyActivity.class);
            // Request code 5 is not checked later; onActivityResult reacts to any RESULT_OK.
            startActivityForResult(intent, 5);
        } else if (v.getId() == R.id.btn_share) {


            String sharedata = "https://play.google.com/store/apps/details?id=com.dalbenor.android.mymews";
                    Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_SUBJECT, "추천어플 : " + getString(R.string.app_name));
                    intent.putExtra(Intent.EXTRA_TEXT, sharedata);
                    intent.setType("text/plain");
                    // The chooser offers any app that accepts a plain-text send.
                    startActivity(Intent.createChooser(intent, null));

        }

    }
    /**
     * Starts loading a rewarded ad for the given unit and returns it at once; the load callback
     * does nothing, so readiness is not reported here.
     */
    public RewardedAd createAndLoadRewardedAd(String adUnit) {
        RewardedAd rewardedAd = new RewardedAd(this, adUnit);

        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {

            }
        };

        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        return rewardedAd;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK)
            GetData();
    }

    public void GetData() {

        // Dismissed by handler only after every page thread has posted its message.
        myProgressDialog = new ProgressDialog(pContext);
        myProgressDialog.setIcon(R.drawable.ic_launcher);
        myProgressDialog.setIndeterminate(true);
        myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        myProgressDialog.setMessage("Loading data...");
        myProgressDialog.show();

        // Resetting here lets handler count this round's nine reports from zero.
        cntRead = 0;

        // Only the first two keys have defaults, so a fresh install fills pages 0 and 1 and leaves
        // the other seven blank.
        arrKeyword[0] = pref.getString("key1", "뉴스속보");
        arrKeyword[1] = pref.getString("key2", "기상특보");
        arrKeyword[2] = pref.getString("key3", "");
        arrKeyword[3] = pref.getString("key4", "");
        arrKeyword[4] = pref.getString("key5", "");
        arrKeyword[5] = pref.getString("key6", "");
        arrKeyword[6] = pref.getString("key7", "");
        arrKeyword[7] = pref.getString("key8", "");
        arrKeyword[8] = pref.getString("key9", "");

        // Clearing stops rows from an earlier keyword showing on a page that now returns fewer
        // items.
        for (int i = 0; i < cntpage; i++) {
            for (int j = 0; j < cntList; j++) {
                sorTitle[i][j] = null;
                sorLink[i][j] = null;
                sorDate[i][j] = null;
                sorDesc[i][j] = null;
            }
        }

        // The threads write disjoint page rows of the sor arrays, so they don't overwrite one
        // another.
        for (int i = 0; i < cntpage; i++) {
            Thread thread = new Thread(new UpdateData(i));
            thread.start();
        }

    }

    // Each page loader posts one message; the pager is built once all pages have reported
    final Handler handler = new Handler() {
        // Runs on the main thread, because the no-argument Handler binds to the looper of the
        // thread that builds the activity.
        public void handleMessage(Message msg) {
            cntRead++;
            Log.e(TAG, "LN  handleMessage cntRead ="+cntRead) ;
            if(cntRead >= cntpage) {
                Log.i(TAG, "LN  handleMessage cntRead over=") ;
                myProgressDialog.dismiss();
                mPager = findViewById(R.id.pager);
                // A new adapter replaces any earlier one, so a reload rebuilds every page from the
                // fresh arrays.
                BkPagerAdapter pa = new BkPagerAdapter(getApplicationContext());
                mPager.setAdapter(pa);
                // A new adapter starts at the pager's first page without calling onPageSelected.
                curPage = mPager.getCurrentItem();

                mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener () {
                    @Override
                    public void onPageSelected(int pos) {
                        Log.i(TAG, "onPageSelected pos=" +pos) ;
                        curPage = pos;
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        Log.i(TAG, "onPageScrollStateChanged state=" +state) ;
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset,
                                               int positionOffsetPixels) {
                    }
                });
            }
        }
    };

    /**
     * Each instance loads one page: mPage chooses the keyword and the row of the sor arrays it
     * fills.
     */
    public class UpdateData implements Runnable { // 뉴스 피드들을 저장하는 클래스 표시
        int mPage;
        public UpdateData( int page) {
            this.mPage = page;
        }

        public void run() {

            String strSearch=arrKeyword[mPage];
            // Each path below posts this message once, since handler only builds the pager after
            // cntpage posts.
            Message msg = handler.obtainMessage();

            // An empty keyword counts as a finished page with no network call.
            if(strSearch.isEmpty()) {
                handler.sendMessage(msg);
                return;
            }

            if(D) Log.e(TAG, "page="+mPage+",strSearch="+strSearch+"==");

            try {

                String word;
                try {
                    // Percent-encodes the keyword as UTF-8; a space, for example, becomes "+".
                    word = URLEncoder.encode(strSearch, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException("검색어 인코딩 실패", e);
                }
                // display=60 asks for twice the 30 rows kept per page, so there is slack once
                // links from arrAD sites are dropped.
                // The service's base comes from the naver.api system property.
                String apiURL = System.getProperty("naver.api", "https://openapi.naver.com") + "/v1/search/news.json?query=" + word+ "&display=60";
                Map<String, String> requestHeaders = new HashMap<>();
                requestHeaders.put("X-Naver-Client-Id", apiClient);
                requestHeaders.put("X-Naver-Client-Secret", apiSecret);
                // get also returns the body of a non-200 reply; that body has no "items" array, so
                // getJSONArray throws and the catch below leaves the page empty.
                String responseBody = get(apiURL, requestHeaders);
                if(D) Log.e(TAG, "responseBody="+responseBody);

                JSONObject jobj = new JSONObject(responseBody);
                JSONArray jarray = jobj.getJSONArray("items");
                int cntItems = 0;
                for (int i = 0; i < jarray.length(); i++) {
                    JSONObject jObject = jarray.getJSONObject(i);
                    String strLink = jObject.getString("link");
                    if(D) Log.e(TAG, "page="+mPage+",i="+i+",originallink="+strLink);
                    // A link without an http prefix is only logged; the item is still stored.
                    if( !strLink.startsWith("http")) {
                            Log.e(TAG, "page="+mPage+",i="+i+" ****invalid  link="+strLink);
                            Log.e(TAG, "page="+mPage+",i="+i+" ****invalid  json="+jObject.toString());
                    }
                    boolean adDetect = false;
                    // Matching is by substring anywhere in the link, not by exact host.
                    for (int k=0; k < arrAD.length; k++ ) {
                        if (strLink.contains(arrAD[k])) {
                            Log.e(TAG, " ad site checked");
                            adDetect = true;
                            break;
                        }
                    }

                    // After 30 kept rows cntItems is 30, so the loop stops before writing past
                    // cntList.
                    if(cntItems > 29)
                        break;

                    if (adDetect == true) {
                        continue;
                    }



                    // cntItems counts kept items only, so rows stay packed: if item 2 is dropped,
                    // item 3 lands in row 2.
                    sorLink[mPage][cntItems] = strLink;
                    String strTitle = jObject.getString("title");
                    // Strips bold tags and &quot; from the title; other entities stay as written.
                    strTitle = strTitle.replaceAll("<b>","");
                    strTitle = strTitle.replaceAll("</b>","");
                    strTitle = strTitle.replaceAll("&quot;","");
                    sorTitle[mPage][cntItems] = strTitle;
                    if(D) Log.e(TAG, "page="+mPage+",i="+i+",title="+strTitle);


                    String strDate = jObject.getString("pubDate");
                    // Drops the last six characters, so a value ending in a space and an offset
                    // such as " +0900" fits the pattern below, which has no zone field and is read
                    // in the device's zone.
                    strDate = strDate.substring(0, strDate.length() - 6);
                    if(D) Log.e(TAG, "page="+mPage+",i="+i+",date="+strDate);

                    // Locale.US lets English day and month names parse on any device locale; a
                    // ParseException jumps to the catch and ends this page with the rows stored so
                    // far.
                    SimpleDateFormat inDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
                    Date nDate = inDate.parse(strDate);
                    SimpleDateFormat outsDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String outDate = outsDate.format(nDate);
                    // Reformatted as year-month-day with a trailing space for display.
                    sorDate[mPage][cntItems] = outDate + " ";

                    String strDesc = jObject.getString("description");
                    strDesc = strDesc.replaceAll("<b>","");
                    strDesc = strDesc.replaceAll("</b>","");
                    strDesc = strDesc.replaceAll("&quot;","");
                    // Removing &lt; and &gt; leaves the text that was between them.
                    strDesc = strDesc.replaceAll("&lt;","");
                    strDesc = strDesc.replaceAll("&gt;","");
                    sorDesc[mPage][cntItems] = strDesc;
                    // Rows start unread, as the read flags are not cleared by GetData.
                    sorRead[mPage][cntItems] = 0;
                    cntItems++;
                }
                handler.sendMessage(msg);

            } catch (Exception e) {
                e.printStackTrace();
                handler.sendMessage(msg);
            }

            }

    }

    /**
     * Sends a GET with the given headers and returns the reply body as a string for both success
     * and error codes; IOExceptions become RuntimeExceptions, and the connection is always
     * disconnected.
     */
    static private String get(String apiUrl, Map<String, String> requestHeaders){
        HttpURLConnection con = connect(apiUrl);
        try {
            con.setRequestMethod("GET");
            for(Map.Entry<String, String> header :requestHeaders.entrySet()) {
                con.setRequestProperty(header.getKey(), header.getValue());
            }

            // The request is actually sent here, after all headers are set.
            int responseCode = con.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) { // 정상 호출
                return readBody(con.getInputStream());
            } else { // 오류 발생
                return readBody(con.getErrorStream());
            }
        } catch (IOException e) {
            throw new RuntimeException("API 요청과 응답 실패", e);
        } finally {
            con.disconnect();
        }
    }

    /**
     * Only builds the connection object; no network traffic happens until get reads the response
     * code.
     */
    static private HttpURLConnection connect(String apiUrl){
        try {
            URL url = new URL(apiUrl);
            return (HttpURLConnection)url.openConnection();
        } catch (MalformedURLException e) {
            throw new RuntimeException("API URL이 잘못되었습니다. : " + apiUrl, e);
        } catch (IOException e) {
            throw new RuntimeException("연결이 실패했습니다. : " + apiUrl, e);
        }
    }

    /**
     * Joins the lines with no separators, which leaves JSON intact; the try-with-resources closes
     * the reader and the stream under it.
     */
    static private String readBody(InputStream body){
        InputStreamReader streamReader = new InputStreamReader(body);
        try (BufferedReader lineReader = new BufferedReader(streamReader)) {
            StringBuilder responseBody = new StringBuilder();
            String line;
            while ((line = lineReader.readLine()) != null) {
                responseBody.append(line);
            }
            return responseBody.toString();
        } catch (IOException e) {
            throw new RuntimeException("API 응답을 읽는데 실패했습니다.", e);
        }
    }

    /**
     * Refills the shared arrTitle with 30 entries, nulls included, and binds a new IconicAdapter
     * tagged with the page. Earlier adapters see the same list, but its size stays 30 and rows are
     * drawn from the sor arrays by page.
     */
    void SetList(ListView lv, int pg) {
        if(D)  Log.e(TAG, "LN  SetList pg="+pg);
        arrTitle.clear();
        for (int i = 0; i < cntList; i++) {
            arrTitle.add(sorTitle[pg][i]);
        }
        mAdapter = new IconicAdapter(this);
        mAdapter.mPage = pg;
        lv.setAdapter(mAdapter);
    }

    /**
     * Built per row by getView with the row's position; the page comes from curPage when tapped.
     */
    private class OnItemClickListener implements View.OnClickListener {
        private int mPosition;

        OnItemClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View view) {
            if(D)  Log.e(TAG, "onItemClick at position=" + mPosition);
            // The row comes from curPage, which onPageSelected and each new adapter keep in step
            // with the visible page.
            String strLink = sorLink[curPage][mPosition];
            if(D)  Log.e(TAG, "strLink=" + strLink+"==");
            // A blank row has no article to open.
            if (strLink == null)
                return;

            // Reads the stored value fresh, since onResume may have refilled it. Example: 10
            // becomes 9; after ten taps it is 0 and the next onResume refills it.
            curPoint = pref.getInt("curpoint", 10);
            curPoint--;
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("curpoint", curPoint);
            editor.commit();

            // Marks the row read so getView greys its title. The pager keeps its pages, so the
            // row's list is asked to draw its rows again.
            sorRead[curPage][mPosition] = 1;
            mPager.getAdapter().notifyDataSetChanged();
            ((ListView) view.getParent().getParent()).invalidateViews();

            // HomePageActivity receives the article link under the "LINK" key.
            Bundle bun = new Bundle();
            bun.putString("LINK", strLink);
            Intent intent = new Intent(getApplicationContext(), HomePageActivity.class);
            intent.putExtras(bun);
            startActivity(intent);
        }

    }

    /**
     * mPage picks which page row of the sor arrays this list draws.
     */
    class IconicAdapter extends ArrayAdapter<String> {
        Activity context;
        int mPage;

        IconicAdapter(Activity context) {
            super(context, R.layout.r_list_news, arrTitle);
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row;
            // Inflates a new row on every call and ignores convertView, so each row gets its own
            // listeners.
            row = context.getLayoutInflater().inflate(R.layout.r_list_news, null);

            TextView ListTitle = row.findViewById(R.id.ListTitle);
            TextView ListDate = row.findViewById(R.id.ListDate);
            TextView ListDesc = row.findViewById(R.id.ListDesc);

            ListTitle.setText(sorTitle[mPage][position]);
            ListDate.setText(sorDate[mPage][position]);
            ListDesc.setText(sorDesc[mPage][position]);
            // Opaque blue for unread rows and grey once read.
            if (sorRead[mPage][position] == 0) {
                ListTitle.setTextColor(0xFF0000CC);
            } else {
                ListTitle.setTextColor(0xFF999999);
            }

            // Only the title and description respond to taps; the date does not.
            ListTitle.setOnClickListener(new OnItemClickListener(position));
            ListDesc.setOnClickListener(new OnItemClickListener(position));


            return (row);
        }
    }

    /**
     * Always offers cntpage pages, including blank ones for empty keywords.
     */
    private class BkPagerAdapter extends PagerAdapter {

        private LayoutInflater mInflater;

        public BkPagerAdapter(Context c) {
            super();
            mInflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return cntpage;
        }

        @Override
        public Object instantiateItem(View pager, int position) {

            if(D)  Log.d(TAG, "instantiateIteme position=" + position);
            View v;
            // Each page gets its own layout with a keyword label and a list.
            v = mInflater.inflate(R.layout.layout1, null);

            TextView labKeyword = v.findViewById(R.id.lab_keyword);
            labKeyword.setText(arrKeyword[position]);
            ((ViewPager) pager).addView(v, 0);

            ListView lv1 = v.findViewById(R.id.list_news);
            // Binds this page's list to its row of the result arrays.
            SetList(lv1, position);

            // The page view itself is the key object, which isViewFromObject checks by identity.
            return v;
        }

        @Override
        public void destroyItem(View pager, int position, Object view) {
            if(D)  Log.d(TAG, "destroyItem position=" + position);
            ((ViewPager) pager).removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }
    }


}
