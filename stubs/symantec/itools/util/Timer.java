// Stand-in for Symantec Visual Cafe's symantec.itools.util.Timer, which no registry serves.
package symantec.itools.util;

import java.awt.Component;
import java.awt.Event;

/**
 * While started, posts an ACTION_EVENT with this timer as target to the target component every
 * delay milliseconds (once when repeat is false). Its thread is a daemon, so it keeps no program
 * alive.
 */
public class Timer implements Runnable {
    private Component target;
    private int delay;
    private boolean repeat;
    private Thread thread;

    public Timer(Component target, int delay, boolean repeat) {
        this.target = target;
        this.delay = delay;
        this.repeat = repeat;
    }

    public synchronized void start() {
        if (thread == null) {
            thread = new Thread(this, "Timer");
            thread.setDaemon(true);
            thread.start();
        }
    }

    public synchronized void stop() {
        thread = null;
        notifyAll();
    }

    public synchronized void setDelay(int delay) {
        this.delay = delay;
    }

    public void run() {
        Thread me = Thread.currentThread();
        do {
            synchronized (this) {
                long due = System.currentTimeMillis() + delay;
                long left;
                while (thread == me && (left = due - System.currentTimeMillis()) > 0) {
                    try {
                        wait(left);
                    } catch (InterruptedException e) {
                    }
                }
                if (thread != me)
                    return;
                if (!repeat)
                    thread = null;
            }
            target.postEvent(new Event(this, Event.ACTION_EVENT, null));
        } while (repeat);
    }
}
