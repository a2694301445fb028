package com.syteza.filemanager;

import com.syteza.filemanager.base.BaseActivity;

/**
 * Base of the screens opened for a USB transfer: BaseActivity skips the consent flow for them, so
 * they run before the app has been set up by the user.
 */
public abstract class UsbTransferActivity extends BaseActivity {
}
