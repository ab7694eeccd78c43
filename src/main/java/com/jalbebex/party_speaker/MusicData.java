/*
 * Plain holder for one track's path, artist, name, length and album id. Static helpers format a
 * length and build an album art URI.
 */
package com.jalbebex.party_speaker;

import android.content.ContentUris;
import android.net.Uri;

public class MusicData {

    /**
     * Album id that getAlbumArtUri turns into the cover lookup.
     */
    private long albumID;

    public long getAlbumID() {
        return albumID;
    }

    public void setAlbumID(long albumID) {
        this.albumID = albumID;
    }

    /**
     * 音乐文件路径
     */
    private String filePath;
    /**
     * 音乐作者
     */
    private String musicArtist;
    /**
     * 音乐时长
     */
    private long musicDuration;
    /**
     * 音乐名称
     */
    private String musicName;


    public String getFilePath() {
        return filePath;
    }

    public String getMusicArtist() {
        return musicArtist;
    }

    public long getMusicDuration() {
        return musicDuration;
    }

    public String getMusicName() {
        return musicName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setMusicArtist(String musicArtist) {
        this.musicArtist = musicArtist;
    }

    public void setMusicDuration(long musicDuration) {
        this.musicDuration = musicDuration;
    }

    public void setMusicName(String musicName) {
        this.musicName = musicName;
    }

    /**
     * Takes milliseconds and drops the remainder: 185999 gives 185 s, which is 3 minutes 5
     * seconds, shown as "03:05". Minutes are not capped, so 6000000 gives "100:00".
     */
    public static String showTime(long time) {
        int totalSeconds = (int) (time / 1000);
        int minute = totalSeconds / 60;
        int second = totalSeconds % 60;
        return String.format("%02d:%02d", minute, second);
    }

    /**
     * Appends the id as the last path segment of the media store album art URI, the form that
     * Picasso loads in MusicActivity.
     */
    public static Uri getAlbumArtUri(long albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

}
