/*
 * Holds an Android application package name as a shared string constant.
 */
package constants;

public class PackageNames {

    public static final String FACEBOOK = "com.facebook.katana";
}
