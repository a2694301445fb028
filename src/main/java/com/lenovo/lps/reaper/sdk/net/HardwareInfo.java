package com.lenovo.lps.reaper.sdk.net;

import android.os.Environment;
import android.os.StatFs;

import com.lenovo.lps.reaper.sdk.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Hardware snapshot taken once in the constructor. Anything that fails keeps its default of null
 * or 0.
 */
public class HardwareInfo {
    private String cpuMaxFrequency;
    private String cpuMinFrequency;
    private String cpuModel;
    private int cpuCores;
    private long romTotal;
    private long sdcardSize;
    private long secondSdcardSize;
    private String totalMemory;

    public HardwareInfo() {
        init();
    }

    private void init() {
        // An unchecked exception in any step below skips all later steps; only the core count has
        // its own catch.
        try {
            Logger.debug("com.lenovo.lps.reaper.sdk.o.e", "init");
            readCpuModel();
            try {
                File file = new File("/sys/devices/system/cpu/");
                if (!file.exists()) {
                    Logger.warn("com.lenovo.lps.reaper.sdk.o.e", "cpu core num file path not exist.");
                } else {
                    File[] listFiles = file.listFiles(new CpuDirFilter(this));
                    if (listFiles != null) {
                        // The number of entries accepted by CpuDirFilter. Stays 0 if the directory
                        // can't be listed.
                        this.cpuCores = listFiles.length;
                    }
                }
            } catch (Exception e) {
                Logger.error("com.lenovo.lps.reaper.sdk.o.e", "read cpu core num fail.", e);
            }
            // The raw first line of the file, e.g. "1800000", or null when the command fails.
            this.cpuMaxFrequency = execCommand("/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
            this.cpuMinFrequency = execCommand("/system/bin/cat", "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
            readTotalMemory();
            File dataDirectory = Environment.getDataDirectory();
            StatFs statFs = new StatFs(dataDirectory.getPath());
            // Both values are cast to long before multiplying. 4096-byte blocks times 8,000,000
            // blocks is 32,768,000,000, far beyond int range.
            this.romTotal = ((long) statFs.getBlockSize()) * ((long) statFs.getBlockCount());
            // sdcardSize stays 0 when external storage is not mounted.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File externalStorageDirectory = Environment.getExternalStorageDirectory();
                StatFs statFs2 = new StatFs(externalStorageDirectory.getPath());
                this.sdcardSize = ((long) statFs2.getBlockSize()) * ((long) statFs2.getBlockCount());
            }
            readSecondSdcardSize();
        } catch (Exception e2) {
            Logger.error("com.lenovo.lps.reaper.sdk.o.e", "", e2);
        }
    }

    /**
     * Takes the first line starting with "Hardware"; "Hardware : XYZ" gives "XYZ". Stays null when
     * there is no such line.
     */
    private void readCpuModel() {
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/cpuinfo"), "UTF-8"), 4096);
            String readLine;
            while ((readLine = bufferedReader.readLine()) != null) {
                if (readLine.trim().startsWith("Hardware")) {
                    int indexOf = readLine.indexOf(':');
                    if (indexOf != -1) {
                        this.cpuModel = readLine.trim().substring(indexOf + 1).trim();
                        break;
                    }
                }
            }
        } catch (IOException e) {
            Logger.error("com.lenovo.lps.reaper.sdk.o.e", "read cpu model fail.", e);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e2) {
                }
            }
        }
    }

    /**
     * Uses the first sibling of the external storage directory that is a readable, writable,
     * non-empty directory; stays 0 if there is none. A null parent throws, and init catches it.
     */
    private void readSecondSdcardSize() {
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        File[] listFiles = externalStorageDirectory.getParentFile().listFiles();
        if (listFiles != null && listFiles.length != 0) {
            for (int i = 0; i < listFiles.length; i++) {
                if (!listFiles[i].getAbsolutePath().equals(externalStorageDirectory.getAbsolutePath())) {
                    Logger.debug("com.lenovo.lps.reaper.sdk.o.e", "other sdcard path: " + listFiles[i].getAbsolutePath());
                    if (listFiles[i].exists() && listFiles[i].canRead() && listFiles[i].canWrite() && listFiles[i].isDirectory()) {
                        File[] listFiles2 = listFiles[i].listFiles();
                        if (listFiles2 != null && listFiles2.length > 0) {
                            StatFs statFs = new StatFs(listFiles[i].getAbsolutePath());
                            this.secondSdcardSize = ((long) statFs.getBlockSize()) * ((long) statFs.getBlockCount());
                            return;
                        }
                    }
                }
            }
        }
    }

    private void readTotalMemory() {
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/meminfo"), "UTF-8"), 4096);
            String readLine;
            while ((readLine = bufferedReader.readLine()) != null) {
                // "MemTotal:  3809192 kB" gives "3809192 kB", with the unit included.
                if (readLine.trim().startsWith("MemTotal")) {
                    int indexOf = readLine.indexOf(':');
                    if (indexOf != -1) {
                        this.totalMemory = readLine.trim().substring(indexOf + 1).trim();
                        break;
                    }
                }
            }
        } catch (IOException e) {
            Logger.error("com.lenovo.lps.reaper.sdk.o.e", "read memory fail.", e);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e2) {
                }
            }
        }
    }

    public int getCpuCores() {
        return this.cpuCores;
    }

    public String getCpuMaxFrequency() {
        return this.cpuMaxFrequency;
    }

    public String getCpuMinFrequency() {
        return this.cpuMinFrequency;
    }

    public String getCpuModel() {
        return this.cpuModel;
    }

    /**
     * 1 when an su binary is present in one of the usual places (the device is rooted), else 0.
     */
    public int getRootState() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return 1;
            }
        }
        return 0;
    }

    public long getRomTotal() {
        return this.romTotal;
    }

    public String getTotalMemory() {
        return this.totalMemory;
    }

    @Override
    public String toString() {
        // batteryCapacity is always reported as 0.
        return "cpuModel: " + this.cpuModel + ", cpuMaxFrequency: " + this.cpuMaxFrequency + ", cpuMinFrequency: " + this.cpuMinFrequency + ", cpuCores: " + this.cpuCores + ", totalMemmory: " + this.totalMemory + ", romTotal: " + this.romTotal + ", sdcardSize: " + this.sdcardSize + ", secondSdcardSize: " + this.secondSdcardSize + ", batteryCapacity: 0";
    }

    private String execCommand(String command, String path) {
        Process process = null;
        BufferedReader bufferedReader = null;
        try {
            // The arguments are passed as an array, so the path is not split or parsed by a shell.
            process = new ProcessBuilder(new String[]{command, path}).start();
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            // Only the first line of output is returned.
            return bufferedReader.readLine();
        } catch (IOException e) {
            Logger.error("com.lenovo.lps.reaper.sdk.o.e", "execute command fail.", e);
            return null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e2) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
    }
}
