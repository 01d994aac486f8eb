/* Stand-in for the game's native library "game" (engine and game code): empty, so that
   System.loadLibrary("game") in Worldship finds libgame.so. */
