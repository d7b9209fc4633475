/*
 * Singleton helper around Android media APIs: it reads a clip's length with MediaPlayer, asks the
 * media scanner to rescan external storage, and prints matching rows from the audio MediaStore.
 * Each getInstance call replaces the shared Context, so later calls use whichever Context was
 * passed last.
 */
package com.galvatro.android53kf.unit;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

public class MediaStoreMusic {
	private static MediaStoreMusic mediaStoreMusic;
	private static Context context;

	private MediaStoreMusic() {

	}

	public static MediaStoreMusic getInstance(Context c) {
		if (mediaStoreMusic == null) {
			mediaStoreMusic = new MediaStoreMusic();
		}
		context = c;
		return mediaStoreMusic;
	}

	/*** 直接获取音乐时长 ****/
	public int getMusicDuration(String filePath) {
		int musicLiangth = 0;
		try {
			MediaPlayer mediaPlayer = MediaPlayer.create(context,
					Uri.parse(filePath));
			musicLiangth = mediaPlayer.getDuration() / 1000;
			mediaPlayer.release();
		} catch (Exception e) {
			android.util.Log.e("getMusicDuration", "getMusicDuration:"
					+ filePath + e.toString());
		}
		return musicLiangth;

	}

	/***** 通知MediaStore 扫描储存卡 *****/
	public void SendMusicUri() {
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
				.parse("file://" + Environment.getExternalStorageDirectory().getAbsolutePath())));

	}

	/**** 查询音乐数据库 ****/
	public void queryMusicDuration(String fileName) {
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, // 设置媒体（外部）
				null, // 字段列表（所有字段）
				MediaStore.Audio.Media.DATA + " like ? ", // 条件（路径包含文件名）
				new String[] { "%" + fileName + "%" }, // 条件的值
				MediaStore.Audio.Media.TITLE_KEY);// 歌曲名排序
		if (cursor == null) {
			return;
		}

		while (cursor.moveToNext()) { // 遍历这个Cursor提取音乐的数据
			@SuppressWarnings("unused")
			int id = cursor.getInt(cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
			String tilte = cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
			@SuppressWarnings("unused")
			String album = cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
			@SuppressWarnings("unused")
			String artist = cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
			@SuppressWarnings("unused")
			String url = cursor.getString(cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
			int duration = cursor
					.getInt(cursor
							.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
			@SuppressWarnings("unused")
			long size = cursor.getLong(cursor
					.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
			System.out.println("名字： " + tilte + "  时长:" + duration);
		}
		cursor.close();

	}
}
