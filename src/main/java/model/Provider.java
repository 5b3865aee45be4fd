/*
 * Offers a getConfig accessor whose declared return type is a greenrobot EventBus.
 */
package model;

import org.greenrobot.eventbus.EventBus;

public class Provider {
  public EventBus getConfig() {
    throw null;
  }
}
