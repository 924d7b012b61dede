/*
 * Compresses a list of picked image files into one large and one small cached JPEG each, and emits
 * their ImageData as a single list. create defers construction, so each subscription fills a new
 * result list. For every path, doImageCompress writes the large copy from the original and then
 * makes the small copy from the large one. It also copies a caption from the runtime's
 * picked-image text map when one exists. All of this work runs synchronously on the subscribing
 * thread.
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

public class RxCompressPhotoManager implements ObservableOnSubscribe<List<ImageData>> {


    private final List<String> mFilePath;
    private final SimpleDateFormat mSimpleDateFormat;
    private final ArrayList<ImageData> mImageData = new ArrayList<>();

    @Override
    public void subscribe(ObservableEmitter<List<ImageData>> emitter) throws Exception {
        for (String file : mFilePath) {
            ImageData data = doImageCompress(file, mSimpleDateFormat);
            mImageData.add(data);
        }
        emitter.onNext(mImageData);
        emitter.setDisposable(Disposables.fromRunnable(() -> {

        }));
    }

    private ImageData doImageCompress(String file, SimpleDateFormat simpleDateFormat) {

        // The file's position in the runtime's picked list keeps names distinct within one
        // timestamp. A path missing from that list gives -1, for example "<time>_bigger-1.jpg".
        int index = com.lornevo.runtime.Runtime.getInstance().getImagePickedList().indexOf(file);
        String format = simpleDateFormat.format(new Date());

        String bigFileName = format + "_bigger" + index + ".jpg";
        String smallFileName = format + "_small" + index + ".jpg";

        String filePath = StorageCacheUtils.getCachePath() + bigFileName;
        String smallFilePath = StorageCacheUtils.getCachePath() + smallFileName;


        Logger.d("before compress image ");

        int[] ints = ImageUtil.compressAndSaveImage(file, filePath, 10, ImageUtil.getExifOrientationAttribute(file));
        // Reads the large copy written on the previous line, so the two calls must stay in this
        // order.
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

    private RxCompressPhotoManager(List<String> filePath, SimpleDateFormat simpleDateFormat) {
        mFilePath = filePath;
        mSimpleDateFormat = simpleDateFormat;
    }

    public static Observable<List<ImageData>> create(List<String> filePath, SimpleDateFormat simpleDateFormat) {

        return Observable.defer(() -> Observable.create(new RxCompressPhotoManager(filePath, simpleDateFormat)));
    }

}
