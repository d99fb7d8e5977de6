/*
 * Gathers unrelated static helpers. These cover storing the API auth token as Gson JSON in shared
 * data, checking running tasks and processes through ActivityManager, building timestamp strings
 * from the current Calendar, reading and comparing version names, and recursively deleting cache
 * files. None of them keeps state between calls.
 */
package com.normetec.mobile.enmanager.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.normetec.mobile.enmanager.common.EnManagerSharedData;
import com.normetec.mobile.enmanager.model.AuthToken;
import com.google.gson.Gson;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class EnManagerCommonUtil {

    /**
     * Reads the token JSON that setAuthToken wrote. It returns null when nothing is stored, or
     * when the value is blank or the text null as judged by StringUtil.isNull.
     */
    public static AuthToken getAuthToken(Context context) {
        Gson gson = new Gson();

        String payloadStr = EnManagerSharedData.getApiAuthTokenV2(context);
        if (!StringUtil.isNull(payloadStr)) {
            return gson.fromJson(payloadStr, AuthToken.class);
        }
        return null;
    }

    /**
     * Checks the top activity of up to 10 running tasks against each given class name. It returns
     * true on the first exact match, and false for an empty array or when nothing matches.
     */
    public static boolean checkIsActiveActivity(Context context, String[] className) {

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(10);

        for (ActivityManager.RunningTaskInfo taskInfo : tasks) {
            for (int i = 0; i < className.length; i++) {
                if(taskInfo.topActivity.getClassName().equals(className[i])) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getToday() {
        Calendar calendar = Calendar.getInstance();

        StringBuffer sb = new StringBuffer();
        int year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added. Month, day, hour and minute are each
        // zero-padded to two digits, for example 9 becomes 09.
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // Builds year, month, day, hour and minute, each followed by its Korean unit character,
        // with no spaces between them.
        sb.append(year);
        sb.append('년');
        if (month < 10) {
            sb.append('0');
        }
        sb.append(month);
        sb.append('월');
        if (date < 10) {
            sb.append('0');
        }
        sb.append(date);
        sb.append('일');

        if (hour < 10) {
            sb.append('0');
        }

        sb.append(hour);
        sb.append('시');
        if (minute < 10) {
            sb.append('0');
        }
        sb.append(minute);
        sb.append('분');

        return sb.toString();
    }

    /**
     * Uses the same fields as getToday in the form yyyy-MM-dd HH:mm, on a 24-hour clock.
     */
    public static String getTodayPush() {
        Calendar calendar = Calendar.getInstance();

        StringBuffer sb = new StringBuffer();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        sb.append(year);
        sb.append('-');
        if (month < 10) {
            sb.append('0');
        }
        sb.append(month);
        sb.append('-');
        if (date < 10) {
            sb.append('0');
        }
        sb.append(date);
        sb.append(" ");

        if (hour < 10) {
            sb.append('0');
        }

        sb.append(hour);
        sb.append(':');
        if (minute < 10) {
            sb.append('0');
        }
        sb.append(minute);

        return sb.toString();
    }

    public static void setAuthToken(Context context, AuthToken token) {
        Gson gson = new Gson();
        EnManagerSharedData.setApiAuthTokenV2(context, gson.toJson(token));
    }

    /**
     * Returns this app's versionName, or null if the package lookup fails.
     */
    public static String getVersion(Context context) {
        String version = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            return version;
        }
    }

    /**
     * 점(.)으로 나눈 버전 구간을 숫자로 비교 (1.10.0 > 1.9.0)
     */
    public static int compareVersion(String version1, String version2) {
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            // Missing parts count as 0, and parts that are not numbers parse to 0. So "1.2" equals
            // "1.2.0", "1.a" equals "1.0", and "1.10" beats "1.9" with a result of 1. A null
            // argument throws.
            int part1 = i < parts1.length ? StringUtil.parseInt(parts1[i]) : 0;
            int part2 = i < parts2.length ? StringUtil.parseInt(parts2[i]) : 0;
            if (part1 != part2) {
                return part1 > part2 ? 1 : -1;
            }
        }
        return 0;
    }

    /**
     * Below SDK 8 it calls restartPackage directly. Otherwise a background thread looks for the
     * first process named processName. If that process is at background importance or lower, it
     * calls restartPackage and then kills the current process. The loop stops at that first match
     * either way.
     */
    public static void requestKillProcess(Context context,String packageName,String processName){
        if(Integer.parseInt(Build.VERSION.SDK) < 8) {
            ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).restartPackage(packageName);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
                    // Process Kill
                    List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
                    for (ActivityManager.RunningAppProcessInfo procInfo : procList) {
                        if(procInfo.processName.equals(processName)) {
                            if(procInfo.importance >= ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                                am.restartPackage(packageName);
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                            Thread.yield();
                            break;
                        }
                    }
                }
            }, "Process Killer").start();
        }
    }

    /**
     * Deletes files at every depth but leaves the directories in place, and ignores the delete
     * results. A null argument does nothing. If listFiles returns null, the exception is caught
     * and printed, and nothing is deleted.
     */
    public static void cleanAppCache(File file) {
        if(file != null) {
            File[] files = file.listFiles();
            try {
                for(int i = 0; i < files.length; i++) {
                    if(files[i].isDirectory()) {
                        cleanAppCache(files[i]);
                    } else {
                        files[i].delete();
                    }
                }
            }catch(Exception e) {
                e.printStackTrace();
            }

        }
    }
}
