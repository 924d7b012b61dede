package com.lornevo.data.msgs;

import com.lornevo.data.DataObject;
import com.lornevo.data.FileNode;
import com.lornevo.data.ImageNode;
import com.lornevo.data.LinkNode;
import com.lornevo.data.LocationNode;
import com.lornevo.data.Node;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.TextNode;
import com.lornevo.data.VideoNode;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds either a note or a comment on a note. Incoming JSON arrives in several shapes, so the
 * parse methods below write overlapping fields and the order of calls matters.
 */
public class NoteMessage extends DataObject
{
    private static final long	   serialVersionUID						      =-6477774688439478454L;
    /**
     * Type codes read from "type". fromTimeLineJsonObject parses the remaining fields only for
     * TYPE_NOTE or TYPE_COMMENT.
     */
    public static final int        TYPE_NOTE                                     =1;
    public static final int        TYPE_COMMENT                                  =10;
    /**
     * When "type" is absent, "indexType" is matched against these strings to derive the type code.
     */
    public static final String     INDEXTTYPE_NOTE="note";
    public static final String     INDEXTTYPE_COMMENT="comment";

    public static final String     SERCHED_HIGHLIGHT_CT_TEXT                     ="text";
    public static final String     SERCHED_HIGHLIGHT_CT_FILE                     ="file";

    public static final String     FIELD_TITLE                                   ="title";
    public static final String     FIELD_TEID                                    ="teid";
    public static final String     FIELD_USER                                    ="user";
    public static final String     FIELD_IMAGES                                  ="images";
    public static final String     FIELD_VIDEOS                                  ="videos";
    public static final String     FIELD_FILES                                   ="files";
    public static final String     FIELD_FILENAME                                ="filename";
    public static final String     FIELD_CONTENT                                 ="content";
    public static final String     FIELD_LOCATION                                ="loc";
    public static final String     FIELD_WEBS                                    ="webs";
    public static final String     FIELD_CREATETIME                              ="createTime";
    public static final String     FIELD_UPDATETIME                              ="updateTime";
    public static final String     FIELD_COMMENTNUMBER                           ="cNum";
    public static final String     FIELD_AUDIOS                                  ="audios";
    /**
     * This key is read from inside the "content" object when the highlight content type is "file".
     */
    public static final String     FIELD_SEARCHED_HIGHLIGHT_RNAME                ="name";
    public static final String     FIELD_SERCHED_HIGHLIGHT_CONTENTTYPE           ="contentType";
    public static final String     FIELD_INDEXTYPE                               ="indexType";
    public static final String     FIELD_LOLA                               ="lola";
    public static final String     FIELD_LOCNAME                               ="locName";
    public static final String     FIELD_DESP                               ="desp";
    public static final String     FIELD_ADDRESS                               ="address";
    public static final String     FIELD_TERMINAL="terminal";
    public static final String     FIELD_TYPE="type";
    public static final String     FIELD_ISDEL="isDel";

    @SerializedName(FIELD_TEID)
    private String teId;
    @SerializedName("nid")
    private String noteId;

    @SerializedName(FIELD_TERMINAL)
    private String terminal;

    @SerializedName(FIELD_USER)
    private SimpleUser creator;
    @SerializedName(FIELD_IMAGES)
    private List<ImageNode> imageList;
    @SerializedName(FIELD_VIDEOS)
    private List<VideoNode> videoList;
    @SerializedName(FIELD_FILES)
    private List<FileNode> fileList;

    /**
     * This field has no serialized name. It is filled from "desp", or from a primitive "content",
     * as a "description" node.
     */
    private TextNode textNode;

    @SerializedName(FIELD_LOCATION)
    private LocationNode locationNode;
    @SerializedName(FIELD_WEBS)
    private LinkNode linkNode;

    @SerializedName(FIELD_CREATETIME)
    private Long createTime;
    @SerializedName(FIELD_UPDATETIME)
    private Long updateTime;
    @SerializedName(FIELD_COMMENTNUMBER)
    private int commentNum;

    @SerializedName(FIELD_FILENAME)
    private String fileName;

    @SerializedName(FIELD_TYPE)
    private int type;

    /**
     * Filled from "id" by the comment parse path.
     */
    private String cId;

    private String teTitle;

    private boolean isDeleted;

    private String searchedHighLightRName;

    private String searchedHighLightContent;

    private String searchedHighLightContentType;

    public String getTeId()
    {
        return teId;
    }

