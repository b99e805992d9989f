/*
 * Shows the splash layout without a title bar, then a background thread sleeps three seconds and
 * starts MenuPrincipal. Its finally block finishes the splash even if the sleep or the launch
 * throws.
 */
package tn.k4f.abber;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

public class SplashScreen extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash_screen);
		
		
		
		Thread logotimer = new Thread() {
			public void run() {
				try {
					sleep(3000);

					Intent menu = new Intent(SplashScreen.this, MenuPrincipal.class);
					startActivity(menu);

				} catch (Exception e) {
					e.printStackTrace();
				}

				finally {
					finish();
				}
			};
		};
		logotimer.start();
	}

}
