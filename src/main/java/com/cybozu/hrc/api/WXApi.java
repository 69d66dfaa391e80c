/*
 * Sends vote requests, creating a new ApiLink for each call. createVote turns the CVoteBean's map
 * into JSON and sends its text as the single "vote_info" parameter. The other methods pass user
 * and vote ids and return the raw response text.
 */
package com.cybozu.hrc.api;

import android.content.Context;

import com.cybozu.hrc.bean.json.CVoteBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WXApi {
	public Boolean createVote(CVoteBean data, Context context) throws Exception {
		ApiLink api = new ApiLink();
		// The JSONObject is built from the entries of data.toMap(), so the keys sent are exactly
		// that map's keys.
		JSONObject param = new JSONObject(data.toMap());
		Map<String, String> paramdata = new HashMap<String, String>();
		paramdata.put("vote_info", param.toString());
		Object response = api.access(this.getClass(), "create_vote", paramdata);
		JSONObject res = new JSONObject(response.toString());
		boolean result;
		// Status is read as text and must equal "true" exactly; any other value gives false, and a
		// missing status throws JSONException.
		if (res.getString("status").equals("true")) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	public String getVoteResult(String vote_id) throws Exception {
		ApiLink api = new ApiLink();
		Map<String, String> param = new HashMap<String, String>();
		param.put("vote_id", vote_id);
		Object response = api.access(this.getClass(), "get_vote_result", param);
		return response.toString();
	}

	public String getAllVote(String user_id) throws Exception {
		ApiLink api = new ApiLink();
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		Object response = api.access(this.getClass(), "get_all_vote", params);
		return response.toString();

	}

	public String readLatestVote(String user_id, String vote_id)
			throws Exception {
		ApiLink api = new ApiLink();
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("vote_id", vote_id);
		Object response = api.access(this.getClass(), "read_latest_vote",
				params);
		return response.toString();
	}

	public String deleteVote(String user_id, String vote_id) throws Exception {
		ApiLink api = new ApiLink();
		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", user_id);
		params.put("vote_id", vote_id);
		Object response = api.access(this.getClass(), "delete_vote", params);
		return response.toString();
	}

}