    public void setTeId(String teId)
    {
        this.teId=teId;
    }

    public int getType()
    {
        return type;
    }

    public void setType(int type)
    {
        this.type=type;
    }

    public String getcId()
    {
        return cId;
    }

    public void setcId(String cId)
    {
        this.cId=cId;
    }

    public String getTerminal()
    {
        return terminal;
    }

    public void setTerminal(String terminal)
    {
        this.terminal=terminal;
    }

    public SimpleUser getCreator()
    {
        // A missing creator is replaced by the default user and stored, so later calls return that
        // same object instead of null.
        if(creator==null)
        {
            creator=SimpleUser.getDefaultSimpleUser();
        }
        return creator;
    }

    public void setCreator(SimpleUser creator)
    {
        this.creator=creator;
    }

    public List<ImageNode> getImageList()
    {
        return imageList;
    }

    public void setImageList(List<ImageNode> imageList)
    {
        this.imageList=imageList;
    }

    public List<VideoNode> getVideoList()
    {
        return videoList;
    }

    public void setVideoList(List<VideoNode> videoList)
    {
        this.videoList=videoList;
    }

    public TextNode getTextNode()
    {
        return textNode;
    }

    public void setTextNode(TextNode textNode)
    {
        this.textNode=textNode;
    }

    public LocationNode getLocationNode()
    {
        return locationNode;
    }

    public void setLocationNode(LocationNode locationNode)
    {
        this.locationNode=locationNode;
    }

    public Long getCreateTime()
    {
        return createTime;
    }

    public void setCreateTime(Long createTime)
    {
        this.createTime=createTime;
    }

    public Long getUpdateTime()
    {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime)
    {
        this.updateTime=updateTime;
    }

    public int getCommentNum()
    {
        return commentNum;
    }

    public void setCommentNum(int commentNum)
    {
        this.commentNum=commentNum;
    }

    public LinkNode getLinkNode()
    {
        return linkNode;
    }

    public void setLinkNode(LinkNode linkNode)
    {
        this.linkNode=linkNode;
    }

    public String getTeTitle()
    {
        return teTitle;
    }

    public void setTeTitle(String teTitle)
    {
        this.teTitle=teTitle;
    }

    public boolean isDeleted()
    {
        return isDeleted;
    }

    public void setDeleted(boolean isDeleted)
    {
        this.isDeleted=isDeleted;
    }

    public String getNoteId()
    {
        return noteId;
    }

    public void setNoteId(String noteId)
    {
        this.noteId=noteId;
    }

    public List<FileNode> getFileList()
    {
        return fileList;
    }

    public void setFileList(List<FileNode> fileList)
    {
        this.fileList=fileList;
    }

    public String getSearchedHighLightRName()
    {
        return searchedHighLightRName;
    }

    public void setSearchedHighLightRName(String searchedHighLightRName)
    {
        this.searchedHighLightRName=searchedHighLightRName;
    }

    public String getSearchedHighLightContent()
    {
        return searchedHighLightContent;
    }

    public void setSearchedHighLightContent(String searchedHighLightContent)
    {
        this.searchedHighLightContent=searchedHighLightContent;
    }

    public String getSearchedHighLightContentType()
    {
        return searchedHighLightContentType;
    }

    public void setSearchedHighLightContentType(String searchedHighLightContentType)
    {
        this.searchedHighLightContentType=searchedHighLightContentType;
    }

    public String getFileName()
    {
        return fileName;
    }

    /**
     * "type" takes precedence over "indexType". If neither gives a known code, type keeps its
     * prior value, and only the title is read.
     */
    public void fromTimeLineJsonObject(com.google.gson.JsonObject json)
    {
        if(json==null||!json.isJsonObject()){return;}

        com.google.gson.JsonElement
        typeElement=json.get(NoteMessage.FIELD_TYPE);

        if(typeElement!=null){
            // A "type" value that is not numeric throws, as Gson's getAsInt does.
            type=typeElement.getAsInt();
        }else{
            typeElement=json.get(NoteMessage.FIELD_INDEXTYPE);
            if(typeElement!=null&&typeElement.getAsString().equals(NoteMessage.INDEXTTYPE_NOTE)){
                type=TYPE_NOTE;
            }else
            if(typeElement!=null&&typeElement.getAsString().equals(NoteMessage.INDEXTTYPE_COMMENT)){
                type=TYPE_COMMENT;
            }
        }

        com.google.gson.JsonElement titleElement=json.get(NoteMessage.FIELD_TITLE);
        if(titleElement!=null){
            teTitle=titleElement.getAsString();
        }

        // The comment shape and the note shape are read by different methods because they use
        // "content" and ids differently.
        if(type==TYPE_COMMENT){
            fromJonsObject2SpecialNote(json);
        }
        else
        if(type==TYPE_NOTE){
            fromJsonObject(json);
        }
    }

