/*
 * Declares a serializable contract for reading an account's st per realm and its username, with a
 * nested implementation that forwards every call to static LsfWrapper methods, where the per-realm
 * cache lives.
 */
package com.syteza.filemanager.resources;

import java.io.Serializable;

public interface LenovoId extends Serializable {

  /**
   * 获取指定realm的st，未登录或请求失败时返回null
   * @param realm
   * @return null or st
   */
  String getSt(String realm);
  /**
   * 获取用户名
   *
   * @return username
   */
  String getUsername();

  String getSt(String realm, boolean fromServer);

  class LenovoIdImpl implements LenovoId {
    private static final long serialVersionUID = 3421902342671038992L;

    @Override
    public String getSt(String realm) {
      return LsfWrapper.getStDefault(realm);
    }

    @Override
    public String getUsername() {
      return LsfWrapper.getCachedUsername();
    }

    @Override
    public String getSt(String realm, boolean fromServer) {
      // When the user is logged in, true makes LsfWrapper fetch from the server regardless of how
      // old the recorded fetch is.
      return LsfWrapper.getStForDefaultContext(realm, fromServer);
    }
  }
}
