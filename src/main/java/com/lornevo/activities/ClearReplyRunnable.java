/*
 * Clears the session activity's reply state, but only when this runnable's topic has a non-null
 * sequence equal to the sequence of the topic currently being replied to.
 */
package com.lornevo.activities;

import com.lornevo.data.msgs.Topic;

class ClearReplyRunnable implements Runnable {
    final Topic topic;
    final SessionActivity activity;

    ClearReplyRunnable(SessionActivity activity, Topic topic) {
        this.activity = activity;
        this.topic = topic;
    }

    public void run() {
        if (activity.mReply.isReplyState()) {
            Topic replyTopic = activity.mReply.getReplyTopic();
            if (replyTopic != null) {
                Long sequence = topic.getSequence();
                // A topic without a sequence can never match, so the reply is kept.
                if (sequence == null)
                    return;
                if (sequence.equals(replyTopic.getSequence())) {
                    activity.mReply.clear();
                }
            }
        }

    }
}
