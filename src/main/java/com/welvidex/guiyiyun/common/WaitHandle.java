/*
 * Manual-reset event built on the object monitor: set wakes every waiter and stays set until
 * reset, and await returns at once while set.
 */
package com.welvidex.guiyiyun.common;

/**
 * 线程等待句柄
 * 
 */
public class WaitHandle {

    private boolean set;

    /**
     * 创建等待句柄
     * @param set 指示初始状态是设置状态还是重置状态.为true表示设置状态,否则为重置状态
     */
    public WaitHandle(boolean set) {
        this.set = set;
    }

    /**
     * 设置状态
     */
    public synchronized void set() {
        this.set = true;
        this.notifyAll();
    }

    /**
     * 重置状态
     */
    public synchronized void reset() {
        this.set = false;
    }

    /**
     * 等待,如果已设置状态直接返回,否则进入等待状态,当状态被设置时返回
     * @throws InterruptedException
     */
    public synchronized void await() throws InterruptedException {
        // The loop rechecks the flag after each wake-up, covering spurious wake-ups and a reset
        // that happens before the waiter runs.
        while (!set) {
            this.wait();
        }
    }
}
