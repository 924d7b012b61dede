/*
 * Holds the parts of a rich topic (category, text node, image and video node lists, location node)
 * and turns them into JSON and back. fromContentJsonElement fills the parts from an object keyed
 * by the FIELD_ constants, and toContentJsonElement builds that object again. toJsonObject stores
 * the content object as a string under "content". toPageJson and getMultiPartPathMap read the same
 * parts to build a flat page array and an id-to-local-file map.
 */
package com.lornevo.data.msgs;

import com.lornevo.data.ImageNode;
import com.lornevo.data.LocationNode;
import com.lornevo.data.TextNode;
import com.lornevo.data.VideoNode;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SortRichTopic extends Topic {
	private static final long serialVersionUID = 2038632029508772602L;
	
	public static final String FIELD_CATEGORY = "category";
	public static final String FIELD_TEXTNODE = "textNode";
	public static final String FIELD_IMAGENODELIST = "imageNodeList";
	public static final String FIELD_VIDEONODELIST = "videoNodeList";
	public static final String FIELD_LOCATIONNODE = "locationNode";
	
	/**
	 * Each part is optional. A null part is left out of every JSON form and map built in this
	 * class.
	 */
	private Category category;
	private TextNode textNode;
	private List<ImageNode> imageList;
	private List<VideoNode> videoList;
	private LocationNode locaitonNode;

	public TextNode getTextNode() {
		return textNode;
	}

	public void setTextNode(TextNode textNode) {
		this.textNode = textNode;
	}

	public List<ImageNode> getImageList() {
		return imageList;
	}

	public void setImageList(List<ImageNode> imageList) {
		this.imageList = imageList;
	}

	public List<VideoNode> getVideoList() {
		return videoList;
	}

	public void setVideoList(List<VideoNode> videoList) {
		this.videoList = videoList;
	}

	public LocationNode getLocaitonNode() {
		return locaitonNode;
	}

	public void setLocaitonNode(LocationNode locaitonNode) {
		this.locaitonNode = locaitonNode;
	}

	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}
	
	/**
	 * The content object is turned into a string under "content", so a reader gets a JSON string
	 * there and must parse it before the FIELD_ keys can be read.
	 */
	@Override
	public JsonObject toJsonObject() {
		JsonObject jsonObject = super.toJsonObject();
		
		JsonElement contentElement = this.toContentJsonElement();
		jsonObject.addProperty("content", contentElement.toString());
		
		return jsonObject;
	}

	public void fromJonsObject(JsonObject jsonObject) {
		if(jsonObject == null || !(jsonObject instanceof JsonObject)) {
			return;
		}
		
		super.fromJsonObject(jsonObject);
		
		JsonElement contentJsonElement = jsonObject.get("content");
		if(contentJsonElement==null) {
			return;
		}
		
		// content may arrive as a JSON string
		if(!contentJsonElement.isJsonObject()) {
			JsonParser parser = new JsonParser();
			contentJsonElement = parser.parse(contentJsonElement.getAsString());
		}
		
		JsonObject contentJsonObject = contentJsonElement.getAsJsonObject();
		JsonElement itemsJsonElement = contentJsonObject.get("items");
		if(itemsJsonElement!=null  && itemsJsonElement.isJsonArray()) {
			JsonArray itemsJsonArray = itemsJsonElement.getAsJsonArray();
			for (int i = 0; i < itemsJsonArray.size(); i++) {
				JsonElement itemJsonElement = itemsJsonArray.get(i);
				if(itemJsonElement.isJsonObject()) {
					JsonObject itemJsonObject = itemJsonElement.getAsJsonObject();
				}
			}
		}
	}

	@Override
	public void fromContentJsonElement(JsonElement jsonElement) {
		if(jsonElement.isJsonObject()) {
			JsonObject contentJsonObject = jsonElement.getAsJsonObject();
			
			JsonElement jsonElement2 = contentJsonObject.get(FIELD_CATEGORY);
			if(jsonElement2!=null && jsonElement2.isJsonObject()) {
				Category category = new Category();
				category.fromJsonObject(jsonElement2.getAsJsonObject());
				this.setCategory(category);
			}
			
			jsonElement2 = contentJsonObject.get(FIELD_TEXTNODE);
			if(jsonElement2!=null && jsonElement2.isJsonObject()) {
				TextNode textNode = new TextNode();
				textNode.fromJsonObject(jsonElement2.getAsJsonObject());
				this.setTextNode(textNode);
			}
			
			jsonElement2 = contentJsonObject.get(FIELD_IMAGENODELIST);
			// List entries that are not objects are skipped, so [{..}, "x", {..}] gives a two-node
			// list. An empty array gives an empty list, not null.
			if(jsonElement2 != null && jsonElement2.isJsonArray()) {
				JsonArray array = jsonElement2.getAsJsonArray();
				List<ImageNode> list = new ArrayList<ImageNode>();
				
				for (int i = 0; i < array.size(); i++) {
					JsonElement ele = array.get(i);
					if(ele==null || ele.isJsonObject()==false) {
						continue;
					}
					
					ImageNode node = new ImageNode();
					node.fromJsonObject(ele.getAsJsonObject());
					list.add(node);
				}
				this.setImageList(list);
			}
			
			jsonElement2 = contentJsonObject.get(FIELD_VIDEONODELIST);
			if(jsonElement2 != null && jsonElement2.isJsonArray()) {
				JsonArray array = jsonElement2.getAsJsonArray();
				List<VideoNode> list = new ArrayList<VideoNode>();
				
				for (int i = 0; i < array.size(); i++) {
					JsonElement ele = array.get(i);
					if(ele==null || ele.isJsonObject()==false) {
						continue;
					}
					
					VideoNode node = new VideoNode();
					node.fromJsonObject(ele.getAsJsonObject());
					list.add(node);
				}
				this.setVideoList(list);
			}
			
			jsonElement2 = contentJsonObject.get(FIELD_LOCATIONNODE);
			if(jsonElement2 != null && jsonElement2.isJsonObject()) {
				LocationNode node = new LocationNode();
				node.fromJsonObject(jsonElement2.getAsJsonObject());
				this.setLocaitonNode(node);
			}
			
		}
	}

	@Override
	public JsonElement toContentJsonElement() {
		JsonObject contentJsonObject = new JsonObject();
		
		if(category != null) {
			contentJsonObject.add(FIELD_CATEGORY, category.toJsonObject());
		}
		
		if(textNode != null) {
			contentJsonObject.add(FIELD_TEXTNODE, textNode.toJsonObject());
		}
		
		if(imageList != null && imageList.size()>0) {
			JsonArray array = new JsonArray();
			JsonParser parser = new JsonParser();
			for (ImageNode node : imageList) {
				JsonObject json = node.toJsonObject();
				// Parsing the node's JSON text again builds a separate tree, so the array shares
				// no element objects with the node's own output.
				JsonElement ele = parser.parse(json.toString());
				array.add(ele);
			}
			contentJsonObject.add(FIELD_IMAGENODELIST, array);
		}
		
		if(videoList != null && videoList.size()>0) {
			JsonArray array = new JsonArray();
			JsonParser parser = new JsonParser();
			for (VideoNode node : videoList) {
				JsonObject json = node.toJsonObject();
				JsonElement ele = parser.parse(json.toString());
				array.add(ele);
			}
			contentJsonObject.add(FIELD_VIDEONODELIST, array);
		}
		
		if(locaitonNode != null) {
			contentJsonObject.add(FIELD_LOCATIONNODE, locaitonNode.toJsonObject());
		}
		
		
		return contentJsonObject;
	}

	/**
	 * The array order is fixed: the text first, then each image, each video, and the location
	 * last. The text is added only if its string is set, and an empty list adds nothing; the array
	 * is returned as a JSON string.
	 */
	public String toPageJson() {
		JsonParser parser = new JsonParser();
		JsonArray jsonArray = new JsonArray();
		
		if(textNode!=null && textNode.getText()!=null) {
			JsonObject object = textNode.toNodePageJson();
			object = (JsonObject) parser.parse(object.toString());
			jsonArray.add(object);
		}
		
		if(imageList != null) {
			for(ImageNode node : imageList) {
				JsonObject object = node.toNodePageJson();
				object = (JsonObject) parser.parse(object.toString());
				jsonArray.add(object);
			}
		}
		

		if(videoList != null) {
			for(VideoNode node : videoList) {
				JsonObject object = node.toNodePageJson();
				object = (JsonObject) parser.parse(object.toString());
				jsonArray.add(object);
			}
		}
		
		if(locaitonNode!=null) {
			JsonObject object = locaitonNode.toNodePageJson();
			object = (JsonObject) parser.parse(object.toString());
			jsonArray.add(object);
		}
			
		
		return jsonArray.toString();
	}
	
	/**
	 * Each image or video node adds two entries: resource id to local file, and thumbnail id to
	 * local thumbnail. Because the keys are ids, a repeated id keeps the path of the last node
	 * put; for example, two images that both have thumbnail id "t" leave only the second thumbnail
	 * path.
	 */
	public HashMap<String, String> getMultiPartPathMap() {
		HashMap<String, String> multiPartPathMap = new HashMap<String, String>();
		
		if(imageList != null) {
			for(ImageNode node : imageList) {
				multiPartPathMap.put(node.getResourceId(), node.getResourceLocalPath());
				multiPartPathMap.put(node.getThumbRid(), node.getThumbLocalPath());
			}
		}
		
		if(videoList != null) {
			for(VideoNode node : videoList) {
				multiPartPathMap.put(node.getResourceId(), node.getResourceLocalPath());
				multiPartPathMap.put(node.getThumbRid(), node.getThumbLocalPath());
			}
		}
		
		return multiPartPathMap;
	}
	
}
