/*
 * Models a message topic that points to a media resource and converts it to and from Gson JSON.
 * Incoming data goes through fromJsonObject, which reads the outer object through Topic and then
 * the media fields nested under content, or through fromContentJsonElement when only the content
 * is at hand. Outgoing data is built by toJsonObject, which stores content as a JSON string, or by
 * toContentJsonElement, whose object the upload variants then change. The size arrays, resource
 * IDs, length, duration, name and caption are the state all these paths share, while progress and
 * playing state never enter JSON.
 */
package com.lornevo.data.msgs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.Arrays;

public class MediaTopic extends Topic {
    private static final long serialVersionUID = -7605393395491576800L;

    /**
     * progress and isPlaying live only in memory and in toString: no JSON method here reads or
     * writes them, and toForwardTopic does not copy them.
     */
    private int progress;//进度
    private boolean isPlaying;//是否正在播放
    /**
     * Stays null until set or read from JSON; while null, the length key is left out of the
     * output, and toForwardTopic may fill it from the local file's size.
     */
    protected Long length;//多媒体文件大小
    protected String resourceId;//资源ID
    /**
     * Read from and written to the trid key; toForwardTopic does not set it on the copy.
     */
    protected String tResourceId;//资源ID（trid）
    protected String localPath;//本地文件路径
    /**
     * Starts at 0 rather than null, so both toJsonObject and toContentJsonElement emit duration 0
     * unless it is explicitly set to null.
     */
    protected Integer duration = 0;//播放时间
    protected String name;//源文件名称
    /**
     * Each array is read and written as two slots, index 0 and 1; once an array is non-empty the
     * writers read both indices, and a null slot is written as JSON null.
     */
    private Integer[] small, big, original;//三种尺寸的宽和高
    private String caption;//附加说明

    public boolean isPlaying() {
        return isPlaying;
    }

    @Override
    public String toString() {
        return "MediaTopic{" +
                "progress=" + progress +
                ", isPlaying=" + isPlaying +
                ", length=" + length +
                ", resourceId='" + resourceId + '\'' +
                ", tResourceId='" + tResourceId + '\'' +
                ", localPath='" + localPath + '\'' +
                ", duration=" + duration +
                ", name='" + name + '\'' +
                ", small=" + Arrays.toString(small) +
                ", big=" + Arrays.toString(big) +
                ", original=" + Arrays.toString(original) +
                ", caption='" + caption + '\'' +
                '}';
    }

