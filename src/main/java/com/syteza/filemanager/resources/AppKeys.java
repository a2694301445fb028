/*
 * Reads development and production key and secret values from native calls once, during class
 * initialization, and exposes only the production pair through static getters.
 */
package com.syteza.filemanager.resources;

import com.example.nativekeylib.Secret;

public final class AppKeys {

  static final String devAppKey;
  static final String devAppSecret;
  static final String productAppKey;
  static final String productAppSecret;

  static {
      // Each value comes from its own Secret instance; the getters return whatever these calls
      // yielded at class initialization.
      devAppKey = new Secret().devolopAKFromJNI();
      devAppSecret = new Secret().devolopSKFromJNI();
      productAppKey = new Secret().productAKFromJNI();
      productAppSecret = new Secret().productSKFromJNI();
  }

  /** 获取AppKey */
  public static String getProductAppKey() {
    return productAppKey;
  }

  /** 获取AppKey对应的secret */
  public static String getProductAppSecret() {
    return productAppSecret;
  }


}
