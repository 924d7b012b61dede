package com.lornevo.data.msgs;

public class ShareLocationTopic extends Topic {

	private static final long serialVersionUID = -5476758622669837891L;

	private String text;

	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	@Override
	public void fromJsonObject(com.google.gson.JsonObject jsonObject) {
		if(null == jsonObject){
			return;
		}
		super.fromJsonObject(jsonObject);
		com.google.gson.JsonElement element = jsonObject.get("content");
		// Content that is not a primitive is ignored, so text keeps its previous value.
		if(null != element){
			if(element.isJsonPrimitive()){
				String t = element.getAsString();
				// Text of up to 10000 chars is kept whole. Longer text is cut to 9999; for
				// example, 12000 chars become 9999.
				this.text = (t.length() > 10000 ? t.substring(0, 9999) : t) ;
			}
		}
	}
	@Override
	public com.google.gson.JsonObject toJsonObject() {
		com.google.gson.JsonObject object = super.toJsonObject();
		if(null != text){
			object.addProperty("content", text);
		}
		return object;
	}

	@Override
	public void fromContentJsonElement(com.google.gson.JsonElement json) {
		// Unlike fromJsonObject, this path applies no length cap.
		this.text = json.getAsString();
	}
	@Override
	public com.google.gson.JsonElement toContentJsonElement() {
		if(null == this.text){
			return null;
		}
		return new com.google.gson.JsonPrimitive(this.text);
	}

    @Override
    public Topic toForwardTopic(){
        ShareLocationTopic nt= (ShareLocationTopic)super.toForwardTopic();
        nt.setText(this.getText());
        return nt;
    }
}
