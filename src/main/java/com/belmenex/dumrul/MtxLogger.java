/*
 * Wraps android.util.Log behind one global switch and a level enum. Every overload funnels into
 * the four-argument log, which drops the message unless enable() was called. It then picks the Log
 * method matching the level, in the variant with or without a throwable.
 */
package com.belmenex.dumrul;

import android.util.Log;

public class MtxLogger {

    private static String TAG;
    /**
     * False by default, so all logging is silent until enable() is called; no shown code sets it
     * back to false.
     */
    private static boolean debug = false;

    public enum LogLevel{
        VERBOSE, INFO, DEBUG, WARNING, ERROR, WTF
    }

    public static void enable(){
        debug = true;
    }

    public static void log(String tag, String message){
        MtxLogger.log(tag, message, null, LogLevel.INFO);
    }

    public static void logError(String tag, String message){
        MtxLogger.log(tag, message, null, LogLevel.ERROR);
    }

    /**
     * Unlike the two-argument log, which uses INFO, this overload always logs at ERROR. A null
     * throwable falls back to the plain Log call.
     */
    public static void log(String tag,String message,Throwable throwable){
        MtxLogger.log(tag, message, throwable, LogLevel.ERROR);
    }

    public static void log(String tag, String message, Throwable throwable, LogLevel level){
        if (!debug) return;

        switch (level) {
            case VERBOSE:
                if(throwable == null) Log.v(tag, message);
                else Log.v(tag, message, throwable);
                break;
            case INFO:
                if(throwable == null) Log.i(tag, message);
                else Log.i(tag, message, throwable);
                break;
            case DEBUG:
                if(throwable == null) Log.d(tag, message);
                else Log.d(tag, message, throwable);
                break;
            case WARNING:
                if(throwable == null) Log.w(tag, message);
                else Log.w(tag, message, throwable);
                break;
            case ERROR:
                if(throwable == null) Log.e(tag, message);
                else Log.e(tag, message, throwable);
                break;
            case WTF:
                if(throwable == null) Log.wtf(tag, message);
                else Log.wtf(tag, message, throwable);
                break;
        }

    }


}
