/*
 * Runs an Android Looper on its own named thread for a Ringer. The constructor starts the thread
 * and blocks on lock until run has prepared the looper, so getLooper returns it as soon as
 * construction ends; Looper.loop then runs until the looper is quit.
 */
package com.jalreto.mcclient.service;

import android.os.Looper;

final class LooperThread implements Runnable 
{
  private Looper looper;
  final Ringer ringer;
  private final Object lock;


  public LooperThread(Ringer ringer, String threadName) 
  {
    this.lock = new Object();
    this.ringer = ringer;
    Thread t = new Thread(null, this, threadName);
    t.start();
    synchronized (lock) {
      // Re-checking looper after each wakeup makes a spurious wakeup or a swallowed interrupt
      // simply wait again.
      while (looper == null) {
        try {
          lock.wait();
        } catch (InterruptedException ex) {
        }
      }
    }
  }

  // Thread for ringer
  private void quitLooper() {
    looper.quit();
  }

  public final Looper getLooper() {
    return looper;
  }

  @Override
  public final void run() 
  {
    synchronized (lock) 
    {
    
      Looper.prepare();
      looper = Looper.myLooper();
      
      lock.notifyAll();
    }
    // Executes messages until quitLooper is called
    Looper.loop();
  }
}
