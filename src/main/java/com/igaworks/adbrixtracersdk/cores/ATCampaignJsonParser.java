/*
 * Holds one campaign-complete reply and parses it only when AnalyzeCampaignActivityResponse is
 * called; until then the getters return false, null or 0.
 */
package com.igaworks.adbrixtracersdk.cores;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the reply to a campaign-complete call: {"Result", "Data": {"campaign_activity": [...],
 * "is_popup", "title", "message", "max_step", "current_step"}}.
 */
public class ATCampaignJsonParser {
	private final String response;
	private boolean result;
	private List<String> campaignActivity;
	private boolean isPopUp;
	private String title;
	private String message;
	private int maxStep;
	private int currentStep;

	public ATCampaignJsonParser(String response) {
		this.response = response;
	}

	public void AnalyzeCampaignActivityResponse() throws Exception {
		JSONObject json = new JSONObject(response);
		// getBoolean throws if Result is missing or not a boolean, and the exception propagates
		// before Data is read.
		result = json.getBoolean("Result");
		JSONObject data = json.optJSONObject("Data");
		// Without a Data object, campaignActivity stays null and the other fields keep their
		// previous values.
		if (data != null) {
			JSONArray activities = data.optJSONArray("campaign_activity");
			campaignActivity = new ArrayList<String>();
			// A missing campaign_activity array gives an empty list, not null.
			for (int i = 0; activities != null && i < activities.length(); i++) {
				campaignActivity.add(activities.getString(i));
			}
			// Missing popup fields fall back to false, "" and 0; the tracer's toast shows no step
			// count when max_step is 0.
			isPopUp = data.optBoolean("is_popup", false);
			title = data.optString("title", "");
			message = data.optString("message", "");
			maxStep = data.optInt("max_step", 0);
			currentStep = data.optInt("current_step", 0);
		}
	}

	public boolean getResult() {
		return result;
	}

	public List<String> getCampaignActivity() {
		return campaignActivity;
	}

	public boolean getIsPopUp() {
		return isPopUp;
	}

	public String getTitle() {
		return title;
	}

	public String getMessage() {
		return message;
	}

	public int getMaxStep() {
		return maxStep;
	}

	public int getCurrentStep() {
		return currentStep;
	}
}
