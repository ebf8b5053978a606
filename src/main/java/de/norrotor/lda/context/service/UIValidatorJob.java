package de.norrotor.lda.context.service;

import de.norrotor.lda.natives.Process;

/**
 * Run periodically by the service context. All work is done by Process.validateUIs.
 */
public class UIValidatorJob implements Runnable {
   @Override
   public void run() {
      Process.validateUIs();
   }
}
