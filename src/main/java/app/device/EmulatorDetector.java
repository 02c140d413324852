/*
 * Guesses whether the app runs on an emulator by OR-ing five checks: build strings, an x86 ABI,
 * "intel" or "amd" in /proc/cpuinfo, a SIM operator named "android", and absence of the Bluetooth
 * feature. Any one hit makes isEmulator true. The checks short-circuit in that order, so the shell
 * read runs only when the build and ABI checks both miss.
 */
package app.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.util.Arrays;

/**
 * <p>
 * 模拟器监测
 */
public class EmulatorDetector {
    private static boolean isEmulatorBuild() {
        try {
            String buildInfo = Build.FINGERPRINT;
            // "generic" is matched only as a prefix of the raw fingerprint, while the other three
            // markers are matched anywhere in a lower-cased copy.
            if (buildInfo.startsWith("generic") || buildInfo.toLowerCase().contains("vbox") ||
                    buildInfo.toLowerCase().contains("test-keys") || buildInfo.toLowerCase().contains("android_x86")) {
                return true;
            }

            buildInfo = Build.MODEL;
            // From here on, matching is case-sensitive substring matching on MODEL, MANUFACTURER,
            // DEVICE and PRODUCT.
            if (buildInfo.contains("google_sdk") || buildInfo.contains("Emulator") || buildInfo.contains("Android SDK built for x86")) {
                return true;
            }

            buildInfo = Build.MANUFACTURER;
            if (buildInfo.contains("unknown") || buildInfo.contains("Genymotion")) {
                return true;
            }

            buildInfo = Build.DEVICE;
            if (buildInfo.contains("generic")) {
                return true;
            }

            buildInfo = Build.PRODUCT;
            if (buildInfo.contains("google_sdk")) {
                return true;
            }

            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 是否是模拟器
     *
     * @param applicationContext applicationContext
     * @return boolean
     */
    public static boolean isEmulator(Context applicationContext) {
        return isEmulatorBuild() || isX86Abi() || isIntelCpu() || hasAndroidSimOperator(applicationContext) || !hasBluetoothFeature(applicationContext);
    }

    private static boolean isX86Abi() {
        String[] supportedABIs = Build.SUPPORTED_ABIS;
        // Only an exact "x86" entry counts; a list holding only "x86_64" does not match.
        return Arrays.asList(supportedABIs).contains("x86");
    }

    private static boolean hasBluetoothFeature(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            return packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the lookup throws, Bluetooth is assumed present, so a failing lookup alone never
        // flags an emulator.
        return true;
    }

    private static boolean isIntelCpu() {
        try {
            // Runs cat without root. Empty output or an exception counts as no Intel or AMD CPU.
            ShellUtils.ShellResult shellResult = ShellUtils.execCommand("cat /proc/cpuinfo", false);
            if (!TextUtils.isEmpty(shellResult.output)) {
                String cpuInfo = shellResult.output.toLowerCase();
                return cpuInfo.contains("intel") || cpuInfo.contains("amd");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean hasAndroidSimOperator(Context context) {
        try {
            TelephonyManager manager = ContextCompat.getSystemService(context, TelephonyManager.class);
            // Needs a non-empty operator name. A null manager, an empty name or an exception all
            // give false.
            if (manager != null && !TextUtils.isEmpty(manager.getSimOperatorName())) {
                return "android".equalsIgnoreCase(manager.getSimOperatorName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
