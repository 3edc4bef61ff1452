// Stand-in for the mobile ads SDK's RequestConfiguration (the ad service is not rebuilt here).
package com.google.android.gms.ads;

import java.util.List;

public class RequestConfiguration {
	public static class Builder {
		/**
		 * Ignores the ids, which the real builder keeps.
		 */
		public Builder setTestDeviceIds(List<String> ids) {
			return this;
		}

		public RequestConfiguration build() {
			return new RequestConfiguration();
		}
	}
}
