package com.evmerio.Utils;

/** Only the type of AppStart's unused field mUpdateManager; AppStart checks versions itself. */
public class UpdateManager {
}
