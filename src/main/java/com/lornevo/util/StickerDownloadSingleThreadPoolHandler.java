/*
 * Lazily creates and hands out one shared executor with a single worker thread and an unbounded
 * deque, so sticker download tasks submitted to it run one at a time, in order.
 */
package com.lornevo.util;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 下载Sticker时使用的单线程池
 */

public class StickerDownloadSingleThreadPoolHandler {

	private static int COREPOOLSIZE = 1;

	private static int MAXIMUMPOOLSIZE = 1;

	private static ThreadPoolExecutor executor;

	public static ThreadPoolExecutor getPoolExecutor() {
		if (executor == null) {
			executor = new ThreadPoolExecutor(COREPOOLSIZE, MAXIMUMPOOLSIZE,
					TimeUnit.SECONDS.toMillis(30), TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
		}
		return executor;
	}

}
