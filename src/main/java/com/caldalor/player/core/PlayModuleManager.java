/*
 * Holds the modules that SWPlayModule.createAll builds for one engine and passes each lifecycle
 * call to every one of them. HashSet iteration gives the modules no fixed order.
 */
package com.caldalor.player.core;

import androidx.annotation.MainThread;

import com.caldalor.player.core.module.SWPlayModule;
import com.caldalor.player.core.model.PlayConfig;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

class PlayModuleManager {
  static {
    SWLog.getLogger(PlayModuleManager.class);
  }

  private final Set<SWPlayModule> modules = new HashSet<>();

  PlayModuleManager(BasePlayEngine engine) {
    Set<SWPlayModule> runtimeModules = SWPlayModule.createAll(engine);
    modules.addAll(runtimeModules);
  }

  public void stopAll() {
    for (SWPlayModule module : modules) {
      module.stop();
    }
  }

  @MainThread
  boolean dispatchMessage(String command) {
    for (SWPlayModule module : modules) {
      if (module.processMessage(command)) {
        return true;
      }
    }
    return false;
  }

  void notifyPlayReady(boolean listenerAlreadyExisted) {
    for (SWPlayModule module : modules) {
      module.onPlayReady();
    }
  }

  public void release() {

  }

  /**
   * An IOException from one module stops the loop and propagates, leaving the remaining modules
   * unstarted.
   */
  public void startAll(PlayConfig playConfig, PacketListener packetListener,
      AtomicBoolean stopSignal) throws IOException {
    for (SWPlayModule module : modules) {
      module.start(playConfig, packetListener, stopSignal);
    }
  }
}
