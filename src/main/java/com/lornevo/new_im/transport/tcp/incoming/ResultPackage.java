/*
 * Parses a result reply from the server out of a JSON object into typed fields, after the parent
 * class has read its own part. Each key is optional: a missing key leaves its field null, and
 * getters return the stored values unchanged. The setters let other code fill or override the same
 * fields, including resultFor, which parsing never sets.
 */
package com.lornevo.new_im.transport.tcp.incoming;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultPackage extends IncomingPackage {
	public static final String RESULT_PACKAGE_CODE = "code";
    public static final String RESULT_PACKAGE_DESCRIPTION = "desp";
    public static final String RESULT_PACKAGE_CLIENTID = "cid";
    public static final String RESULT_PACKAGE_RESULT = "r";
    public static final String RESULT_PACKAGE_REPLY = "re";
    public static final String RESULT_PACKAGE_CHANNELID = "chid";
    public static final String EVENTTYPE_RESULT = "r";

    /**
     * A code value of 1 marks success; getCode returns null when the reply had no code key.
     */
    public static final int CODE_SUCCESS = 1;
    
	private Integer code;
    private String  resultDescription;
    private String clientId;
    private JSONObject resultJSONObj;
    private String reply;
    private String channelId;
    /**
     * Not read from JSON; only setResultFor fills it, so it stays null after parsing until a
     * caller sets it.
     */
    private Object resultFor;

    @Override
    public void fromJSONObject(JSONObject jsonObject) {
		// Runs first so the base fields are filled even if a later key in this packet fails to
		// parse.
		super.fromJSONObject(jsonObject);
    	// The keys are read in order inside one try, so a value of the wrong type, such as a
    	// non-numeric code, stops the keys after it; fields already set keep their values and no
    	// exception reaches the caller.
    	try {
			if(jsonObject.has(RESULT_PACKAGE_CODE)) {
				this.code = jsonObject.getInt(RESULT_PACKAGE_CODE);
		    }
			
			if(jsonObject.has(RESULT_PACKAGE_DESCRIPTION)) {
				this.resultDescription = jsonObject.getString(RESULT_PACKAGE_DESCRIPTION);
		    }
			
			if(jsonObject.has(RESULT_PACKAGE_CLIENTID)) {
				this.clientId = jsonObject.getString(RESULT_PACKAGE_CLIENTID);
		    }
			
			if(jsonObject.has(RESULT_PACKAGE_RESULT)) {
				// The r key must hold a nested object, not a string or array, or this getter
				// throws and the reply and channel keys are skipped.
				this.resultJSONObj = jsonObject.getJSONObject(RESULT_PACKAGE_RESULT);
			}
			
			if(jsonObject.has(RESULT_PACKAGE_REPLY)) {
				this.reply = jsonObject.getString(RESULT_PACKAGE_REPLY);
			}
			
			if(jsonObject.has(RESULT_PACKAGE_CHANNELID)){
				this.channelId = jsonObject.getString(RESULT_PACKAGE_CHANNELID);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	
    }

	public Integer getCode() {
		return code;
	}

	public void setCode(Integer code) {
		this.code = code;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getResultDescription() {
		return resultDescription;
	}

	public void setResultDescription(String resultDescription) {
		this.resultDescription = resultDescription;
	}

	public JSONObject getResultDic() {
		return resultJSONObj;
	}

	public void setResultDic(JSONObject resultDic) {
		this.resultJSONObj = resultDic;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public String getReply() {
		return reply;
	}

	public void setReply(String reply) {
		this.reply = reply;
	}
	
	public Object getResultFor() {
		return resultFor;
	}

	public void setResultFor(Object resultFor) {
		this.resultFor = resultFor;
	}
	
    
}
