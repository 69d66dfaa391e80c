/*
 * Holds one vote's summary read from a JSON object and copies it back into a map under the same
 * JSON key names. Each key is read only when present and not null; otherwise the strings stay null
 * and the id is 0.
 */
package com.cybozu.hrc.bean.json;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VoteInfoBean implements Serializable{

    private static final long serialVersionUID = 1L;
    private long id;
    private String title;
    private String memo;
    private String create_at;
    private String deadline;
    private String type;
    
    /**
     * Any read that throws, such as getLong on a non-numeric id, is caught and logged, and the
     * fields after it stay null.
     */
    public VoteInfoBean(JSONObject vote) {
        try {
            this.id = vote.has("id")&&!vote.isNull("id")?vote.getLong("id"):0;
            title = vote.has("title")&&!vote.isNull("title")?vote.getString("title"):null;
            memo = vote.has("memo")&&!vote.isNull("memo")?vote.getString("memo"):null;    
            create_at = vote.has("create_at")&&!vote.isNull("create_at")?vote.getString("create_at"):null;
            deadline = vote.has("deadline_dt")&&!vote.isNull("deadline_dt")?vote.getString("deadline_dt"):null;
            type = vote.has("vote_type")&&!vote.isNull("vote_type")?vote.getString("vote_type"):null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    public void setType(String type) {
        this.type = type;
    }
    
    public String getType() {
        return this.type;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public String getTitle() {
        return this.title;
    }
    
    public void setMemo(String memo) {
        this.memo = memo;
    }
    
    public String getMemo() {
        return this.memo;
    }
    
    public void setCreateAt(String create_at) {
        this.create_at = create_at;
    }
    
    public String getCreatAt() {
        return this.create_at;
    }
    
    public void setId(long id) {
        this.id = id;
    }
    
    public long getId() {
        return this.id;
    }
    
    
    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }
    
    public String getDeadline() {
        return this.deadline;
    }
    
    /**
     * This class does not extend BaseBean, so toMap is not an override. Keys match the JSON input,
     * so deadline appears as deadline_dt and type as vote_type. Null fields are stored as null
     * values.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> vote = new HashMap<String, Object>();
        vote.put("id", id);
        vote.put("title", title);
        vote.put("memo", memo);
        vote.put("deadline_dt", deadline);
        vote.put("create_at", create_at);
        vote.put("vote_type", type);
        return vote;
    }

}
