package com.dravinex;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class HelpActivity extends Activity
{
    private WebView webBrowser = null;  //Web Browser (buildin browser)

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        //Parent construction
        super.onCreate(savedInstanceState);
        
        //Content view
        setContentView(R.layout.activity_help);
        
        //Define used controls
        webBrowser  = (WebView) findViewById(R.id.webview);
        
        //Build-in Web Browser
        webBrowser.getSettings().setBuiltInZoomControls(true);  //Allow zoom
        webBrowser.getSettings().setDisplayZoomControls(true);  //Allow display zoom in, zoom out
        
        //Modified client keeps link navigation inside this WebView
        webBrowser.setWebViewClient(new ModifiedWebViewClient());
        
        //Load assets help file (depending on language)
        String  ACheckLanguage = this.getString(R.string.CheckLanguage);  //Get actual language
        
        // Any language string other than "PL" or "DE" falls back to the English manual.
        String aFileName;  //Help filename to load
        //Take different file to show depending on language
        if(ACheckLanguage.equals("PL"))      aFileName = "manual_pl.htm";
        else if(ACheckLanguage.equals("DE")) aFileName = "manual_de.htm";
        else                                 aFileName = "manual_en.htm";
        
        //Load URL from assets (internal possibility, do not use external file systems)
        webBrowser.loadUrl("file:///android_asset/" + aFileName);
    }
    
    /**
     * Returning true lets the (empty) menu be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        //No menu items in this activity
        return true;
    }
    
    //Opens clicked links in the same WebView instead of an external window
    private class ModifiedWebViewClient extends WebViewClient
    {
        /**
         * Loading the URL here and returning true keeps clicked links in this WebView rather than
         * handing them to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {view.loadUrl(url); return true;}
    }
}
