/*
 * Builds in-memory sample data: getNoteList returns 50 NoteMessage entries and getCommentList
 * returns 50 NoteComment entries, each keyed by its own random UUID id. Every note gets a freshly
 * created creator, four image nodes, two video nodes and the same fixed text, location, link and
 * comment count. Nothing is shared between calls, so each call yields a new map with new keys.
 */
package com.lornevo.util;

import com.lornevo.data.ImageNode;
import com.lornevo.data.LinkNode;
import com.lornevo.data.LocationNode;
import com.lornevo.data.SimpleUser;
import com.lornevo.data.TextNode;
import com.lornevo.data.VideoNode;
import com.lornevo.data.msgs.NoteComment;
import com.lornevo.data.msgs.NoteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.util.SortedMap;

public class TestUtil
{
    /**
     * The log tag is the fully qualified class name; only getNoteList's size log uses it.
     */
    private static final String TAG = TestUtil.class.getName();

    public static SortedMap<String,NoteMessage> getNoteList(){
        SortedMap<String,NoteMessage>  noteList = new SortedMap<String,NoteMessage>();


        for(int index=0; index <50; index++){

            NoteMessage note = new NoteMessage();
            note.setId(UUID.randomUUID().toString());
            // Notes built within the same millisecond share a timestamp, so create time alone
            // cannot tell them apart.
            note.setCreateTime(System.currentTimeMillis());

            SimpleUser creator = new SimpleUser();
            creator.setId(UUID.randomUUID().toString());
            creator.setName("Test User");

            note.setCreator(creator);


            List<ImageNode> imgList = new ArrayList<ImageNode>();

            // Each note gets exactly four image nodes, with only type and id set.
            for(int i=0; i< 4; i++)
            {
                ImageNode imgNode = new ImageNode();
                imgNode.setType("image");
                imgNode.setId(UUID.randomUUID().toString());

                imgList.add(imgNode);
            }

            note.setImageList(imgList);

            List<VideoNode> videoList = new ArrayList<VideoNode>();

            // Each note gets two video nodes, again with only type and id set.
            for(int i=0; i< 2; i++)
            {
                VideoNode videoNode = new VideoNode();
                videoNode.setType("video");
                videoNode.setId(UUID.randomUUID().toString());


                videoList.add(videoNode);
            }

            note.setVideoList(videoList);

            TextNode  textNode = new TextNode();
            textNode.setText("adfadfadfadsfassdfasdfadsfasdfasdfasdfasdfadsfasdfasdfadsfasdfasdfasd123456789101112131415161718192021222324");

            note.setTextNode(textNode);

            LocationNode loc = new LocationNode();
            loc.setName("示例市示例区测试路一号");

            note.setLocationNode(loc);

            LinkNode link = new LinkNode();
            link.setLinkIcon("123");
            link.setLinkTitle("百度一下，你就知道");
            link.setLinkDesc("这是墙内不得不用的搜索引擎");

            note.setLinkNode(link);

            // The count is fixed at 5 and is not tied to the entries built by getCommentList.
            note.setCommentNum(5);

            // A random UUID key makes each put add a new entry rather than replace one, so the map
            // should end up with 50 entries.
            noteList.put(note.getId(), note);
        }

        LogEx.d(TAG, "list size = " + noteList.size());
        return noteList;
    }

    public static SortedMap<String,NoteComment> getCommentList()
    {
        SortedMap<String,NoteComment> commentList = new SortedMap<String,NoteComment>();

        for(int index=0; index <50; index++)
        {
            NoteComment comment = new NoteComment();
            comment.setId(UUID.randomUUID().toString());

            SimpleUser creator = new SimpleUser();
            // Comment creators get only a name, unlike note creators, which also get a random id.
            creator.setName("测试用户");

            comment.setCreator(creator);
            comment.setCreateTime(System.currentTimeMillis());
            comment.setContent("这是我的评论信息");

            commentList.put(comment.getId(), comment);
        }
        return commentList;
    }
}
