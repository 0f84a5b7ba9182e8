/*
 * Shows one of a fixed set of web pages, picked by the integer "mLoadId" intent extra. onCreate
 * maps the id to a URL and closes at once when no URL matches; the default id of -1 gives no
 * match. Otherwise initView sets up the WebView: cookies, removal of three named JavaScript
 * interfaces, a progress bar, file downloads through the system DownloadManager, and settings
 * whose text zoom and cache mode depend on the id. The Back key and back button first move back
 * through the WebView history and close the screen only when there is no history.
 */
package com.lenovo.smbedgeserver.ui.mine;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lenovo.smbedgeserver.R;
import com.lenovo.smbedgeserver.ui.base.MyBaseActivity;
import com.lenovo.smbedgeserver.utils.EmptyUtils;
import com.lenovo.smbedgeserver.widget.TitleBackLayout;

/**
 * @ClassName: WebViewActivity
 * @Description: web页
 */
public class WebViewActivity extends MyBaseActivity implements View.OnClickListener {

    private static final String TAG = WebViewActivity.class.getSimpleName();

    private WebView mWebView;
    private String mLoadUrl = null;
    private String mTitle = null;
    private ProgressBar mProgressBar;
    /**
     * Selects both the URL in onCreate and the text zoom and cache mode in initView.
     */
    private int mLoadId;

    /**
     * isShowLoading：判断是否显示loading；
     */
    private boolean isShowLoading = false;

    /**
     * Turns on cookies, including third-party cookies for this WebView, so embedded pages on other
     * hosts can keep their sessions.
     */
    private void cookie(WebView webView) {
        CookieManager manager = CookieManager.getInstance();
        manager.setAcceptCookie(true);
        manager.setAcceptThirdPartyCookies(webView, true);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        TitleBackLayout header = (TitleBackLayout) $(R.id.layout_title);
        header.addBackClickListener(view -> this.finish());
        /**
         *  @description Left Half text
         */
        header.setLeftTextVisible(false);
        header.setTitle(mTitle);

        mProgressBar = (ProgressBar) $(R.id.progressbar);

        mWebView = (WebView) $(R.id.web_view);
        cookie(mWebView);

        //防止加载网页时有可能调用一些系统方法，造成一些安全隐患：
        mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        mWebView.removeJavascriptInterface("accessibilityTraversal");
        mWebView.removeJavascriptInterface("accessibility");

        //加载url
        mWebView.loadUrl(mLoadUrl);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                return super.shouldOverrideKeyEvent(view, event);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {

                String url = webResourceRequest.getUrl() + "";
                return false;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Once progress reaches 100 the bar is set to GONE, and nothing here shows it
                // again for later page loads.
                mProgressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    isShowLoading = false;
                    dismissLoading();
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    if (!isShowLoading) {
                        isShowLoading = true;
                    }
                }
            }
        });

        // Each download is guessed a file name from the URL, Content-Disposition and MIME type,
        // then queued to the public Downloads folder, with a notification shown when it completes.
        mWebView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> {
            String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);

            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setMimeType(mimetype);
            //config
            request.allowScanningByMediaScanner();
            //Notification
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            //create path
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
            downloadManager.enqueue(request);
        });

        WebSettings webSettings = mWebView.getSettings();
        // 是否支持Javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSettings.setSupportZoom(true);
        // 设置字号
        if (mLoadId > 0 && mLoadId != 3 && mLoadId != 6 && mLoadId != 7 && mLoadId != 8) {
            webSettings.setTextZoom(150);
        }else {
            webSettings.setTextZoom(100);
        }
        // 缓存模式
        if(mLoadId > 0) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//设置为使用webview推荐的窗口
        webSettings.supportMultipleWindows();
        // 不允许加载本地文件html
        webSettings.setAllowFileAccess(false);
        // 请求焦点
        webSettings.setNeedInitialFocus(true);
        // 设置是否开启缩放功能
        webSettings.setBuiltInZoomControls(true);
        // 允许JS弹窗
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 缩放至屏幕的大小
        webSettings.setLoadWithOverviewMode(true);
        // 设置自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        // 不展示默认的缩小放大按钮
        webSettings.setDisplayZoomControls(false);
        //在WebView中关闭保存密码
        webSettings.setSavePassword(false);
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack(); // goBack()表示返回WebView的上一页面
        } else {
            finish();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtn_back:
                if (mWebView.canGoBack()) {
                    mWebView.goBack(); // goBack()表示返回WebView的上一页面
                } else {
                    onBackPressed();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives -1, which has no case. If the intent itself were null the
            // field would keep its default of 0, and the case-0 page would load.
            mLoadId = intent.getIntExtra("mLoadId", -1);
            mTitle = intent.getStringExtra("title");
        }

        switch (mLoadId) {
            case 0:
                mLoadUrl = "https://privacy.example/products/1c1caa126242f384.html";
                break;
            case 1:
                mLoadUrl = "https://docs.example/doc/allowance.html";
                break;
            case 2:
                mLoadUrl = "https://docs.example/doc/policy.html";
                break;
            case 3:
            // Ids 3 and 5 share the same page but differ in text zoom in initView.
            case 5:
                mLoadUrl = "https://docs.example/doc/help.html";
                break;
            case 4:
                mLoadUrl = "https://docs.example/doc/guide.html";
                break;
            case 6:
                mLoadUrl = "https://docs.example/banner/SMB01/page.html";
                break;
            case 7:
                mLoadUrl = "https://docs.example/banner/SMB02/page.html";
                break;
            case 8:
                mLoadUrl = "https://feedback.example/storage-feedback";
                break;
            default:
                break;
        }

        // An unmatched id leaves mLoadUrl null. The return stops initView from running, so a
        // screen that is finishing never builds the WebView.
        if (EmptyUtils.isEmpty(mLoadUrl)) {
            finish();
            return;
        }

        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With history, Back goes one page back and is consumed by returning true. Without history
        // the screen closes. Any other key returns false without calling super.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
            finish();
        }
        return false;
    }
}