    public void setPlaying(boolean playing) {
        isPlaying = playing;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public Long getLength() {
        return length;
    }

    public void setLength(Long length) {
        this.length = length;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String gettResourceId() {
        return tResourceId;
    }

    public void settResourceId(String tResourceId) {
        this.tResourceId = tResourceId;
    }

    public Integer[] getSmall() {
        return small;
    }

    public void setSmall(Integer[] small) {
        this.small = small;
    }

    public Integer[] getBig() {
        return big;
    }

    public void setBig(Integer[] big) {
        this.big = big;
    }

    public Integer[] getOriginal() {
        return original;
    }

    public void setOriginal(Integer[] original) {
        this.original = original;
    }

    /**
     * Returns an empty string for a missing caption, while the writers check the field itself, so
     * a null caption leaves the caption key out.
     */
    public String getCaption() {
        return caption == null ? "" : caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    @Override
    public void fromJsonObject(JsonObject jsonObject) {
        // A null input leaves every field as it was.
        if (jsonObject == null || !(jsonObject instanceof JsonObject))
            return;
        super.fromJsonObject(jsonObject);
        // content may arrive as a nested object or as a string holding JSON; the string form is
        // parsed first, so both yield the same fields.
        JsonElement contentEl = jsonObject.get("content");
        if (contentEl != null) {
            JsonElement je = contentEl.isJsonObject() ? contentEl : new JsonParser().parse(contentEl
                    .getAsString());
            // Parsed text that is not a JSON object makes getAsJsonObject throw
            // IllegalStateException.
            JsonObject jo = je.getAsJsonObject();
            JsonElement lengthEl = jo.get("length");
            // Each key is optional; a missing key keeps the field's current value instead of
            // clearing it.
            if (lengthEl != null)
                length = lengthEl.getAsLong();
            JsonElement ridEl = jo.get("rid");
            if (ridEl != null && !ridEl.isJsonNull())
                resourceId = ridEl.getAsString();
            JsonElement tridEl = jo.get("trid");
            if (tridEl != null && !tridEl.isJsonNull())
                tResourceId = tridEl.getAsString();
            JsonElement durationEl = jo.get("duration");
            if (durationEl != null)
                duration = durationEl.getAsInt();
            JsonElement nameEl = jo.get("name");
            // Keeps only the part after the last backslash, so a name such as dir\clip.mp4 becomes
            // clip.mp4; names without a backslash are kept whole.
            if (nameEl != null) {
                String name = nameEl.getAsString();
                if (name.contains("\\")) {
                    name = name.substring(name.lastIndexOf("\\") + 1);
                }
                this.name = name;
            }
            JsonElement sjel = jo.get("small");
            // Reads only the first two entries and leaves a slot null when its entry is JSON null;
            // an array shorter than two makes JsonArray.get throw IndexOutOfBoundsException.
            if (sjel != null && sjel.isJsonArray()) {
                JsonArray sarr = sjel.getAsJsonArray();
                small = new Integer[2];
                for (int i = 0; i < 2; i++) {
                    JsonElement sel = sarr.get(i);
                    if (!sel.isJsonNull())
                        small[i] = sel.getAsInt();
                }
            }
            JsonElement bjel = jo.get("big");
            // Same two-slot read as small, except that each entry is passed straight to getAsInt.
            if (bjel != null && bjel.isJsonArray()) {
                JsonArray barr = bjel.getAsJsonArray();
                big = new Integer[2];
                for (int i = 0; i < 2; i++) {
                    JsonElement bel = barr.get(i);
                    big[i] = bel.getAsInt();
                }
            }
            JsonElement ojel = jo.get("original");
            if (ojel != null && ojel.isJsonArray()) {
                JsonArray oarr = ojel.getAsJsonArray();
                original = new Integer[2];
                for (int i = 0; i < 2; i++) {
                    JsonElement oel = oarr.get(i);
                    original[i] = oel.getAsInt();
                }
            }
            JsonElement cel = jo.get("caption");
            if (cel != null)
                caption = cel.getAsString();
        }
    }

    @Override
    public JsonObject toJsonObject() {
        // Starts from Topic's fields, gathers the media fields in a separate object and finally
        // stores that object as a string, the form fromJsonObject parses back.
        JsonObject jo = super.toJsonObject();
        JsonObject contentJo = new JsonObject();
        if (length != null) {
            contentJo.addProperty("length", length);
        }
        if (duration != null)
            contentJo.addProperty("duration", duration);
        if (resourceId != null)
            contentJo.addProperty("rid", resourceId);
        if (tResourceId != null)
            contentJo.addProperty("trid", tResourceId);
        if (name != null)
            contentJo.addProperty("name", name);
        // Each slot is printed and parsed again, so 120 becomes the number 120 and a null slot
        // becomes the text null, parsed to JSON null.
        if (small != null && small.length > 0) {
            JsonParser jp = new JsonParser();
            JsonArray sarr = new JsonArray();
            for (int i = 0; i < 2; i++) {
                sarr.add(jp.parse(this.small[i] + ""));
            }
            contentJo.add("small", sarr);
        }
        if (big != null && big.length > 0) {
            JsonParser jp = new JsonParser();
            JsonArray barr = new JsonArray();
            for (int i = 0; i < 2; i++) {
                barr.add(jp.parse(this.big[i] + ""));
            }
            contentJo.add("big", barr);
        }
        if (original != null && original.length > 0) {
            JsonParser jp = new JsonParser();
            JsonArray oarr = new JsonArray();
            for (int i = 0; i < 2; i++) {
                oarr.add(jp.parse(this.original[i] + ""));
            }
            contentJo.add("original", oarr);
        }
        if (caption != null) {
            contentJo.addProperty("caption", caption);
        }
        // Stored with addProperty, so content holds the object's JSON text rather than a nested
        // object.
        jo.addProperty("content", contentJo.toString());
        return jo;
    }

    @Override
    public void fromContentJsonElement(JsonElement contentElement) {
        // Any primitive, not only a string, is turned to text and parsed.
        if (contentElement.isJsonPrimitive()) {//如果 contentEl 是字符串，首先解析为json对象
            JsonParser jp = new JsonParser();
            contentElement = jp.parse(contentElement.getAsString());
        }
        JsonElement contentEl = contentElement;
        // Content that is not an object after parsing, such as an array, leaves every field
        // untouched.
        if (contentEl.isJsonObject()) {
            JsonObject jo = contentEl.getAsJsonObject();
            JsonElement lengthEl = jo.get("length");
            // Unlike fromJsonObject, each scalar key must be a primitive, so a JSON null or a
            // nested value is skipped instead of read.
            if (lengthEl != null && lengthEl.isJsonPrimitive())
                length = lengthEl.getAsLong();
            JsonElement ridEl = jo.get("rid");
            if (ridEl != null && ridEl.isJsonPrimitive())
                resourceId = ridEl.getAsString();
            JsonElement tridEl = jo.get("trid");
            if (tridEl != null && tridEl.isJsonPrimitive())
                tResourceId = tridEl.getAsString();
            JsonElement durationEl = jo.get("duration");
            if (durationEl != null && durationEl.isJsonPrimitive())
                duration = durationEl.getAsInt();
            JsonElement nameEl = jo.get("name");
            // The name is stored as given; the backslash trimming done in fromJsonObject does not
            // happen on this path.
            if (nameEl != null && nameEl.isJsonPrimitive())
                name = nameEl.getAsString();
            JsonElement sjel = jo.get("small");
            // Reads slots 0 and 1, leaving a slot null when its entry is JSON null.
            if (sjel != null && sjel.isJsonArray() && !sjel.isJsonNull()) {
                JsonArray sarr = sjel.getAsJsonArray();
                small = new Integer[2];
                for (int i = 0; i < 2; i++) {
                    JsonElement sel = sarr.get(i);
                    if (!sel.isJsonNull()) {
                        small[i] = sel.getAsInt();
                    }
                }
            }
            JsonElement bjel = jo.get("big");
            if (bjel != null && bjel.isJsonArray()) {
                JsonArray barr = bjel.getAsJsonArray();
                big = new Integer[2];
                for (int i = 0; i < 2; i++) {
                    JsonElement bel = barr.get(i);
                    big[i] = bel.getAsInt();
                }
            }
            JsonElement ojel = jo.get("original");
            if (ojel != null && ojel.isJsonArray()) {
                JsonArray oarr = ojel.getAsJsonArray();
                original = new Integer[2];
                for (int i = 0; i < 2; i++) {
                    JsonElement oel = oarr.get(i);
                    original[i] = oel.getAsInt();
                }

            }
            JsonElement cel = jo.get("caption");
            if (cel != null) {
                caption = cel.getAsString();
            }
        }

    }

    public JsonElement toContentJsonElement4Upload() {
        // Wraps each ID in braces, so a rid of r1 goes out as {r1}; IDs that are absent stay
        // absent.
        JsonObject contentJo = (JsonObject) toContentJsonElement();
        JsonElement ridEl = contentJo.get("rid");
        if (ridEl != null)
            contentJo.addProperty("rid", "{" + ridEl.getAsString()
                    + "}");
        JsonElement tridEl = contentJo.get("trid");
        if (tridEl != null)
            contentJo.addProperty("trid", "{" + tridEl.getAsString()
                    + "}");
        return contentJo;
    }

    public JsonObject toJsonObject4Upload() {
        // Starts from toJsonObject, then replaces its string content with the braced content
        // object, so upload data carries content nested rather than as text, plus type and cid
        // taken from contentType and id.
        JsonObject jo = toJsonObject();
        jo.add("content", (JsonObject) toContentJsonElement4Upload());
        jo.addProperty("type", contentType);
        jo.addProperty("cid", id);
        return jo;
    }

    @Override
    public JsonElement toContentJsonElement() {
        JsonObject je = new JsonObject();
        // Adds the media keys to the object Topic produces; the cast requires Topic's content to
        // be a JsonObject, or a ClassCastException is thrown.
        JsonObject contentJo = (JsonObject) super.toContentJsonElement();
        if (length != null) {
            contentJo.addProperty("length", length);
        }
        if (duration != null)
            contentJo.addProperty("duration", duration);
        if (name != null)
            contentJo.addProperty("name", name);
        if (resourceId != null)
            contentJo.addProperty("rid", resourceId);
        if (tResourceId != null)
            contentJo.addProperty("trid", tResourceId);
        if (small != null && small.length > 0) {
            JsonParser jp = new JsonParser();
            JsonArray sarr = new JsonArray();
            for (int i = 0; i < 2; i++) {
                sarr.add(jp.parse(this.small[i] + ""));
            }
            contentJo.add("small", sarr);
        }
        if (big != null && big.length > 0) {
            JsonParser jp = new JsonParser();
            JsonArray barr = new JsonArray();
            for (int i = 0; i < 2; i++) {
                barr.add(jp.parse(this.big[i] + ""));
            }
            contentJo.add("big", barr);
        }
        if (original != null && original.length > 0) {
            JsonParser jp = new JsonParser();
            JsonArray oarr = new JsonArray();
            for (int i = 0; i < 2; i++) {
                oarr.add(jp.parse(this.original[i] + ""));
            }
            contentJo.add("original", oarr);
        }
        if (caption != null) {
            contentJo.addProperty("caption", caption);
        }
        return contentJo;
    }

    @Override
    public Topic toForwardTopic() {
        // The copy comes from Topic.toForwardTopic and is cast, so it must be a MediaTopic.
        MediaTopic mt = (MediaTopic) super.toForwardTopic();
        // When length is unknown and localPath names an existing regular file, the file size is
        // stored on this topic itself before being copied; a null or empty path leaves length
        // null.
        if (length == null) {
            if (localPath == null || "".equals(localPath))
                ;
            else {
                File file = new File(localPath);
                if (file.exists() && file.isFile())
                    length = file.length();
            }
        }
        // tResourceId, progress and playing state are not set on the copy.
        mt.setDuration(duration);
        mt.setLength(length);
        mt.setName(name);
        mt.setResourceId(resourceId);
        mt.setLocalPath(localPath);
        // The size arrays are passed by reference, so the copy and this topic share the same
        // arrays.
        mt.setSmall(small);
        mt.setBig(big);
        mt.setOriginal(original);
        mt.setCaption(caption);
        return mt;
    }


}
