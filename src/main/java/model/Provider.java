package model;

import bus.event.core.EventBus;

public class Provider {
  public EventBus getConfig() {
    throw null;
  }
}
