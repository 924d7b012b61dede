/*
 * Wraps a file-download command in an Observable of MediaDownloadInfo. On subscribe it checks the
 * SD card and fills the info. It emits at once if the topic's local file already exists, then
 * sends the command. On success, amimenoji archives are unzipped, and normalfile downloads are
 * refreshed in the gallery and emitted. Failures go to onError, and completion is never signalled.
 */
package com.lornevo.activities.manager.dummy;

import android.content.Context;

import com.lornevo.activities.manager.dummy.util.MediaDownloadInfo;
import com.lornevo.data.msgs.MediaTopic;
import com.lornevo.data.msgs.TopicEntity;
import com.lornevo.util.DataUtil;
import com.lornevo.util.Utils;
import com.lornevo.util.ZipUtils;

import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipException;

import org.dradeza.Command;
import org.dradeza.CommandCenter;
import org.dradeza.CommandResult;
import org.exception.MException;

public class DownloadMedia {

    /**
     * Resolved once when the class loads.
     */
    private static String sdcardPath = Utils.getSDAbsPath();

    public static Observable<MediaDownloadInfo> downloadFile(Context context, final MediaTopic mediaTopic,
                                                             final String url, final String fullFileName, final String topicType, String contentType,
                                                             final TopicEntity entity) {
        // Nothing runs until subscription, and each subscription sends its own command.
        return Observable.create(emitter -> {
            Command command = Command.create("/lornevo/IDownloadModule/downloadFile",
                    url, fullFileName, entity.getId(), null);


            // Without an SD card the error is emitted and the command built above is never sent.
            if (!Utils.isSDCardExist(context)) {
                emitter.onError(new Throwable("SDCard is not exist"));
                return;
            }
            MediaDownloadInfo mMediaDownloadInfo = new MediaDownloadInfo();
            mMediaDownloadInfo.setCurUrl(url);
            mMediaDownloadInfo.setMediaTopic(mediaTopic);
            mMediaDownloadInfo.setMsgType(contentType);
            mMediaDownloadInfo.setStorePath(fullFileName);


            // An existing local copy is emitted before the download, so a normalfile subscriber
            // can receive the info twice.
            if (Utils.isFileIsExist(mediaTopic.getLocalPath())) {
                emitter.onNext(mMediaDownloadInfo);
            }
            command.addOnCommandResultListener(result -> {
                CommandResult.ResultType resultType = result.getResultType();
                switch (resultType) {
                    case Success:
                        if ("amimenoji".equals(topicType) ) {
                            try {
                                File file = new File(fullFileName);
                                // The zip's parent directory path is appended under the amimenoji
                                // root. Zip errors are only printed, and this branch emits
                                // nothing.
                                ZipUtils.upZipFile(file, DataUtil.getAmimenojiPath(sdcardPath) + "/"
                                        + file.getParent());

                            } catch (ZipException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        } else {
                            // Images are always refreshed and videos only when not ending in .acl.
                            // Every normalfile success is emitted, and other topic types emit
                            // nothing.
                            if ("normalfile".equals(topicType)) {
                                if ("image".equals(contentType)) {
                                    Utils.refreshOnefileInGallery(context, fullFileName);
                                } else if ("video".equals(contentType)) {
                                    if (!fullFileName.endsWith(".acl")) {
                                        Utils.refreshOnefileInGallery(context, fullFileName);
                                    }
                                }
                                emitter.onNext(mMediaDownloadInfo);
                            }
                        }
                        break;
                    case Failed:
                        emitter.onError(result.getError());
                        break;
                }
            });

            try {
                CommandCenter.getInstance().sendCommand(command);
            } catch (MException e) {
                e.printStackTrace();
                // A send that throws ends the stream with that exception.
                emitter.onError(e);
            }
        });
    }
}
