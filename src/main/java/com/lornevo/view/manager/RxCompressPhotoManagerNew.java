/*
 * Compresses images described by ImageEditInfo file paths into one large and one small cached JPEG
 * each, and emits a single list of ImageData. create defers construction, so each subscription
 * builds its own list. The large copy is written from the original using its EXIF orientation, and
 * the small copy is made from the large one. The caption is set twice: doImageCompress copies one
 * from the runtime's picked-image text map when the path is a key, and subscribe then overwrites
 * it with the ImageEditInfo caption.
 */
package com.lornevo.view.manager;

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

import me.alnerix.imaging.core.ImageEditInfo;

public class RxCompressPhotoManagerNew implements ObservableOnSubscribe<List<ImageData>> {


    private final List<ImageEditInfo> mFilePath;
    private final SimpleDateFormat mSimpleDateFormat;
    private final ArrayList<ImageData> mImageData = new ArrayList<>();

    @Override
    public void subscribe(ObservableEmitter<List<ImageData>> emitter) {
        for (ImageEditInfo file : mFilePath) {
            ImageData data = doImageCompress(file.getFilePath(), mSimpleDateFormat);
            // Replaces any caption that doImageCompress took from the runtime map.
            data.setCaption(file.getCaption());
            mImageData.add(data);
        }
        emitter.onNext(mImageData);
        emitter.setDisposable(Disposables.fromRunnable(() -> {

        }));
    }

    private ImageData doImageCompress(String file, SimpleDateFormat simpleDateFormat) {

        String format = simpleDateFormat.format(new Date());

        // Separate UUIDs keep file names distinct even when several images in one run get the same
        // formatted timestamp.
        String bigFileName = format + "_bigger" + UUID.randomUUID().toString() + ".jpg";
        String smallFileName = format + "_small" + UUID.randomUUID().toString() + ".jpg";

        String filePath = StorageCacheUtils.getCachePath() + bigFileName;
        String smallFilePath = StorageCacheUtils.getCachePath() + smallFileName;


        Logger.d("before compress image ");

        int[] ints = ImageUtil.compressAndSaveImage(file, filePath, 10, ImageUtil.getExifOrientationAttribute(file));
        // Uses the large file as its source, so it depends on the previous line having written
        // that file first.
        int[] ints1 = ImageUtil.compressAndSaveImage(filePath, smallFilePath, 0, -1);
        Logger.d("end compress image ");

        ImageData data = new ImageData();
        data.setImagePath(file);
        data.setBigFilePath(filePath);
        data.setSmallFilePath(smallFilePath);
        data.setBigWH(ints);
        data.setSmallWH(ints1);

        //caption

        if (com.lornevo.runtime.Runtime.getInstance().getImagePickedListText().containsKey(file)) {
            String caption = com.lornevo.runtime.Runtime.getInstance().getImagePickedListText().get(file);
            data.setCaption(caption);
        }

        return data;
    }

    private RxCompressPhotoManagerNew(List<ImageEditInfo> filePath, SimpleDateFormat simpleDateFormat) {
        mFilePath = filePath;
        mSimpleDateFormat = simpleDateFormat;
    }

    public static Observable<List<ImageData>> create(List<ImageEditInfo> filePath, SimpleDateFormat simpleDateFormat) {

        return Observable.defer(() -> Observable.create(new RxCompressPhotoManagerNew(filePath, simpleDateFormat)));
    }

}
