package com.obbezo;

/**
 * Background runner that starts the first module.
 */
class StartupRunner implements Runnable {
   private final GameMidlet owner;
    
   /**
    * Holds the midlet whose startup sequence it runs.
    */
   StartupRunner(GameMidlet parent) {
      owner = parent;
   }
    
   public void run() {
      try {
         // Start the first module (no params)
         owner.startModule(null, null, false);
      } catch (Exception exc) {
         // Exceptions are printed only, so the app keeps running with no module started.
         exc.printStackTrace();
      }
   }
}
