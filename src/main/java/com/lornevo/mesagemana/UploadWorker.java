/*
 * Uploads queued media topics one at a time on a shared executor and hands each uploaded topic on
 * for sending. addTask only queues. ensureStart submits handle while isRunning is clear, and
 * handle drains the queue by calling uploadTask for each topic. uploadTask posts the file, copies
 * any server-issued ids back onto the topic, tells the UploadListener, then passes the topic to
 * TopicSendHelper. Once the queue is empty, handle unregisters the worker from UpLoadWorkerManager
 * under that manager's lock.
 */
package com.lornevo.mesagemana;

import com.lornevo.data.msgs.MediaTopic;
import com.lornevo.data.msgs.ThumbnailMediaTopic;
import com.lornevo.data.msgs.Topic;
import com.lornevo.http.upload.UploadModule;
import com.lornevo.util.LoggerEx;
import com.lornevo.util.TopicSendHelper;
import com.google.gson.JsonElement;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;

public class UploadWorker extends Worker {
    /**
     * Status codes for topicStatus; handle sets the sending code before each upload.
     */
    static final int TOPIC_STATUS_SENT = 1;
    static final int TOPIC_STATUS_FAILED = 2;
    static final int TOPIC_STATUS_SENDING = 3;
    static final int TOPIC_STATUS_DISCONNECT = 4;
    static final int TOPIC_STATUS_CONNECTED = 5;
    static final int TOPIC_STATUS_ERROR = 6;
    /**
     * A concurrent queue, so addTask can offer from any thread while handle polls on the executor.
     */
    private Queue<MediaTopic> mTopics = new ConcurrentLinkedQueue<>();
    /**
     * True from the moment ensureStart submits handle until handle clears it after draining the
     * queue.
     */
    private boolean isRunning;

    private String topicEntityId;
    private int topicStatus;
    private UploadListener mUploadListener;
    /**
     * The topic picked for the current upload; the loop in handle reuses it when set, and
     * uploadTask clears it.
     */
    private MediaTopic mTopic;
    private ExecutorService executorService;

    UploadWorker(ExecutorService executorService) {
        this.executorService = executorService;
    }

    public void setTopicEntityId(String topicEntityId) {
        this.topicEntityId = topicEntityId;
    }

    public void setUploadListener(UploadListener listener) {
        this.mUploadListener = listener;
    }

    public String getTopicEntityId() {
        // Never returns null; an unset id reads as an empty string.
        return topicEntityId == null ? "" : topicEntityId;
    }

    @Override
    protected void handle() {
        // Resume the pending topic, otherwise take the next one from the queue
        while (!mTopics.isEmpty() && (mTopic != null || (mTopic = mTopics.poll()) != null)) {
            topicStatus = TOPIC_STATUS_SENDING;
            uploadTask(mTopic);
        }
        // Cleared before the recheck below, so ensureStart can submit a new run for topics queued
        // while the loop was finishing.
        isRunning = false;
        // Handle new task
        if (!mTopics.isEmpty()) {
            ensureStart(executorService);
            LoggerEx.network(this, "Queue is not empty, continue sending topics, queue size", mTopics.size(),
                    "topicEntityId", topicEntityId);
        } else {
            LoggerEx.network(this, "Worker is done by queue size is empty:", mTopics.size(),
                    "or disconnected", "topicEntityId", topicEntityId);
            // Checked under the manager's lock, which addMediaTopic holds while queuing, so a topic
            // queued here meanwhile keeps this worker registered.
            synchronized (UpLoadWorkerManager.getInstance()) {
                if (mTopics.isEmpty()) {
                    UpLoadWorkerManager.getInstance().removeWorker(this);
                }
            }
        }
    }

    private void uploadTask(MediaTopic topic) {
        // Cleared first so the next pass of the loop polls a fresh topic instead of repeating this
        // one.
        mTopic = null;
        // Only resource ids containing '-' are uploaded; any other topic gets no upload and no
        // listener call.
        if (topic != null && topic.getResourceId() != null && topic.getResourceId().contains("-")) {
        UploadModule.getInstance().uploadTopicFile(topic).subscribe(map -> {
            if (map == null) throw new IllegalArgumentException("");
            if(!map.isJsonNull()) {
                // The response maps old ids to objects. For example, an entry for 'a-1' holding
                // rid 'r9' changes the resource id to 'r9'.
                JsonElement jsonElement = map.get(topic.getResourceId());
                if (jsonElement != null && jsonElement.isJsonObject()) {
                    JsonElement rid = jsonElement.getAsJsonObject().get("rid");
                    if (rid != null) {
                        topic.setResourceId(rid.getAsString());
                    }
                }

                // Thumbnail topics get the same id swap for their thumbnail resource id.
                if (topic instanceof ThumbnailMediaTopic) {
                    ThumbnailMediaTopic t = (ThumbnailMediaTopic) topic;
                    JsonElement tJsonElement = map.get(t.gettResourceId());
                    if (tJsonElement != null && tJsonElement.isJsonObject()) {
                        JsonElement tRid = tJsonElement.getAsJsonObject().get("rid");
                        if (tRid != null) {
                            t.settResourceId(tRid.getAsString());
                        }
                    }
                }
            }

            // The listener hears of success before the topic is queued for sending.
            if (mUploadListener != null) {
                mUploadListener.success(topic);
            }
            TopicSendHelper.getInstance().addTask(topic);

        }, throwable -> {
            if (mUploadListener != null) {
                mUploadListener.error(topic);
            }
        });
        }
    }

    @Override
    protected void ensureStart(ExecutorService ES) {
        // Checked again inside the lock so two racing callers submit at most one handle run.
        if (!isRunning) {
            synchronized (this) {
                if (!isRunning) {
                    isRunning = true;
                    if (null != ES) {
                        ES.execute(this::handle);
                    }
                }
            }
        }
    }

    void addTask(MediaTopic topic) {
        // Only queues the topic; nothing runs until ensureStart is called.
        mTopics.offer(topic);
    }

    /**
     * Source-only marker, discarded at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface TOPIC_STATUS {
    }

    /**
     * success passes the topic with its updated ids; error passes the topic whose upload failed.
     */
    public interface UploadListener {
        void success(Topic topic);

        void error(MediaTopic topic);
    }
}
