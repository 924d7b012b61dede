/*
 * Compresses images given as Uris into one large and one small cached JPEG each, and emits a
 * single list of ImageData. create defers construction, so each subscription fills a new list.
 * Unlike the path-based managers, this one writes both outputs straight from the source Uri, using
 * one EXIF orientation read up front. The caption comes from each ImageEditInfoUri rather than
 * from the runtime's map, and getCaption turns a null into an empty string.
 */
package com.lornevo.view.manager;

import android.net.Uri;

import com.lornevo.data.ImageData;
import com.lornevo.util.ImageUtil;
import com.lornevo.view.util.StorageCacheUtils;
import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposables;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class RxCompressPhotoManagerForUri implements ObservableOnSubscribe<List<ImageData>> {


    private final List<ImageEditInfoUri> mFilePath;
    private final SimpleDateFormat mSimpleDateFormat;
    private final ArrayList<ImageData> mImageData = new ArrayList<>();

    @Override
    public void subscribe(ObservableEmitter<List<ImageData>> emitter) {
        // The output list keeps the same order as the input list.
        for (ImageEditInfoUri file : mFilePath) {
            ImageData data = doImageCompress(file.getFileUri(), mSimpleDateFormat);
            data.setCaption(file.getCaption());
            mImageData.add(data);
        }
        emitter.onNext(mImageData);
        emitter.setDisposable(Disposables.fromRunnable(() -> {

        }));
    }

    private ImageData doImageCompress(Uri file, SimpleDateFormat simpleDateFormat) {

        String format = simpleDateFormat.format(new Date());

        // Each name gets its own random UUID. The large and small files of one image therefore
        // have different suffixes, and names stay distinct even when the formatted timestamp
        // repeats.
        String bigFileName = format + "_bigger" + UUID.randomUUID().toString() + ".jpg";
        String smallFileName = format + "_small" + UUID.randomUUID().toString() + ".jpg";

        String filePath = StorageCacheUtils.getCachePath() + bigFileName;
        String smallFilePath = StorageCacheUtils.getCachePath() + smallFileName;


        Logger.d("before compress image ");

        // Read once and passed to both calls, because both decode the original Uri.
        int exifOrientationAttribute = ImageUtil.getExifOrientationAttribute(file);

        int[] ints = ImageUtil.compressAndSaveImage(file, filePath, 10, exifOrientationAttribute);
        int[] ints1 = ImageUtil.compressAndSaveImage(file, smallFilePath, 0, exifOrientationAttribute);
        Logger.d("end compress image ");

        ImageData data = new ImageData();
        data.setUri(file);
        data.setBigFilePath(filePath);
        data.setSmallFilePath(smallFilePath);
        data.setBigWH(ints);
        data.setSmallWH(ints1);

        return data;
    }

    private RxCompressPhotoManagerForUri(List<ImageEditInfoUri> filePath, SimpleDateFormat simpleDateFormat) {
        mFilePath = filePath;
        mSimpleDateFormat = simpleDateFormat;
    }

    public static Observable<List<ImageData>> create(List<ImageEditInfoUri> filePath, SimpleDateFormat simpleDateFormat) {

        return Observable.defer(() -> Observable.create(new RxCompressPhotoManagerForUri(filePath, simpleDateFormat)));
    }

}
