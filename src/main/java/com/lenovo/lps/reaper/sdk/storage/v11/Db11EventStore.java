package com.lenovo.lps.reaper.sdk.storage.v11;

import com.lenovo.lps.reaper.sdk.storage.Db14EventStore;

/**
 * Reader of an event file of the version 11 layout, which has the header and record slots of
 * version 14.
 */
public class Db11EventStore extends Db14EventStore {
}
