/*
 * Shows the terms of use from a bundled HTML asset in a full-screen, zoomable web view, choosing
 * the language from the CheckLanguage string resource, and records acceptance in the default
 * shared preferences before closing.
 */
package com.dravinex;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class TermsOfUseActivity extends Activity {

	private WebView webBrowser = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms_of_use);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
			    WindowManager.LayoutParams.FLAG_FULLSCREEN);
		webBrowser = (WebView) findViewById(R.id.webviewTOU);
		//Enable zoom
		webBrowser.getSettings().setBuiltInZoomControls(true);
		webBrowser.getSettings().setDisplayZoomControls(true);
        webBrowser.setWebViewClient(new ModifiedWebViewClient());

 		// PL and DE select their own files; any other value falls back to the English file.
 		String ACheckLanguage = getString(R.string.CheckLanguage);
 		String aFileName;
 		
 		//Check which terms of use language to load
 		if (ACheckLanguage.equals("PL")) {
 			aFileName = "terms_of_use_pl.htm";
 		} else if (ACheckLanguage.equals("DE")) {
 			aFileName = "terms_of_use_de.htm";
 		} else {
 			aFileName = "terms_of_use_en.htm";
 		}
 		
		webBrowser.loadUrl("file:///android_asset/" + aFileName);	
	}
	
	public void SetAcceptClick(View view) {
		SharedPreferences.Editor e;
   		SharedPreferences ustawienia = PreferenceManager.getDefaultSharedPreferences(this);
   		
	    e = ustawienia.edit();
		// pref_InfoAccepted is saved synchronously with commit before finish closes the screen.
		e.putBoolean("pref_InfoAccepted", true);
		e.commit();
		finish();	
	}
	
	//Keeps link navigation inside the web view
	private class ModifiedWebViewClient extends WebViewClient {

	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        // Every URL, including links within the asset pages, is loaded into this same view.
	        view.loadUrl(url);
	        return true;
	    }
	}

}
