/*
 * Fetches score and badge data for a user id, creating a new ApiLink for each call; getScore
 * extracts the result string, and getBadge returns the raw response text.
 */
package com.cybozu.hrc.api;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ScoreApi {

	public ScoreApi() {

	}

	public String getScore(String id) throws Exception {
		ApiLink api = new ApiLink();
		Map<String, String> map = new HashMap<String, String>();
		map.put("u_id", id);
		Object response = api.access(this.getClass(), "sch_score_sum", map);

		JSONObject jsonObj = new JSONObject(response.toString());
		// The false literal autoboxes to Boolean.FALSE, so only a JSON boolean false yields ""; a
		// string "false" falls through to getString.
		if (jsonObj.get("status").equals(false))
			return "";
		return jsonObj.getString("result");

	}

	public String getBadge(String id) throws Exception {
		ApiLink api = new ApiLink();
		Map<String, String> map = new HashMap<String, String>();
		map.put("u_id", id);
		Object response = api.access(this.getClass(), "sch_score_model", map);
		return response.toString();
	}

}
