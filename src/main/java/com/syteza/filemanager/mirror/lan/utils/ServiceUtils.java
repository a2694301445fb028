/*
 * Helpers that read ActivityManager's running-service list to start, restart or stop
 * HttpFileService and to stop services matched by package, or by package and short class name.
 * startService first calls isServiceRunning, so a plain start is skipped when the service is
 * already up, while a restart stops it before starting it again. The two stopService overloads
 * walk the running list and send a stop for each matching component.
 */
package com.syteza.filemanager.mirror.lan.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.syteza.filemanager.AppGlobals;
import com.syteza.filemanager.mirror.lan.httpserver.HttpFileService;

import java.util.List;

public class ServiceUtils {
   public static boolean isServiceRunning(Context context, final String className) {
	     // 判断是否有服务也正在运行
	     boolean isServiceRunning = false;
	     // 获取所有正在运行的服务
	     ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	     // Integer.MAX_VALUE asks for the whole list; on recent Android versions the system
	     // returns only the calling app's own services.
	     List<RunningServiceInfo> infos = am.getRunningServices(Integer.MAX_VALUE);
	     if (null == infos || infos.size() == 0) {// 一个服务也没有正在运行
	         return isServiceRunning;
	     }
	     // 遍历循环所有正在运行的服务，如果存在当前的服务则意味着服务正在运行，跳出循环
	     for (RunningServiceInfo info : infos) {
	         // Matches the fully qualified class name, so callers must pass a full name such as
	         // the canonical name used in startService.
	         if (className.equals(info.service.getClassName())) {// 服务在运行
	             isServiceRunning = true;
	             break;
	         }
	     }
	     return isServiceRunning;
	 }
   
   public static void StopService(Context context) {
	   Intent ServiceIntent=new Intent(context,HttpFileService.class);
	   context.stopService(ServiceIntent);
   }
   
   public static void startService(Context context,Boolean reStart) {
       Intent ServiceIntent=new Intent(context,HttpFileService.class);
       // A restart sends a stop before the start; without it, startService on a running service
       // would only deliver another start command to the same instance.
       if (reStart) {
           if (isServiceRunning(context, HttpFileService.class.getCanonicalName()))
               context.stopService(ServiceIntent);
           context.startService(ServiceIntent);

       }else {
           // Without restart nothing is sent when the service is already running, so it gets no
           // repeated start command.
           if (!isServiceRunning(context, HttpFileService.class.getCanonicalName()))
               context.startService(ServiceIntent);
       }
   }
       /*
        * 根据包名和类名停止Service
        * @param context
        * @param packname
        * @param classname
        */
       @SuppressWarnings("deprecation")
       public static void stopService(Context context, String packName,
                                      String classString) {
           ActivityManager mActivityManager = (ActivityManager) AppGlobals
                   .getSystemService(Context.ACTIVITY_SERVICE);
           // Only the first 30 running services are examined; a match beyond that is never
           // stopped.
           List<RunningServiceInfo> runServiceList = mActivityManager
                   .getRunningServices(30);
           for (RunningServiceInfo runServiceInfo : runServiceList) {
               ComponentName serviceCMP = runServiceInfo.service;
               // getShortClassName drops the package prefix when the class sits inside its own
               // package, e.g. package com.a.b with class com.a.b.Svc gives ".Svc", so classString
               // must use that form to match.
               String serviceName = serviceCMP.getShortClassName();
               String pkgName = serviceCMP.getPackageName();
               System.out.println("比较前：" + serviceName + "-------" + classString);
               System.out.println("比较前：" + pkgName + "-------" + packName);
               if (serviceName.equals(classString) && pkgName.equals(packName)) {
                   System.out.println("比较后：" + serviceName + "-------" + classString);
                   System.out.println("比较后：" + pkgName + "-------" + packName);
                   Intent intent = new Intent();
                   // An explicit component intent targets that exact running service, so the stop
                   // request needs no extras.
                   intent.setComponent(serviceCMP);
                   context.stopService(intent);
               }
           }
       }
       /*
        * 根据包名停止服务
        * @param context
        * @param packName 传入包名
        */
       @SuppressWarnings("deprecation")
       public static void stopService(Context context,
                                      String packName) {
           ActivityManager mActivityManager = (ActivityManager) AppGlobals
                   .getSystemService(Context.ACTIVITY_SERVICE);
           // Capped at 20 entries, fewer than the 30 examined by the three-argument overload.
           List<RunningServiceInfo> runServiceList = mActivityManager
                   .getRunningServices(20);
           for (RunningServiceInfo runServiceInfo : runServiceList) {
               ComponentName serviceCMP = runServiceInfo.service;
               String pkgName = serviceCMP.getPackageName();
               // Every listed service of the given package is stopped, not just HttpFileService.
               if (pkgName.equals(packName)) {
                   Intent intent = new Intent();
                   intent.setComponent(serviceCMP);
                   context.stopService(intent);
               }
           }
       }

   
}
