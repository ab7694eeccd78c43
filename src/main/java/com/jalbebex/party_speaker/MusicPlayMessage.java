/*
 * Carries one play-control code over EventBus. MusicActivity posts it to ask for pause, resume,
 * next, or starting the track at MainActivity.play_id.
 */
package com.jalbebex.party_speaker;

public class MusicPlayMessage {
    public static int MusicPlayStatePause = 1;
    public static int MusicPlayStatePlaying = 0;
    public static int MusicPlayStateNext = 2;
    public static int MusicPlayStatePlayNew = 4;

    private int messageCode;

    public int getMessageCode() {
        return messageCode;
    }

    public MusicPlayMessage(int messageCode) {
        this.messageCode = messageCode;
    }
}
