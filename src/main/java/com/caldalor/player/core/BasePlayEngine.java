/*
 * Base for play engines: it keeps the enablePlay flag behind a getter and setter and gives
 * do-nothing defaults for statistics and the back, home and menu key events, with getStatisticV2
 * returning null.
 */
package com.caldalor.player.core;

import android.content.Context;

public abstract class BasePlayEngine implements IPlayEngine {
  protected boolean enablePlay = true;
  protected boolean statisticEnabled = false;

  protected BasePlayEngine(Context context) {
    //noinspection ResultOfMethodCallIgnored
    context.getApplicationContext();
  }

  @Override
  public boolean isEnablePlay() {
    return enablePlay;
  }

  @Override
  public void setEnablePlay(boolean enable) {
    enablePlay = enable;
  }

  @Override public void enableStatistic(boolean enable) {

  }

  @Override public PlayStatisticV2 getStatisticV2() {
    return null;
  }

  @Override
  public void sendBackKeyEvent() {

  }

  @Override
  public void sendHomeKeyEvent() {

  }

  @Override
  public void sendMenuKeyEvent() {

  }
}
