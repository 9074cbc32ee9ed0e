/*
 * Receives activity lifecycle steps. BaseFragmentActivity passes its implementation to Analytics
 * on start and stop, and some steps carry the Activity while others carry nothing.
 */
package com.ixdario.philipstvapp.base;

import android.app.Activity;
import android.os.Bundle;

public interface LifecycleListener {
	void attach(Activity activity);
	void restoreState(Bundle savedInstanceState);
	void start();
	void resume(Activity activity);	
	void stop();	
	void pause(Activity activity);
	void destroy();
}
