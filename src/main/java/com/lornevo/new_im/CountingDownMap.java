/*
 * A HashMap whose put also schedules a five-minute timer for the key. When the timer fires, the
 * entry is removed and the service is told to drop the message from its queue and wait map and to
 * report a timeout failure. remove(key, value) cancels the key's timer before removing the entry.
 */
package com.lornevo.new_im;

import com.lornevo.new_im.transport.tcp.data.IncomingMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 计算加入map的时间戳,5分钟后,如果未处理,则清空
 * 并从待发送队列中移除,作发送失败处理
 *
 * @param <K>
 * @param <V>
 */
public class CountingDownMap<K, V> extends HashMap<K, V> {

    /**
     * 5 minutes in milliseconds, i.e. 300000.
     */
    private final static long TIMEOUT = TimeUnit.MINUTES.toMillis(5);

    /**
     * Timer task per key, kept so it can be cancelled when the entry is removed.
     */
    private Map<Object, TimerTaskEx> timerMap = new HashMap<>();

    @Override
    public V put(K key, V value) {
        //加入定时器
        TimerTaskEx timerTaskEx = new TimerTaskEx() {

            @Override
            public void execute() {
                removeValueFromMap(key);
            }
        };
        timerMap.put(key, timerTaskEx);
        TimerEx.schedule(timerTaskEx, TIMEOUT);
        return super.put(key, value);
    }

    /**
     * 删除超时,未成功发送及未返回结果的情况,从待发队列中移除并生成发送失败的结果
     * @param key
     */
    private void removeValueFromMap(K key) {
        V value = remove(key);
        TimerTaskEx timerTask = timerMap.remove(key);
        if (timerTask != null) {
            timerTask.cancel();
        }
        // Keys must be String and values IncomingMessage for these casts. value is null if the
        // entry was already gone; the service then skips the queue removal but still clears the
        // wait map and reports failure.
        NewIMHailStormService.getInstance().
                removeFromSendingQAndWaitResultMap((String) key, (IncomingMessage) value);

    }

    @Override
    public boolean remove(Object key, Object value) {
        TimerTaskEx timerTask = timerMap.remove(key);
        if (timerTask != null) {
            timerTask.cancel();
        }
        return super.remove(key, value);
    }

}
