package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.net.NetworkState;
import com.lenovo.lps.reaper.sdk.util.ConfigRecord;
import com.lenovo.lps.reaper.sdk.util.Logger;

public final class EventStore implements ConfigItem {
    private static final int[] DEFAULT_3G4G_LIMITS = new
            int[]{1, 5};
    private static final int[] DEFAULT_2G_LIMITS = new
            int[]{1, 5};
    private static final int[] DEFAULT_WIFI_LIMITS = new
            int[]{1, 5};

    private static final boolean[] DEFAULT_WIFI_FLAGS = new
            boolean[]{true, true, true};
    private static final boolean[] DEFAULT_3G4G_FLAGS = new
            boolean[]{true, true, true};
    private static final boolean[] DEFAULT_2G_FLAGS = new
            boolean[]{true, true, true};

    private boolean[] flags2G;
    private boolean[] flags3G4G;
    private boolean[] flagsWifi;
    private int[] limits2G;
    private int[] limits3G4G;
    private int[] limitsWifi;

    public EventStore() {
        reset();
    }

    // network type 2: wifi, 3: 3G/4G, 4: 2G
    public int getLimit(ConfigRecord level) {
        switch (NetworkState.getConnectionType()) {
            case 2:
                return limitsWifi[level.ordinal()];

            case 3:
                return limits3G4G[level.ordinal()];

            case 4:
                return limits2G[level.ordinal()];
        }
        return limits3G4G[level.ordinal()];
    }

    public boolean isDispatchAllowed(ConfigRecord level) {
        if (NetworkState.getConnectionType() == 2)
            return flagsWifi[level.ordinal()];

        if (NetworkState.isRoaming()) {
            Logger.verbose("", "Now is Roaming");
            return false;
        }
        switch (NetworkState.getConnectionType()) {
            case 0:
                Logger.verbose("", "Now is NOTCONCERN");
                return true;

            case 2:
                return flagsWifi[level.ordinal()];

            case 3:
                return flags3G4G[level.ordinal()];

            case 4:
                return flags2G[level.ordinal()];
        }

        return false;
    }

    @Override
    public void reset() {
        flags2G = DEFAULT_2G_FLAGS;
        flags3G4G = DEFAULT_3G4G_FLAGS;
        flagsWifi = DEFAULT_WIFI_FLAGS;

        limits2G = DEFAULT_2G_LIMITS;
        limits3G4G = DEFAULT_3G4G_LIMITS;
        limitsWifi = DEFAULT_WIFI_LIMITS;
    }


    private void setLimit(String name, int num, boolean flag, int level) {

        if (name.equals("Dispatch2G")) {
            limits2G[level] = num;
            flags2G[level] = flag;
        }

        if (name.equals("Dispatch3G4G")) {
            limits3G4G[level] = num;
            flags3G4G[level] = flag;
        }

        if (name.equals("DispatchWifi")) {
            limitsWifi[level] = num;
            flagsWifi[level] = flag;
        }
    }

    @Override
    public void apply(String name, String value) {
        try {
            String[] mass = value.split("\u0001");
            int isNo = 0;
            int level = Integer.parseInt(mass[0]);
            int num = Integer.parseInt(mass[1]);
            boolean flag = false;
            if (num > 0)
                flag = true;
            int pLevel[] = ConfigManager.getInstance().getEventNums();

            if (num > pLevel[level] / 2)
                num = pLevel[level] / 2;

            if (num >= 0 && num < pLevel[level] && level >= 0 && level < pLevel.length) {
                setLimit(name, num, flag, level);
            } else {
                Logger.debug("", "Prioriy or Number is illegal");
                isNo = 1;
            }

            if (isNo != 1) {
                Logger.verbose("", name + ":" + "Prio:" + level + " Num:" + num
                        + " Flag:" + flag);
            }
        } catch (Exception ex) {
            Logger.error("", ex.getMessage()
                    + ". Wrong Value: " + value, ex);
        }
    }

    @Override
    public boolean accepts(String key) {
        return key.equals("Dispatch2G") || key.equals("Dispatch3G4G") || key.equals("DispatchWifi");
    }

}
