/*
 * Holds one server message as read once from its JSON; the key identifies it when AdPOPcornSDK
 * reports it as read.
 */
package com.igaworks.adpopcorn.cores.notification;

import org.json.JSONObject;

/**
 * A notification message for the user, from {"MessageKey", "Title", "Body"}.
 */
public class APNotificationMessageModel {
	private final String messageKey;
	private final String title;
	private final String body;

	public APNotificationMessageModel(JSONObject json) {
		// optString yields an empty string, not null, when a key is missing.
		this.messageKey = json.optString("MessageKey");
		this.title = json.optString("Title");
		this.body = json.optString("Body");
	}

	public String getMessageKey() {
		return messageKey;
	}

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}
}