    /**
     * Reads the comment shape. "id" goes to cId and "nid" goes to the inherited id, not to noteId.
     * "content" here is a plain string that goes to searchedHighLightContent, not to textNode.
     */
    public void fromJonsObject2SpecialNote(com.google.gson.JsonObject json)
    {
        if(json==null||!json.isJsonObject()){return;}

        com.google.gson.JsonElement
        element=json.get("id");

        if(element!=null){
            cId=element.getAsString();
        }

        element=json.get("nid");
        if(element!=null){
            id=element.getAsString();
        }

        element=json.get(FIELD_TEID);
        if(element!=null){
            teId=element.getAsString();
        }

        element=json.get(NoteMessage.FIELD_TERMINAL);
        if(element!=null){
            terminal=element.getAsString();
        }


        element=json.get(FIELD_UPDATETIME);
        if(element!=null){
            updateTime=element.getAsLong();
        }

        element=json.get(FIELD_CREATETIME);
        if(element!=null){
            createTime=element.getAsLong();
        }

        element=json.get(FIELD_USER);
        if(element!=null&&element.isJsonObject()){
            SimpleUser su=new SimpleUser();
            su.fromJsonObject(element.getAsJsonObject());
            creator=su;
        }

        element=json.get(FIELD_DESP);
        if(element!=null){
            TextNode textNode=(TextNode)Node.createNodeInstanceByContentType("description");
            textNode.setText(element.getAsString());
            this.textNode=textNode;
        }

        element=json.get(FIELD_CONTENT);
        if(element!=null){
            searchedHighLightContent=element.getAsString();
        }
    }

