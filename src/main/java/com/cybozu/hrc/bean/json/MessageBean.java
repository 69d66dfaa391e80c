/*
 * Builds a direct-message record from one JSON object and flattens it into "message."-prefixed map
 * entries. Scalar fields fall back to empty strings when a key is missing or null. The nested
 * sender and recipient objects become MsgUserBeans, and their own sender and recipient maps are
 * merged into the result.
 */
package com.cybozu.hrc.bean.json;

import com.cybozu.hrc.bean.DateFormatBean;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MessageBean extends BaseBean
{
	private String id ;
	private String text;
	private String recipientScreenName;
	private String senderId;
	private String senderScreenName;
	private String recipientId;
	private String createdAt;
	private MsgUserBean sender;
	private MsgUserBean recipient;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getRecipientScreenName() {
		return recipientScreenName;
	}
	public void setRecipientScreenName(String recipientScreenName) {
		this.recipientScreenName = recipientScreenName;
	}
	public String getSenderId() {
		return senderId;
	}
	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}
	public String getSenderScreenName() {
		return senderScreenName;
	}
	public void setSenderScreenName(String senderScreenName) {
		this.senderScreenName = senderScreenName;
	}
	public String getRecipientId() {
		return recipientId;
	}
	public void setRecipientId(String recipientId) {
		this.recipientId = recipientId;
	}
	public String getCreatedAt() {
		return createdAt;
	}
	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}
	public MsgUserBean getSender() {
		return sender;
	}
	public void setSender(MsgUserBean sender) {
		this.sender = sender;
	}
	public MsgUserBean getRecipient() {
		return recipient;
	}
	public void setRecipient(MsgUserBean recipient) {
		this.recipient = recipient;
	}

	/**
	 * Exceptions while reading are printed and swallowed. Fields after the failing one stay null,
	 * and toMap then puts those nulls into the map.
	 */
	public MessageBean(JSONObject json_msg)
	{
		try{
			id = json_msg.has("id") && !json_msg.isNull("id") ? json_msg.getString("id") : "";
			text = json_msg.has("text") && !json_msg.isNull("text") ? json_msg.getString("text") : "";
			recipientScreenName = json_msg.has("recipient_screen_name") && !json_msg.isNull("recipient_screen_name") ? json_msg.getString("recipient_screen_name") : "";
			senderId = json_msg.has("sender_id") && !json_msg.isNull("sender_id") ? json_msg.getString("sender_id") : "";
			senderScreenName = json_msg.has("sender_screen_name") && !json_msg.isNull("sender_screen_name") ? json_msg.getString("sender_screen_name") : "";
			recipientId = json_msg.has("recipient_id") && !json_msg.isNull("recipient_id") ? json_msg.getString("recipient_id") : "";
			// created_at is kept as the raw string, not parsed into a Date.
			createdAt = json_msg.has("created_at") && !json_msg.isNull("created_at") ? json_msg.getString("created_at") : "";
			
			// An absent or null sender or recipient stays null, and toMap then skips merging it.
			sender = json_msg.has("sender") && !json_msg.isNull("sender") ? new MsgUserBean(json_msg.getJSONObject("sender")) : null;
			recipient = json_msg.has("recipient") && !json_msg.isNull("recipient") ? new MsgUserBean(json_msg.getJSONObject("recipient")) : null;
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Refers to the shared SINA_DATE_FORMAT instance, set when each bean is constructed.
	 */
	DateFormat df = DateFormatBean.SINA_DATE_FORMAT;
	
	@Override
	public Map<String, Object> toMap() 
	{
		Map<String, Object> map = new HashMap<String, Object>();		
		map.put("message.id", id);
		map.put("message.text", text);
		map.put("message.recipientScreenName", recipientScreenName);
		map.put("message.senderId", senderId);
		map.put("message.senderScreenName", senderScreenName);
		map.put("message.recipientId", recipientId);
		map.put("message.createdAt", createdAt);
		
		// The sender map is merged before the recipient map, so a key present in both ends up with
		// the recipient's value. Either map may also replace a "message." key put above.
		if(sender != null)
		{
			map.putAll(sender.toSenderMap());
		}	
		if(recipient != null)
		{
			map.putAll(recipient.toRecipientMap());
		}		
		return map;
	}
}
