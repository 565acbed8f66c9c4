package android.os;

/**
 * Stand-in for the OS's build-information class android.os.FtBuild: the OS version comes from the
 * JVM system property "ro.vivo.os.version", "13.0" when unset; the ROM version from
 * "ro.vivo.rom.version", 13.0 when unset.
 */
public class FtBuild {

    public static String getOsVersion() {
        return System.getProperty("ro.vivo.os.version", "13.0");
    }

    public static float getRomVersion() {
        return Float.parseFloat(System.getProperty("ro.vivo.rom.version", "13.0"));
    }
}
