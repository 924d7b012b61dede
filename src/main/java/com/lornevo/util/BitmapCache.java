/*
 * Keeps decoded bitmaps in one process-wide map of soft references keyed by string, so the garbage
 * collector can reclaim them under memory pressure while repeat lookups reuse them. Every getter
 * checks the map first. On a miss, the main getBitmap decodes a local file or falls back to a
 * resource, then either scales the result by a data-model code or center-crops it, optionally
 * rounds its corners, and stores it. When the collector clears a reference, that reference lands
 * on the shared queue, and cleanCache purges its map entry before each insertion. The single
 * instance is created on the first getInstance call.
 */
package com.lornevo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.Hashtable;

public class BitmapCache {
	private static BitmapCache cache;
	/**
	 * A key that is present may still yield null, because an entry stays here until cleanCache
	 * sees its cleared reference on the queue.
	 */
	private Hashtable<String, BtimapRef> bitmapRefs;
	/**
	 * The collector enqueues each BtimapRef whose bitmap it has cleared, and cleanCache is the
	 * only reader.
	 */
	private ReferenceQueue<Bitmap> referenceQueue;
	private static final String TAG = "BitmapCache";

	/**
	 * Remembers its key so that, once it is dequeued, cleanCache can find and remove the matching
	 * map entry.
	 */
	private class BtimapRef extends SoftReference<Bitmap> {
		private String _key = "";

		public BtimapRef(Bitmap bmp, ReferenceQueue<Bitmap> q, String key) {
			super(bmp, q);
			_key = key;
		}
	}

	private BitmapCache() {
		bitmapRefs = new Hashtable<String, BtimapRef>();
		referenceQueue = new ReferenceQueue<Bitmap>();
	}

	public static BitmapCache getInstance() {
		if (cache == null) {
			cache = new BitmapCache();
		}
		return cache;
	}

	/**
	 * Purging first keeps dead entries from piling up, and put replaces any reference already
	 * stored under the same key.
	 */
	private void addCacheBitmap(Bitmap bmp, String key) {
		cleanCache();
		BtimapRef ref = new BtimapRef(bmp, referenceQueue, key);
		bitmapRefs.put(key, ref);
	}

