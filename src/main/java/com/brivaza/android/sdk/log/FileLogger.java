/*
 * Appends one line per call to a text file in the root of external storage, with a new file for
 * each calendar day. info and error both go through write and differ only in the level character.
 * Each line holds the time, level, tag and message separated by four spaces. The file is opened in
 * append mode, written and closed on every call. Write failures are only printed and never reach
 * the caller.
 */
package com.brivaza.android.sdk.log;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class FileLogger
{

    /**
     * Neither switch has a setter here, so both stay true and every call reaches the file.
     */
    private static Boolean enabled = Boolean.valueOf(true);
    /** 输出日志 */
    private static Boolean writeToFile = Boolean.valueOf(true);
    /** 日志记录等级  e:记录error w:wrnning字段   d:判断信息   i:记录常规信息 */
    private static char logLevel = 'e';
    /** 日志文件路径 */
    private static String logDir;
    /**
     * The file name is the day's date followed by this name, so each day gets its own file.
     */
    private static int logVersion = 1;
    /** 日志文件名称 */
    private static String logFileName = "Log.txt";
    /** 时间格式化 (在日志记录里面使用) */
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /** 时间格式化 (文件名命名时间使用) */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    static
    {

        // The storage root is resolved once, when the class loads.
        logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }

    private static void write(String tag, String msg, char level)//记录方法
    {

        if (enabled) //是否记录日志
        {

            if (writeToFile)//是否写入文件
            {

                Date date; //日期
                String levelString; //等级
                String logMsgPrefix; //消息前缀
                File logFile; //日志文件记录
                // 每条日志都写入文件，不按等级过滤
                date = new Date();//创建时间戳
                levelString = String.valueOf(level);//日志等级
                // The date without the time forms the file name prefix, so writes on the same day
                // share one file.
                logMsgPrefix = dateFormat.format(date);//时间文件名
                StringBuilder stringbuilder;
                String logLine;//需要存入的日志信息
                //字符串拼接
                stringbuilder = new StringBuilder(timeFormat.format(date));
                stringbuilder.append("    ").append(levelString).append("    ").append(tag).append("    ").append(msg);
                logLine = stringbuilder.toString();
                //写入文件使用的字符串
                stringbuilder = new StringBuilder(logMsgPrefix);
                stringbuilder.append(logFileName);
                logFile = new File(logDir, stringbuilder.toString());
                try
                {

                    // 创建文件
                    FileWriter filewriter = new FileWriter(logFile, true); //写入器
                    BufferedWriter bufferedwriter = new BufferedWriter(filewriter);//写入文件管理器
                    bufferedwriter.write(logLine); //写入信息
                    bufferedwriter.newLine();//创建新行
                    bufferedwriter.close();
                    filewriter.close();
                    return;
                }
                catch (IOException ioexception)
                {
                    // An I/O failure, such as storage that is not mounted, only prints a trace,
                    // and that log line is dropped.
                    ioexception.printStackTrace();
                }
                return;
            }
        }
    }

    public static void info(String tag, String msg)//记录信息
    {
        // 'i' marks an info line; error below writes 'e'.
        write(tag, msg, 'i');
    }

    public static void error(String tag, String msg)//记录错误
    {
        write(tag, msg, 'e');
    }
}
