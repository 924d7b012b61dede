/*
 * Base for worker managers: each instance owns a fixed pool of five threads, plus an empty AddTask
 * hook.
 */
package com.lornevo.mesagemana;

import com.lornevo.data.StickerSuit;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WorkerManager<T> {
    protected final ExecutorService mExecutorService = Executors.newFixedThreadPool(5);
    protected void AddTask(StickerSuit task, String uuid){};
}
