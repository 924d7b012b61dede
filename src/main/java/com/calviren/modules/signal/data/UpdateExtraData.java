/*
 * Carries a MediaUser as extra user information plus a toReplace flag, as an IM data payload of
 * content type "updateExtra"; the manager in this document sends it with toReplace false and only
 * the video or audio field set.
 */
package com.calviren.modules.signal.data;

import com.alibaba.fastjson.JSON;
import com.calviren.modules.signal.models.MediaUser;
import com.calviren.tccore.modules.imclient.data.IMData;

public class UpdateExtraData extends IMData {
	public static final String CONTENT_TYPE = "updateExtra";
	private Boolean toReplace;
	private MediaUser extra;

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(super.toString());
		builder.append(" toReplace ").append(toReplace);
		// The extra user is written out as fastjson JSON text; a null extra leaves the suffix
		// empty.
		builder.append(" extra " + (extra != null ? JSON.toJSONString(extra) : ""));
		return builder.toString();
	}

	public Boolean getToReplace() {
		return toReplace;
	}

	public void setToReplace(Boolean toReplace) {
		this.toReplace = toReplace;
	}

	public MediaUser getExtra() {
		return extra;
	}

	public void setExtra(MediaUser extra) {
		this.extra = extra;
	}

}
