/*
 * Abstract base for queue workers: subclasses supply handle, while both ensureStart hooks and
 * addTask default to doing nothing.
 */
package com.lornevo.mesagemana;

import com.lornevo.data.StickerSuit;

import java.util.concurrent.ExecutorService;

public abstract class Worker<T> {
    private static final String TAG = "Worker";

    protected abstract void handle();

    protected void ensureStart() {}

    protected void ensureStart(ExecutorService ES) {

    }

    protected void addTask(StickerSuit task, String uuid) {

    }
}
