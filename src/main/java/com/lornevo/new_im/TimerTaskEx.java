package com.lornevo.new_im;

import java.util.TimerTask;

/**
 * TimerTask whose work is execute().
 */
public abstract class TimerTaskEx extends TimerTask {

    public abstract void execute();

    @Override
    public void run() {
        execute();
    }
}
