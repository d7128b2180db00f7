/*
 * Static helpers that query the Android device and app: display metrics, package version, network
 * presence and type, locale, build strings, telephony identifiers, external storage state, and
 * reading a whole stream into bytes. Three system objects are cached in static fields (display
 * metrics, connectivity manager, telephony manager) and filled lazily on first use. Later calls
 * reuse whatever the first caller's Activity or Context produced. Apart from that shared state,
 * the methods are independent and can be called in any order.
 */
package com.belnelio.k51.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class Tools
{
    /**
     * Created lazily from the first Context given to isAccessNetwork or getAccessNetworkType, then
     * reused by both.
     */
    private static ConnectivityManager connManager = null;//连接管理器
    /**
     * Filled only by readSimSerialNum; readTelephoneSerialNum and getCarrier fetch their own local
     * manager instead.
     */
    private static TelephonyManager telephonyManager = null;//电话管理器
    /**
     * Shared by getDensity, getDeviceWidth and getDeviceHeight: whichever runs first measures its
     * Activity's default display, and later calls return those cached values without measuring
     * again.
     */
    public static DisplayMetrics dm;

    public static float getDensity(Activity activity)
    {
        if (dm == null)
        {
            dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        }
        return dm.density;
    }

    /**
     * 获取版本名
     *
     * @param context
     * @return
     */
    public static String getVersionName(Context context)
    {
        PackageInfo pi;
        // A failed package lookup is only printed, and this empty default is returned.
        String ver = "";
        try
        {
            // Looks up the app's own package, by the application context's package name, with no
            // extra flags.
            pi = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            ver = pi.versionName;
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return ver;
    }

    /**
     * 获取版本号
     *
     * @param context
     * @return
     */
    public static int getVersionCode(Context context)
    {
        PackageInfo pi;
        // A failed package lookup returns 0.
        int ver = 0;
        try
        {
            pi = context.getPackageManager().getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            ver = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        return ver;
    }

    public static String getLocalMacAddress(Context context)
    {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    /**
     * 获取手机屏幕宽度
     *
     * @param activity
     * @return
     */
    public static int getDeviceWidth(Activity activity)
    {
        if (dm == null)
        {
            dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        }
        return dm.widthPixels;
    }

    /**
     * 获取手机屏幕高度
     *
     * @param activity
     * @return
     */
    public static int getDeviceHeight(Activity activity)
    {
        if (dm == null)
        {
            dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        }
        return dm.heightPixels;
    }

    /**
     * 是否联网
     *
     * @param con
     * @return
     */
    public static boolean isAccessNetwork(Context con)
    {
        if (connManager == null)
        {
            connManager = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        // With no active network the && stops before isAvailable is called, so the result is
        // false.
        return connManager.getActiveNetworkInfo() != null && connManager.getActiveNetworkInfo().isAvailable();//有网络并且可用
    }

    //获取系统当前语言
    public static String getSysLanguage()
    {
        Locale locale = Locale.getDefault();//获取系统当前语言
        String sysLocale = locale.getLanguage();//sysLocale:中文是zh，英文是en,法文是fr.....
        return sysLocale;
    }

    public static String getModel()
    {
        return Build.MODEL;
    }

    public static String getSysRelease()
    {
        return Build.VERSION.RELEASE;
    }

    /**
     * 读取由操作系统指定的SIM卡序列号
     *
     * @return SIM卡序列号
     */
    public static String readSimSerialNum(Context con)
    {
        String simSerialNumber;

        // 初始化返回值
        simSerialNumber = "";

        // A null context returns "" before the cached manager is touched, so that field is never
        // set from a null context.
        if (con == null)
        {
            return "";
        }

        // 获得手机电话管理器
        if (telephonyManager == null)
        {
            telephonyManager = (TelephonyManager) con.getSystemService(
                    Context.TELEPHONY_SERVICE);
        }

        // 读取并保存SIM卡序列号
        if (telephonyManager != null && telephonyManager.getSimSerialNumber() != null)
        {
            simSerialNumber = telephonyManager.getSimSerialNumber();
        }

        // 返回SIM卡序列号
        return simSerialNumber;
    }

    /**
     * 读取由操作系统指定的手机序列号
     *
     * @return 手机序列号
     */
    public static String readTelephoneSerialNum(Context con)
    {
        String serialNum = "";

        //获得手机电话管理器
        TelephonyManager telephonyManager = (TelephonyManager) con.getSystemService(
                Context.TELEPHONY_SERVICE);
        // The device ID is returned exactly as the manager reports it, with no empty-string
        // substitution.
        serialNum = telephonyManager.getDeviceId();
        return serialNum;
    }

    // 获取运行商
    public static String getCarrier(Context con)
    {
        TelephonyManager telManager = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = telManager.getSubscriberId();
        // Only a non-null, non-empty subscriber ID is matched. The prefixes are tested in order
        // and the first match picks the returned name; any other ID yields "".
        if (imsi != null && !"".equals(imsi))
        {
            if (imsi.startsWith("46000") || imsi.startsWith("46002"))
                return "中国移动";
            if (imsi.startsWith("46001"))
                return "中国联通";
            if (imsi.startsWith("46003"))
                return "中国电信";
        }
        return "";
    }


    public static String getAccessNetworkType(Context context)
    {
        // Holds the ConnectivityManager type constant of the active network.
        int result = 0;

        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        NetworkInfo networkInfo = null;

        // Reuses the static manager if isAccessNetwork already created it; otherwise this creates
        // it and caches it for both methods.
        if (connManager != null)
        {
            networkInfo = connManager.getActiveNetworkInfo();
        } else
        {
            connManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = connManager.getActiveNetworkInfo();
        }

        // 无可用网络
        if (networkInfo == null)
        {
            return null;
        }
        result = networkInfo.getType();

        // Wi-Fi returns "wifi". A mobile network goes through the subtype check. Any other type,
        // and the no-network case above, also ends in null.
        if (result == ConnectivityManager.TYPE_WIFI)
        {
            return "wifi";
        } else if (result == ConnectivityManager.TYPE_MOBILE)
        {
            // Only UMTS, HSDPA and EVDO_A are reported as "3G"; every other mobile subtype falls
            // through to null.
            if (connManager.getActiveNetworkInfo().getSubtype() == TelephonyManager.NETWORK_TYPE_UMTS
                    || connManager.getActiveNetworkInfo().getSubtype() == TelephonyManager.NETWORK_TYPE_HSDPA
                    || connManager.getActiveNetworkInfo().getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_A)
            {
                return "3G";
            }
        }

        return null;
    }

    //判断SDCard是否存在
    public static boolean isSDCard()
    {
        // True only when the state equals MEDIA_MOUNTED exactly, so a read-only mount reports
        // false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
            return true;
        else
            return false;
    }

    /**
     * 读取输入流的全部字节，读完后关闭输入流
     *
     * @param inStream
     * @return
     * @throws IOException
     */
    public static byte[] readInputStream(InputStream inStream) throws IOException
    {
        byte[] data = null;
        // A null stream gives null, while an open but empty stream gives a zero-length array.
        if (inStream == null)
        {
            return null;
        }
        ByteArrayOutputStream outStream = null;
        try
        {
            outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            // read returns -1 only at end of stream, and each pass copies exactly len bytes. For
            // example, a final read of 300 bytes writes just those 300 from the 1024-byte buffer.
            while ((len = inStream.read(buffer)) != -1)
            {
                outStream.write(buffer, 0, len);
            }
            data = outStream.toByteArray();
        } finally
        {
            // The nested finally blocks make the output close run even if closing the input fails.
            // Close errors are printed, not rethrown. An IOException from read still reaches the
            // caller, after cleanup.
            try
            {
                if (inStream != null)
                {
                    inStream.close();
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                try
                {
                    if (outStream != null)
                    {
                        outStream.close();
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }
}
