/*
 * Declares an Activity subclass that adds no behavior or fields.
 */
package com.syteza.filemanager.wxapi;

import android.app.Activity;

public class WXEntryActivity extends Activity {

}
