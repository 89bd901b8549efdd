/*
 * Stateless completion listener shared through INSTANCE. On a failed task it reads the exception
 * and takes no other action, and on success it does nothing.
 */
package com.ixrovel.android.auth;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class TaskCompleteLogger implements OnCompleteListener {

  public static final OnCompleteListener INSTANCE = new TaskCompleteLogger();

  @Override
  public final void onComplete(Task task) {
    if (!task.isSuccessful()) {
      task.getException();
    }
  }

  private TaskCompleteLogger() {
  }
}
