// Stand-in for the Umeng share SDK's UMServiceFactory: hands out one share controller per descriptor.
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {

	private static final Map<String, UMSocialService> sServices = new HashMap<String, UMSocialService>();

	private UMServiceFactory() {
	}

	/** The controller for the descriptor, made on first use; later calls get the same one. */
	public static synchronized UMSocialService getUMSocialService(String descriptor, RequestType type) {
		UMSocialService service = sServices.get(descriptor);
		if (service == null) {
			service = new UMSocialService(descriptor, type);
			sServices.put(descriptor, service);
		}
		return service;
	}
}