	/**
	 * Passes needCenterCrop as false, so the datamodel-driven scaling applies.
	 */
	public Bitmap getBitmap(String key, String localFilePath,
			final Boolean round, final float radius,Integer rId,final Integer datamodel) {
		return getBitmap(key, localFilePath, round, radius, rId, datamodel,false);
	}
	public Bitmap getBitmap(String key, String localFilePath,
			final Boolean round, final float radius,Integer rId,final Integer datamodel,
			final boolean needCenterCrop) {
		Bitmap bitmap =null;
		// A hit is decided by key alone, so a later call with the same key but a different round,
		// radius or datamodel returns the bitmap stored earlier, unchanged.
		if (bitmapRefs.containsKey(key)) {
			BtimapRef ref = bitmapRefs.get(key);
			bitmap = ref.get();
		}
		if (bitmap == null)
		{
	        BitmapFactory.Options opt = new BitmapFactory.Options();
	        // RGB_565 stores 2 bytes per pixel and has no alpha channel.
	        opt.inPreferredConfig = Bitmap.Config.RGB_565;   
	        opt.inInputShareable = true;  
	        opt.inPurgeable = true;
            opt.inTempStorage = new byte[16 * 1024];
            Context context=com.lornevo.runtime.Runtime.getInstance()
            		.getContext();
            try {
            	File f = new File(localFilePath);
               // Decoding runs only when AppBuffer.isSDCardExist is set and the file exists;
               // otherwise bitmap stays null. rId is tried only when decodeFile returns null.
               if (AppBuffer.isSDCardExist && f.exists())
            	{
				   bitmap = BitmapFactory.decodeFile(localFilePath, opt);
				   if (null == bitmap)
				   {
					   LogEx.d("BitmapCache","bitmapImage isnull localFilePath == "+localFilePath);
					   if(rId != null)
					   {
						   bitmap = BitmapFactory.decodeResource(context.getResources(),rId);
					   }
				   }
			   }
            }
            catch (Throwable e) {
				// Any Throwable, including an OutOfMemoryError or a NullPointerException from a
				// null path, replaces the bitmap with the platform's stock report-image icon.
				LogEx.d("BitmapCache", "getBitmap Exception localFilePath == " + localFilePath);
					e.printStackTrace();
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						android.R.drawable.ic_menu_report_image);
				}
	          
	        /*
	 		*针对每个固定的datamodel,根据他们各自最合适的宽度，计算相应的图片高度，
	        */
            int[] targetInt = null;
            // Without a datamodel, the decoded bitmap is cached at full size.
            if(null != bitmap&&datamodel != null )
            {
            	 int width = bitmap.getWidth(), height = bitmap.getHeight();
            	 int srcWidth = width, srcHeight = height;
            	 if (!needCenterCrop) {
            	 // Each case passes a different limit as the first argument (1000, 200, 100, 60,
            	 // 640, 300, 400, 2000). Codes 2 and any unlisted value leave targetInt null, so
            	 // no scaling happens.
            	 switch(datamodel)
            	 {
            	 case 0:
	        			targetInt = Utils.getTargetWHByMaxHeight(1000, width, height, width, height);
        		 	break;
        		case 1:
        				targetInt=Utils.getTargetWHByMaxHeight(200, width, height, width, height);
        			break;
        		case 3:
        				targetInt=Utils.getTargetWHByMaxHeight(100, width, height, width, height);
        			break;
        		case 4:
        				targetInt=Utils.getTargetWHByMaxHeight(60, width, height, width, height);
        			break;
        		case 5:
        				// the result is not used, this type goes on with the sticker scaling
        				Utils.getTargetWHByMaxHeight(30, width, height, width, height);
        		case 7://贴纸图片
        				LogEx.d("ggg", "before 1.5 the srcWidth= " + width + " the srcHeight= " + height);
        				// Example: a 101x80 sticker becomes 151x120, since the cast truncates
        				// 151.5, before it is compared with AppBuffer.MIN_STICKER_LENGTH.
        				int scaledWidth = (int) (width*1.5);
        				int scaledHeight = (int) (height*1.5);
        				if (scaledWidth < AppBuffer.MIN_STICKER_LENGTH) {
        					targetInt = Utils.getTargetWHByMinWidth(AppBuffer.MIN_STICKER_LENGTH, scaledWidth, scaledHeight, width, height);
        				} else {
        					targetInt = new int[] {scaledWidth, scaledHeight};
        				}
        				// On this path these values only feed the log lines below, because the
        				// switch runs only when center crop is off.
        				srcWidth = scaledWidth;
        				srcHeight = scaledHeight;
        			break;
        		case 6:
        				targetInt=Utils.getTargetWHByMaxHeight(640, width, height, width, height);
        			break;
        		case 8:
        				targetInt=Utils.getTargetWHByMaxHeight(300, width, height, width, height);
        			break;
        		case 9:
        				targetInt=Utils.getTargetWHByMaxHeight(400, width, height, width, height);
        			break;
        		case 10:
        				targetInt=Utils.getTargetWHByMaxHeight(2000, width, height, width, height);
        			break;
        		default:
        			break;
        		}
            	 }

            if (needCenterCrop) {
            		int bmpWidth =  srcWidth;
            		int bmpHeight =  srcHeight;
            		// The size is 160 dp converted to pixels. A square at least that large is
            		// cropped to size x size from its middle; smaller squares are left alone.
            		int size = Utils.dip2px(context, 160);
            		int cropWidth = 0;
            		int cropHeight = 0;
            		boolean needCrop =false;
            		
            		//对原始图片的宽高比有一定条件的限制，否则按照正常的显示就可以了
            		if (bmpWidth == bmpHeight) {
            			if (bmpWidth >= size) {
            				cropWidth = size;
            				cropHeight = size;
            				needCrop =true;
            			}
					} else if (bmpWidth < bmpHeight) {
						// The long side is multiplied by 3/5 until it is at most twice the short
						// side. Example: 100x1000 gives 600, 360, 216, then 129, so the crop is
						// 100x129. A mild 100x150 gives 90, which makes the crop shorter than it
						// is wide.
						int bound = bmpWidth*2;
						int lengthEvaluated = bmpHeight*3/5;
						while (lengthEvaluated>bound) {
							lengthEvaluated=lengthEvaluated*3/5;
						}
						cropWidth = bmpWidth;
						cropHeight = lengthEvaluated;
						needCrop =true;
					}else if (bmpWidth > bmpHeight) {
						// Mirrors the portrait case, with width as the long side.
						int bound = bmpHeight*2;
						int lengthEvaluated = bmpWidth*3/5;
						while (lengthEvaluated>bound) {
							lengthEvaluated=lengthEvaluated*3/5;
						}
						cropWidth = lengthEvaluated;
						cropHeight = bmpHeight;
						needCrop =true;
					}
            		if (needCrop) {
            			// The crop is centered in the source. Its size never exceeds the
            			// source, because each side is either the original or at most 3/5 of it.
            			bitmap = Bitmap.createBitmap(bitmap, (bmpWidth - cropWidth) / 2,
            					(bmpHeight - cropHeight) / 2, cropWidth, cropHeight);
					}
			}
            else
            {
            	// The scaled copy is used only when both target sides are positive. If
            	// createScaledBitmap throws, the unscaled bitmap is kept.
            	if (null != targetInt && targetInt.length != 0) {
            		width = targetInt[0];
            		height = targetInt[1];
            		if (width>0&&height>0) {
            			try {
            				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            			} catch (Throwable e) {
            				e.printStackTrace();
            				LogEx.d(TAG, "sm wrong happend in Bitmap.createScaledBitmap !!!!!!");
            			}
					}
				}
            }
            
            // Here width and height hold the target size when scaling applied, and the decoded
            // size otherwise.
            if (null != bitmap) {
				LogEx.d("ggg", "compressType= " + datamodel + " srcWidth= " + srcWidth + " srcHeight= " + srcHeight + " targetWidth= " + width + " targetHeight= " + height + "   after compress the bmp width= " + bitmap.getWidth() + "  the height= " + bitmap.getHeight());
			} else {
				LogEx.d("ggg", "compressType= " + datamodel + " srcWidth= " + srcWidth + " srcHeight= " + srcHeight + " targetWidth= " + width + " targetHeight= " + height + "   after compress the bitmapImage null !!!!!!");
			}
            }
            
            // round is unboxed, so a null round throws a NullPointerException at this point.
            if (round && bitmap != null) {
				bitmap = ImageUtil.createRoundcornerBitmap(bitmap, radius);
			}
			// Only non-null results are cached, so a failed decode is attempted again on the next
			// call.
			if (bitmap != null) {
				addCacheBitmap(bitmap, key);
			}
		}
		return bitmap;
	}

	/**
	 * The cache key is the resource id written as a decimal string.
	 */
	public Bitmap getDefaultBmpByRid(int rid, final Boolean round,
			final float radius) {
		Bitmap bitmap = null;
		String key = rid + "";
		if (bitmapRefs.containsKey(key)) {
			BtimapRef ref = bitmapRefs.get(key);
			bitmap = ref.get();
		}
		if (bitmap == null) {
			// openRawResource reads the resource bytes, and the stream is closed in finally even
			// when decoding throws.
			InputStream is = com.lornevo.runtime.Runtime
					.getInstance().getContext().getResources()
					.openRawResource(rid);
			try {
				bitmap = BitmapFactory.decodeStream(is);
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (round) {
				bitmap = ImageUtil.createRoundcornerBitmap(bitmap, radius);
			}
			addCacheBitmap(bitmap, key);
		}
		return bitmap;
	}

	private Bitmap retryDecodeFile(String localPath, BitmapFactory.Options opt) {
		LogEx.d("BitmapCache", "retry localPath___________ = " + localPath);
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(localPath, opt);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public Bitmap getBitmap(Context context, String uId) {
		Bitmap bitmap = null;
		// A null or empty uId returns null without touching the map.
		if (uId != null && !"".equals(uId)) {
			if (bitmapRefs.containsKey(uId)) {
				BtimapRef ref = bitmapRefs.get(uId);
				bitmap = ref.get();
			}
			if (bitmap == null) {
				// On a miss, the photo comes from Utils.getFacebookPhoto and is cached only when
				// it is non-null.
				bitmap = Utils.getFacebookPhoto(context, uId);
				if (bitmap != null) {
					addCacheBitmap(bitmap, uId);
				}

			}
		}
		return bitmap;
	}

	/**
	 * Lookup only: it never decodes, and it returns null when the key is absent or its bitmap was
	 * collected.
	 */
	public Bitmap getBitmap(String key) {
		Bitmap bitmap = null;
		if (key != null && bitmapRefs.containsKey(key)) {
			BtimapRef ref = bitmapRefs.get(key);
			bitmap = ref.get();
		}
		return bitmap;
	}

	private void cleanCache() {
		BtimapRef ref = null;
		// poll does not block, so the loop drains only the references queued so far.
		while ((ref = (BtimapRef) referenceQueue.poll()) != null) {
			// only drop the entry if it still holds this collected reference
			if (bitmapRefs.get(ref._key) == ref) {
				bitmapRefs.remove(ref._key);
				ref.clear();
			}
		}
	}

	// clean cache
	public void clearCache() {
		// The queue is drained first, then every entry is dropped. System.gc and runFinalization
		// are only requests to the runtime.
		cleanCache();
		bitmapRefs.clear();
		System.gc();
		System.runFinalization();
	}

}
