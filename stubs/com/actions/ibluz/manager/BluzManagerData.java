/*
 * Stand-in for the speaker chip maker's SDK (com.actions.ibluz), which no registry serves. Written
 * from the app's calls only.
 */
package com.actions.ibluz.manager;

/**
 * Listener types of BluzManager. All of them are called on the main thread.
 */
public class BluzManagerData {

    /**
     * Called once the manager can take commands.
     */
    public interface OnManagerReadyListener {
        void onReady();
    }

    /**
     * Speaker state shown by the app. The stand-in only ever reports the volume (0-31).
     */
    public interface OnGlobalUIChangedListener {
        void onVolumeChanged(int volume, boolean fromUser);

        void onModeChanged(int mode);

        void onEQChanged(int eq);

        void onBatteryChanged(int battery, boolean charger);
    }

    /**
     * Answers to custom commands. The key is 0x4100 | op of the command asked.
     */
    public interface OnCustomCommandListener {
        void onReady(int key, int arg1, int arg2, byte[] data);
    }
}
