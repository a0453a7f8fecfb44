/*
 * Supplies the values that the expansion downloader library's DownloaderService asks its
 * subclasses for: a salt, the class name of the alarm receiver and a Base64-encoded public key.
 * Each override just returns a constant, so the service keeps no state of its own.
 */
package it.jalmetro.metrocitta.helpers;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class ExpansionDownloaderService extends DownloaderService {
    public static final String BASE64_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnFBvjpGg0CkoklGkm6ITkrznsNNEePOUFbrNbg+Qmem5q7h+FWLuFXcJ0feQLuMwySUNMnOJXZCW06k6kl78LjYjULf4/XbIdl0MM8NFDteaZ7eNYOoU6FSY6dHPKy22NL9nUVewwA/4KDJ1VrHwWEIccJpB/jM5mNXX5ryOxWNQAp18DXNRhw1oXp+2U2qEk/WqtfPyz9tAOLzVitJFELMk5R2+YmxVObyOIBCpCwMkFyXtq5CBKYs2oN59+tUm8cCAD7SZjkpDPsn8wsCwN3xJRmMunjUFQZwFKCLTpjuJzCNf1bDewaDA2Th+qmf6pyxrENXHdlBlJFkSyMaSJQIDAQAB";
    public static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    @Override
    public byte[] getSALT() {
        return SALT;
    }

    @Override
    public String getAlarmReceiverClassName() {
        // Hands the receiver over as its fully qualified class name string rather than as a Class
        // object.
        return AlarmReceiver.class.getName();
    }

    @Override
    public String getPublicKey() {
        return BASE64_PUBLIC_KEY;
    }
}
