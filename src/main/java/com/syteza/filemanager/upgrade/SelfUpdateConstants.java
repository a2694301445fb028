/*
 * Integer codes for the self-update flow: Source values are sent as the evt field of the update
 * request, and Condition holds start and exit markers.
 */
package com.syteza.filemanager.upgrade;

public class SelfUpdateConstants {


    /**
     * 软件更新请求来源，作为请求中的 evt 字段上报
     * */
    public class Source {

        /**
         * 启动时检测
         * */
        public static final int MainStart = 1;

        /**
         * 退出时检测
         * */
        public static final int MainEnd = 2;

        /**
         * 后台检测
         * */
        public static final int Background = 3;

        /**
         * 应用内手动检测更新
         * */
        public static final int CustomerRequest = 4;
    }


    /**
     * Start and exit codes kept apart from Source; MainExit and Source.MainEnd both equal 2.
     */
    public class Condition{

        /**
         * 启动时
         * */
        public static final int MainStart = 1;

        /**
         * 退出时
         * */
        public static final int MainExit = 2;

    }

}
