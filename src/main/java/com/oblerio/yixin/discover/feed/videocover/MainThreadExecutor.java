/*
 * Lazily builds one shared instance whose post hands runnables to a Handler on the main looper, so
 * they run later on the UI thread; creation uses a class lock with a repeated null check.
 */
package com.oblerio.yixin.discover.feed.videocover;

import android.os.Handler;
import android.os.Looper;

public class MainThreadExecutor {

  private static MainThreadExecutor instance;

  private Handler handler;
    
  private MainThreadExecutor(){
    handler = new Handler(Looper.getMainLooper());
  }
  

  public void post(Runnable runnable){
    handler.post(runnable);
  }

  public static MainThreadExecutor getInstance(){

    if(instance == null){
      synchronized(MainThreadExecutor.class){
        if(instance == null){
          instance = new MainThreadExecutor();
        }
      }
    }

    return instance;
  }
}
