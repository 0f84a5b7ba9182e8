package com.lenovo.smbedgeserver.constant;

import java.util.Locale;

/**
 * Device product models that need their own handling.
 */
public class ProductModels {
    private static final String MINI5 = "MINI5";

    /**
     * The Mini5 sleeps and has to be woken by the cloud before the tunnel can reach it; its model
     * name carries "MINI5" in any case.
     */
    public static boolean isModelMini5(String model) {
        return model != null && model.toUpperCase(Locale.ROOT).contains(MINI5);
    }
}
