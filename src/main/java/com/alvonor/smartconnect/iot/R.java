package com.alvonor.smartconnect.iot;

public final class R {
  // no instantiation
  private R() {
  }
}
