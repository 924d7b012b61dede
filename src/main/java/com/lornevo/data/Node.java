/*
 * Abstract serializable base for content nodes that carries only an id and a type string, converts
 * those two values to and from a Gson JsonObject, and picks a concrete node through a factory
 * chosen by the type string. The remaining FIELD_ constants are JSON key names that are not
 * handled in this class.
 */
package com.lornevo.data;

import com.lornevo.data.msgs.node.factory.FileNodeFactory;
import com.lornevo.data.msgs.node.factory.INodeFactory;
import com.lornevo.data.msgs.node.factory.ImageNodeFactory;
import com.lornevo.data.msgs.node.factory.LinkNodeFactory;
import com.lornevo.data.msgs.node.factory.LocationNodeFactory;
import com.lornevo.data.msgs.node.factory.TextNodeFactory;
import com.lornevo.data.msgs.node.factory.VideoNodeFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;

public abstract class Node implements Serializable {

	private static final long serialVersionUID = -7507138508724792784L;

	public static final String NODE_TYPE_FILES = "files";
	public static final String NODE_TYPE_DESCRIPTION = "description";
	public static final String NODE_TYPE_IMAGE = "image";
	public static final String NODE_TYPE_VIDEO = "video";
	/**
	 * The link node type is keyed by the string "website", so the factory method selects
	 * LinkNodeFactory for that value.
	 */
	public static final String NODE_TYPE_LINK = "website";
	public static final String NODE_TYPE_LOCATION = "location";

	public final static String FIELD_ID = "id";
	public final static String FIELD_TYPE = "type";

	public final static String FIELD_DESC = "desc";
	public final static String FIELD_RID = "rid";
	public final static String FIELD_TRID = "trid";
	public final static String FIELD_DURATION = "duration";
	public final static String FIELD_RSIZE = "rsize";
	public final static String FIELD_TPATH = "thumblocalpath";
	public final static String FIELD_LENGTH = "length";
	public final static String FIELD_NAME = "name";
	public final static String FIELD_LA = "la";
	public final static String FIELD_LO = "lo";
	public final static String FIELD_ADDRESS = "address";
	public final static String FIELD_RPATH = "localPath";

	protected String id;
	protected String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}


	/**
	 * Null fields are left out rather than written as JSON null, so a node with neither id nor
	 * type yields an empty object {}.
	 */
	public JsonObject toJsonObject() {
		JsonObject jo = new JsonObject();
		if (id != null) {
			jo.addProperty(FIELD_ID, id);
		}
		if (type != null) {
			jo.addProperty(FIELD_TYPE, type);
		}
		return jo;
	}

	/**
	 * A null argument is ignored, and a missing or JSON-null key leaves the current field value
	 * unchanged, so a partial object updates only what it contains.
	 */
	public void fromJsonObject(JsonObject object) {
		if (object != null && object instanceof JsonObject) {
			JsonElement jsonElement = object.get(FIELD_ID);
			if (jsonElement != null &&  !jsonElement.isJsonNull()) {
				this.id = jsonElement.getAsString();
			}
			jsonElement = object.get(FIELD_TYPE);
			if (jsonElement != null &&  !jsonElement.isJsonNull()) {
				this.type = jsonElement.getAsString();
			}
		}
	}


	/**
	 * Matches the string exactly and case-sensitively against the type constants, e.g. "image"
	 * selects ImageNodeFactory and returns its createNode result; an unknown value returns null,
	 * and a null argument throws NullPointerException because equals is called on it.
	 */
	public static Node createNodeInstanceByContentType(String contentType) {
		Node node = null;
		INodeFactory nfactory = null;
		if (contentType.equals(NODE_TYPE_DESCRIPTION)) {
			nfactory = new TextNodeFactory();
		}else if (contentType.equals(NODE_TYPE_IMAGE)) {
			nfactory = new ImageNodeFactory();
		} else if (contentType.equals(NODE_TYPE_VIDEO)) {
			nfactory = new VideoNodeFactory();
		} else if (contentType.equals(NODE_TYPE_LOCATION)) {
			nfactory = new LocationNodeFactory();
		} else if (contentType.equals(NODE_TYPE_LINK)) {
			nfactory = new LinkNodeFactory();
		} else if (contentType.equals(NODE_TYPE_FILES)) {
			nfactory = new FileNodeFactory();
		} 
		if (nfactory != null) {
			node = nfactory.createNode();
		}
		return node;
	}

}
