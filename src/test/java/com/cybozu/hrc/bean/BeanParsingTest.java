package com.cybozu.hrc.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.cybozu.hrc.bean.json.CVoteBean;
import com.cybozu.hrc.bean.json.CheckInBean;
import com.cybozu.hrc.bean.json.MessageBean;
import com.cybozu.hrc.bean.json.TimeLine;
import com.cybozu.hrc.bean.json.UserBean;

/** The server's JSON shapes as the lists read them, and the vote the app sends. */
@RunWith(RobolectricTestRunner.class)
public class BeanParsingTest {

	private static final String USER = "{\"id\":\"1001\",\"hrc_id\":\"7\",\"screen_name\":\"小王\","
			+ "\"profile_image_url\":\"http://www.schedule-app.example/p/1001.png\"}";

	/** A timeline post and a check-in carry their author under "user" and "user_info"; the rows read user.* keys. */
	@Test
	public void postsAndCheckInsCarryTheirAuthor() throws Exception {
		Map<String, Object> post = new TimeLine(new JSONObject("{\"id\":\"5\",\"text\":\"hi\",\"comments\":\"2\","
				+ "\"distance\":\"1500\",\"created_at\":\"2013-01-31 10:00:00\",\"user\":" + USER + "}")).toMap();
		assertEquals("小王", post.get("user.screenName"));
		assertEquals("1001", post.get("user.weiboId"));
		assertEquals("http://www.schedule-app.example/p/1001.png", post.get("user.profileImageUrl"));
		assertEquals("1.5公里", post.get("timeline.distance"));
		assertEquals("2 comments", post.get("timeline.comments"));

		CheckInBean checkIn = new CheckInBean(new JSONObject("{\"id\":\"9\",\"msg\":\"到了\",\"distance\":\"350\","
				+ "\"create_at\":\"2013-01-31 10:00:00\",\"user_info\":" + USER + "}"));
		assertEquals("1001", checkIn.getUser().getWeiboId());
		Map<String, Object> row = checkIn.toMap();
		assertEquals("小王", row.get("user.screenName"));
		assertEquals("350米", row.get("checkin.distance"));
	}

	/** The sign-in's "result" gives the keys the app stores, the hrc id among them; missing fields are "". */
	@Test
	public void signInResultGivesStoredKeys() throws Exception {
		Map<String, Object> user = new UserBean(new JSONObject(USER)).toMap();
		assertEquals("7", user.get("user.hrcId"));
		assertEquals("小王", user.get("user.screenName"));
		assertEquals("", new UserBean(new JSONObject("{\"id\":\"1\"}")).toMap().get("user.profileImageUrl"));
	}

	/** A private message's pictures land under the sender's and the recipient's keys. */
	@Test
	public void messageSenderAndRecipientPictures() throws Exception {
		Map<String, Object> msg = new MessageBean(new JSONObject("{\"id\":\"3\",\"text\":\"t\",\"sender_id\":\"1001\","
				+ "\"sender\":{\"profile_image_url\":\"s.png\"},\"recipient\":{\"profile_image_url\":\"r.png\"}}")).toMap();
		assertEquals("s.png", msg.get("message.sender.profileImageUrl"));
		assertEquals("r.png", msg.get("message.recipient.profileImageUrl"));
	}

	/** A new vote's items 1..5 go out as item0..item4, the deadline as deadline_dt; an absent item stays null. */
	@Test
	public void newVoteUsesTheServersKeys() throws Exception {
		CVoteBean vote = new CVoteBean();
		vote.setTitle("碰头");
		vote.setLeadline("2013-02-05");
		vote.setItem1("2013-02-01  10:00");
		vote.setItem5("公园");
		vote.setCreator("7");
		JSONObject sent = new JSONObject(vote.toMap());
		assertEquals("2013-02-01  10:00", sent.getString("item0"));
		assertEquals("公园", sent.getString("item4"));
		assertEquals("2013-02-05", sent.getString("deadline_dt"));
		assertEquals("7", sent.getString("creator_id"));
		assertTrue(sent.isNull("item1"));
	}
}
