package com.lornevo.hailstorm;

/**
 * Posted on RxBus when the push channel has finished its sync.
 */
public class SyncEventFinish {
    private boolean finish;

    public boolean isFinish() {
        return finish;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }
}
