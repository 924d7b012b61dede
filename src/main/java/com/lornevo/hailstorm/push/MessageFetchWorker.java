/*
 * Background job that fetches a topic's messages from the server and stores them. doWork takes the
 * topic id and the pushed sequence from its input and looks up the topic's local sequence in
 * Runtime's topic map. It computes where to start and calls PreFetchService.getTopics, saving the
 * result through TopicStorage.saveTopic. It returns whatever outcome the subscriber callbacks have
 * placed in the shared AtomicReference.
 */
package com.lornevo.hailstorm.push;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.http.NetClient;
import com.lornevo.http.fetch.PreFetchService;
import com.lornevo.runtime.Runtime;
import com.lornevo.storage.TopicStorage;
import com.orhanobut.logger.Logger;

import java.util.concurrent.atomic.AtomicReference;

public class MessageFetchWorker extends Worker {

    private static final String TAG = "MessageFetchWorker";

    public MessageFetchWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Data inputData = getInputData();
        String topicID = inputData.getString("topicId");
        long sequence = inputData.getLong("sequence", 0);
        Logger.d("worker" + topicID);

        // A missing or empty topic id fails the job without any network call.
        if (TextUtils.isEmpty(topicID)) {
            return Result.failure();
        }
        // "seq" is the key NotificationMana.scheduleJob writes; when it is absent the value is 0.
        Long seq = inputData.getLong("seq", 0);
        Logger.d("seq" +  seq);

        final String userId = Runtime.getInstance().getUserId();

        final TopicEntity topicEntity = (TopicEntity) Runtime.getInstance().getAllTopicEntity().get(topicID);

        final AtomicReference<Result> atomicReference = new AtomicReference<>();

        long latestSequence = 0;
        // latestSequence stays 0 for a topic not in the map. The start is seq minus the local
        // sequence, or 1 when that is negative: seq 10 with local 4 starts at 6, while seq 3 with
        // local 5 would give -2, so 1 is used.
        if (topicEntity != null) {
            latestSequence = topicEntity.getMcseq();
        }
        // 本地序号大于推送序号时从1开始
        long startMcseq = seq - latestSequence >= 0 ? seq - latestSequence : 1;

        Logger.t(TAG).d("topicID:" + topicID + "latestSequence:" + latestSequence + "userId:" + userId);


        // compose runs saveTopic on the fetched data before the subscriber sees it; an error from
        // the fetch or from the save reaches the error callback, which records failure.
        NetClient.create(PreFetchService.class).getTopics(topicID, latestSequence, startMcseq, userId)
                .compose(TopicStorage.saveTopic(topicID))
                .subscribe(
                        saved -> {
                            atomicReference.set(Result.success());

                        },
                        throwable -> {
                            atomicReference.set(Result.failure());
                            Logger.t(TAG).e(throwable, "prefetch error");
                        }
                );

        // Returns the outcome that either callback recorded in the reference.
        return atomicReference.get();

    }
}
