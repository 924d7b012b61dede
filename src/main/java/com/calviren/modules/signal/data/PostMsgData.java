/*
 * Carries a text message and a list of target ids as an IM data payload of content type "postMsg",
 * with accessors and a toString that extends the inherited text.
 */
package com.calviren.modules.signal.data;

import com.calviren.tccore.modules.imclient.data.IMData;

import java.util.Arrays;
import java.util.List;

public class PostMsgData extends IMData {
	public static final String CONTENT_TYPE = "postMsg";
	private String msg;
	private List<String> targets;

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(super.toString());
		builder.append(" msg ").append(msg);
		// A null target list prints as nothing, so the text ends with " targets " rather than
		// "null".
		builder.append(" targets " + (targets != null ? Arrays.toString(targets.toArray()) : ""));
		return builder.toString();
	}

	public List<String> getTargets() {
		return targets;
	}

	public void setTargets(List<String> targets) {
		this.targets = targets;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}
