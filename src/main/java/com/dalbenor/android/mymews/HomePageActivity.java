/*
 * Shows one web page full-screen in a WebView, taking the address from the "LINK" intent extra.
 * Before loading, onCreate checks the address against a list of domain fragments and turns
 * JavaScript off on any match. A spinner dialog is shown before the load and dismissed by the
 * inner client's onPageFinished. The back key steps back through WebView history and falls through
 * to the default handling only when there is no history left.
 */
package com.dalbenor.android.mymews;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

public class HomePageActivity extends Activity {
	private String strLink;
	TextView labTitle;
	Button btn_Exit, btn_Menu;
	WebView mWebView;
	
	private static final String TAG = "myNews";
	private static final boolean D = false;		// for Debug
	String strURL;
	Context pContext;
	ProgressDialog myProgressDialog = null;
	
	String[] arrAD = {"koreadaily.com", "asiaa.co.kr", "asiae.co.kr", "koit.co.kr", "tfmedia.co.kr", "hankyung.com", "asiatime.co.kr",
						"kukinews.com", "civicnews.com", "slist.kr", "ekn.kr", "dnews.co.kr", "newslock.co.kr", "ajunews.com", "srtimes.kr",
						"thebigdata.co.kr", "psnews.co.kr", "news.naver.com"};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView below, otherwise Android throws
		// when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 	// Title Bar 없앰.
		
		Intent intent = getIntent();
        // MainActivity opens only rows that have a link, so the contains() check below gets one.
        strLink = intent.getStringExtra("LINK");
       
		setContentView(R.layout.homepage);

		boolean bAD = false;
		int i, iLen;
		mWebView = findViewById(R.id.webview);

		// Sites in this list are shown with JavaScript disabled
		iLen = arrAD.length;
		for(i = 0; i < iLen; i++){
			if(strLink.contains(arrAD[i])){
				bAD = true;
				break;
			}
			else{
				bAD = false;
			}
		}
		if(bAD==true){
			mWebView.getSettings().setJavaScriptEnabled(false); 
		}		
		else{
			mWebView.getSettings().setJavaScriptEnabled(true);
		}		

		pContext = this;
		
		// The client is installed before loadUrl so its onPageFinished callback already applies to
		// the first page.
		MyWebViewClient webClient = new MyWebViewClient();
		mWebView.setWebViewClient(webClient);

		// Progress Dialog 생성.
		myProgressDialog = new ProgressDialog(this.pContext); 
		myProgressDialog.setIcon(R.drawable.ic_launcher); 
		myProgressDialog.setIndeterminate(true);
		// Spinner 스타일
		myProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		myProgressDialog.setMessage("Loading data...");
		myProgressDialog.show();
		
		mWebView.loadUrl(strLink);

	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		  case KeyEvent.KEYCODE_BACK:
				// Returning true consumes the key so the activity stays open; with no history,
				// break hands the key to super, which closes the activity.
				if(mWebView.canGoBack() == true){
					mWebView.goBack();
					return true; 
				} 
				break;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	  // 지정한 URL 에 대한 인터넷이 시작되었을때 새로운 창이 열리지 않고 웹뷰로 보여주기 위해서 사용한다.
	  private class MyWebViewClient extends WebViewClient {
		  /**
		   * Fires after every finished page in this WebView, later link navigations included, not
		   * only the first load.
		   */
		  @Override
		  public void onPageFinished(WebView view, String url) {
			// 다이얼로그 닫기
			  myProgressDialog.dismiss();
		  }
		  @Override
		  public void onLoadResource(WebView view, String url){
		  }
		  
		  @Override
		  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		  }
	  }
}