    @Override
    public void fromJsonObject(com.google.gson.JsonObject json)
    {
        if(json==null||!json.isJsonObject()){return;}

        // Base fields are parsed first, so the assignments below win for any key both read.
        super.fromJsonObject(json);

        com.google.gson.JsonElement
        element=json.get(NoteMessage.FIELD_TEID);
        if(element!=null){
            teId=element.getAsString();
        }

        element=json.get(NoteMessage.FIELD_TERMINAL);
        if(element!=null){
            terminal=element.getAsString();
        }

        element=json.get(NoteMessage.FIELD_COMMENTNUMBER);
        if(element!=null){
            commentNum=element.getAsInt();
        }

        element=json.get(NoteMessage.FIELD_CREATETIME);
        if(element!=null){
            createTime=element.getAsLong();
        }

        element=json.get(NoteMessage.FIELD_UPDATETIME);
        if(element!=null){
            updateTime=element.getAsLong();
        }

        element=json.get(NoteMessage.FIELD_USER);
        if(element!=null&&element.isJsonObject()){
            com.google.gson.JsonObject userJsonObject=element.getAsJsonObject();
            SimpleUser su=new SimpleUser();
            su.fromJsonObject(userJsonObject);
            creator=su;
        }

        element=json.get(NoteMessage.FIELD_DESP);
        if(element!=null){
            TextNode textNode=(TextNode)Node.createNodeInstanceByContentType("description");
            textNode.setText(element.getAsString());
            this.textNode=textNode;
        }

        // "content" may be an object carrying a nested "content" and "filename", or a primitive.
        element=json.get(NoteMessage.FIELD_CONTENT);
        if(element!=null&&element.isJsonObject()){
            com.google.gson.JsonObject contentObject=element.getAsJsonObject();
            if(contentObject!=null){
                com.google.gson.JsonElement contentElement=contentObject.get(NoteMessage.FIELD_CONTENT);
                if(contentElement!=null){
                    searchedHighLightContent=contentElement.getAsString();
                }
                com.google.gson.JsonElement fileNameElement=contentObject.get(NoteMessage.FIELD_FILENAME);
                if(fileNameElement!=null){
                    fileName=fileNameElement.getAsString();
                }
            }
        }
        // A primitive "content" replaces any description already set from "desp".
        if(element!=null&&element.isJsonPrimitive()){
            TextNode textNode=(TextNode)Node.createNodeInstanceByContentType("description");
            textNode.setText(element.getAsString());
            this.textNode=textNode;
        }

        element=json.get(NoteMessage.FIELD_LOCATION);
        if(element!=null){
            LocationNode loc=(LocationNode)Node.createNodeInstanceByContentType("location");
            // "loc" is expected to be a JSON object; Gson's getAsJsonObject throws otherwise.
            loc.fromNoteMessageJsonObject(element.getAsJsonObject());
            locationNode=loc;
        }

        element=json.get(NoteMessage.FIELD_IMAGES);
        if(element!=null&&element.isJsonArray()){
            com.google.gson.JsonArray imageArray=element.getAsJsonArray();
            // Entries that are not objects are skipped. The list is assigned only when at least
            // one image was parsed, so an empty array keeps the previous list, which may be null.
            ArrayList<ImageNode> imageList=new ArrayList<>(0);
            for(int i=0;i<imageArray.size();i++){
                com.google.gson.JsonElement imageElement=imageArray.get(i);
                if(imageElement!=null&&imageElement.isJsonObject()){
                    ImageNode in=(ImageNode)Node.createNodeInstanceByContentType("image");
                    in.fromJsonObject(imageElement.getAsJsonObject());
                    imageList.add(in);
                }
            }
            if(imageList.size()>0){
                this.imageList=imageList;
            }
        }

        element=json.get(NoteMessage.FIELD_VIDEOS);
        if(element!=null&&element.isJsonArray()){
            com.google.gson.JsonArray videoArray=element.getAsJsonArray();
            // Same rule as images: an empty result leaves videoList unchanged.
            ArrayList<VideoNode> videoList=new ArrayList<>(0);
            for(int i=0;i<videoArray.size();i++){
                com.google.gson.JsonElement videoElement=videoArray.get(i);
                if(videoElement!=null&&videoElement.isJsonObject()){
                    VideoNode vn=(VideoNode)Node.createNodeInstanceByContentType("video");
                    vn.fromJsonObject(videoElement.getAsJsonObject());
                    videoList.add(vn);
                }
            }
            if(videoList.size()>0){
                this.videoList=videoList;
            }
        }

        element=json.get(NoteMessage.FIELD_FILES);
        if(element!=null&&element.isJsonArray()){
            com.google.gson.JsonArray FileArray=element.getAsJsonArray();
            // Every entry is parsed as an object. An empty result leaves fileList unchanged.
            ArrayList<FileNode> fileList=new ArrayList<>(0);
            for(int i=0;i<FileArray.size();i++){
                com.google.gson.JsonElement fileElement=FileArray.get(i);
                FileNode fn=(FileNode)Node.createNodeInstanceByContentType("files");
                fn.fromJsonObject(fileElement.getAsJsonObject());
                fileList.add(fn);
            }
            if(fileList.size()>0){
                this.fileList=fileList;
            }
        }

        element=json.get(NoteMessage.FIELD_WEBS);
        if(element!=null&&element.isJsonArray()&&element.getAsJsonArray().size()>0){
            LinkNode linkNode=(LinkNode)Node.createNodeInstanceByContentType("website");
            // Only the first entry of "webs" becomes the link node.
            linkNode.fromJsonObject(element.getAsJsonArray().get(0).getAsJsonObject());
            this.linkNode=linkNode;
        }

        element=json.get(FIELD_ISDEL);
        if(element!=null){
            isDeleted=element.getAsBoolean();
        }

        // This runs after the "content" handling above, so it overwrites searchedHighLightContent
        // when the highlight content type is "file" or "text".
        element=json.get(FIELD_SERCHED_HIGHLIGHT_CONTENTTYPE);
        if(element!=null){
            searchedHighLightContentType=element.getAsString();
            if(SERCHED_HIGHLIGHT_CT_FILE.equals(searchedHighLightContentType)){
                element=json.get(FIELD_CONTENT);
                if(element!=null&&element.isJsonObject()){
                    com.google.gson.JsonObject contentObject=element.getAsJsonObject();
                    if(contentObject!=null){
                        com.google.gson.JsonElement contentElement=contentObject.get(NoteMessage.FIELD_CONTENT);
                        if(contentElement!=null){
                            searchedHighLightContent=contentElement.getAsString();
                        }
                        // For file hits, the matched file's name is read from "name" inside the
                        // content object.
                        element=contentObject.get(FIELD_SEARCHED_HIGHLIGHT_RNAME);
                        if(element!=null){
                            searchedHighLightRName=element.getAsString();
                        }
                    }
                }
            }
            else
            if(SERCHED_HIGHLIGHT_CT_TEXT.equals(searchedHighLightContentType)){
                // For text hits, "content" is read as a plain string.
                element=json.get(FIELD_CONTENT);
                if(element!=null){
                    searchedHighLightContent=element.getAsString();
                }
            }
        }
    }

