package io.dcloud.feature.uniapp.common;

import android.content.Context;

/**
 * Stand-in for the JavaScript app runtime's module base class (the host program, not rebuilt
 * here). The host creates the module and hands in the instance whose context is its Activity.
 */
public class UniModule {

	public static class SDKInstance {
		private final Context context;

		public SDKInstance(Context context) {
			this.context = context;
		}

		public Context getContext() {
			return context;
		}
	}

	public SDKInstance mUniSDKInstance;
	public SDKInstance mWXSDKInstance;
}
