/*
 * Shows the server's site in an embedded WebView. onCreateView keeps link navigation inside the
 * view and loads CommonUtilities.SERVER_URL only when ConnectionDetector reports a connection;
 * otherwise it shows an error dialog over an empty page.
 */
package tn.k4f.abber;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tn.abber.server.CommonUtilities;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class WebFragment extends Fragment {

	WebView web;
	ConnectionDetector cd;
	Boolean isInternetPresent = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.web, container, false);
		web = (WebView) rootView.findViewById(R.id.webView);
		// Links open inside this screen rather than in a browser.
		web.setWebViewClient(new WebViewClient());

		cd = new ConnectionDetector(getActivity());
		// Checked once for each view creation; a connection lost later is not detected here.
		isInternetPresent = cd.isConnectingToInternet();
		if (isInternetPresent) {
			web.loadUrl(CommonUtilities.SERVER_URL);
		} else {
			ShowError("Problème de connexion à Internet! Vérifiez votre connexion Internet et essayez de nouveau!");
		}
		return rootView;
	}

	/**
	 * Builds a one-button error dialog with the given text. The OK listener does nothing, so
	 * tapping it only closes the dialog.
	 */
	public void ShowError(String s) {
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.setTitle("Erreur");
		alertDialog.setMessage(s);
		alertDialog.setIcon(R.drawable.error);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		alertDialog.show();
	}
}