    /**
     * Builds {"elements":[...]} in a fixed order: text, images, videos, files, location, link. The
     * three lists are iterated without a null check, so they must be set before this is called.
     * fromJsonObject leaves them null when the arrays are absent or empty.
     */
    public String toPageJson()
    {
        com.google.gson.JsonArray elements=new com.google.gson.JsonArray();
        // The text node is included only when it has non-null text.
        if(textNode!=null&&textNode.getText()!=null){
            elements.add(textNode.toNodePageJson());
        }
        for(ImageNode node : imageList){
            elements.add(node.toNodePageJson());
        }
        for(VideoNode node : videoList){
            elements.add(node.toNodePageJson());
        }
        for(FileNode node : fileList){
            elements.add(node.toNodePageJson());
        }
        if(locationNode!=null){
            elements.add(locationNode.toNodePageJson());
        }
        if(linkNode!=null){
            elements.add(linkNode.toNodePageJson());
        }
        com.google.gson.JsonObject pageJson=new com.google.gson.JsonObject();
        pageJson.add("elements",elements);
        return pageJson.toString();
    }

    /**
     * Maps each resource id to its local path, including thumbnails, for multipart upload. The
     * same non-null list precondition applies. When ids repeat, the path put last is kept.
     */
    public HashMap<String, String> getMultiPartPathMap()
    {
        HashMap<String,String> pathMap=new HashMap<>();
        for(ImageNode node : imageList){
            pathMap.put(node.getResourceId(),node.getResourceLocalPath());
            pathMap.put(node.getThumbRid(),node.getThumbLocalPath());
        }
        for(VideoNode node : videoList){
            pathMap.put(node.getResourceId(),node.getResourceLocalPath());
            pathMap.put(node.getThumbRid(),node.getThumbLocalPath());
        }
        for(FileNode node : fileList){
            pathMap.put(node.getRid(),node.getPath());
        }
        return pathMap;
    }
    /**
     * Rewrites ids using a map from local resource id to uploaded id. Ids not in the map are left
     * as they are. For example, {"r1":"s9"} turns an image resourceId of "r1" into "s9" while its
     * thumb id stays unchanged unless it is also mapped. A null or empty map does nothing. A
     * non-empty map needs non-null image, video and file lists.
     */
    public void setUploadedResId(HashMap<String, String> r2iMap)
    {
        if(r2iMap==null||r2iMap.isEmpty()){return;}
        for(ImageNode node : imageList){
            if(r2iMap.containsKey(node.getResourceId())){
                node.setResourceId(r2iMap.get(node.getResourceId()));
            }
            if(r2iMap.containsKey(node.getThumbRid())){
                node.setThumbRid(r2iMap.get(node.getThumbRid()));
            }
        }
        for(VideoNode node : videoList){
            if(r2iMap.containsKey(node.getResourceId())){
                node.setResourceId(r2iMap.get(node.getResourceId()));
            }
            if(r2iMap.containsKey(node.getThumbRid())){
                node.setThumbRid(r2iMap.get(node.getThumbRid()));
            }
        }
        for(FileNode node : fileList){
            if(r2iMap.containsKey(node.getRid())){
                node.setRid(r2iMap.get(node.getRid()));
            }
        }
    }

    @Override
    public String toString()
    {
        return "NoteMessage{"+"teId='"+teId+'\''+", terminal='"+terminal+'\''+", creator="+creator+", imageList="+imageList+", videoList="+videoList+", fileList="+fileList+", textNode="+textNode+", locationNode="+locationNode+", linkNode="+linkNode+", createTime="+createTime+", updateTime="+updateTime+", commentNum="+commentNum+", fileName='"+fileName+'\''+", type="+type+", cId='"+cId+'\''+", teTitle='"+teTitle+'\''+", isDeleted="+isDeleted+", noteId='"+noteId+'\''+", searchedHighLightRName='"+searchedHighLightRName+'\''+", searchedHighLightContent='"+searchedHighLightContent+'\''+", searchedHighLightContentType='"+searchedHighLightContentType+'\''+'}';
    }
}
