package net.evvotec.lib.media.util;

import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * CPU features of this machine, read once from /proc/cpuinfo and the ABIs the device supports.
 */
public class MachineSpecsUtil {

    public static final String TAG = "MachineSpecsUtil";

    public static class MachineSpecs {
        /** The CPU has NEON (ARMv7 "neon", or "asimd" on 64-bit ARM). */
        public boolean hasNeon = false;
        /** The CPU runs ARMv7 (or newer ARM) code. */
        public boolean hasArmV7 = false;
        public String processor = "";
        public int processorCount = 0;
    }

    private static MachineSpecs machineSpecs = null;

    /**
     * Reads the specs on first use. Returns false when /proc/cpuinfo cannot be read, in which case
     * getMachineSpecs() holds only what the ABI list tells.
     */
    public static synchronized boolean checkMachineSpecs() {
        if (machineSpecs != null) {
            return true;
        }
        MachineSpecs specs = new MachineSpecs();
        for (String abi : Build.SUPPORTED_ABIS) {
            if ("armeabi-v7a".equals(abi) || "arm64-v8a".equals(abi)) {
                specs.hasArmV7 = true;
            }
            if ("arm64-v8a".equals(abi)) {
                // NEON is mandatory on ARMv8.
                specs.hasNeon = true;
            }
        }
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim().toLowerCase(Locale.US);
                String value = line.substring(colon + 1).trim();
                if (key.equals("processor")) {
                    if (value.matches("\\d+")) {
                        specs.processorCount++;
                    } else {
                        specs.processor = value;
                    }
                } else if (key.equals("model name") || key.equals("hardware")) {
                    if (specs.processor.isEmpty()) {
                        specs.processor = value;
                    }
                } else if (key.equals("features")) {
                    for (String feature : value.split("\\s+")) {
                        if (feature.equals("neon") || feature.equals("asimd")) {
                            specs.hasNeon = true;
                        }
                    }
                } else if (key.equals("cpu architecture")) {
                    String digits = value.replaceAll("[^0-9].*$", "");
                    if (!digits.isEmpty() && Integer.parseInt(digits) >= 7) {
                        specs.hasArmV7 = true;
                    }
                }
            }
        } catch (IOException e) {
            Log.w(TAG, "Cannot read /proc/cpuinfo: " + e.getMessage());
            machineSpecs = specs;
            return false;
        }
        machineSpecs = specs;
        return true;
    }

    public static synchronized MachineSpecs getMachineSpecs() {
        if (machineSpecs == null) {
            checkMachineSpecs();
        }
        return machineSpecs;
    }
}
