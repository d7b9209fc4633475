/*
 * Plays one voice clip at a time through a shared static MediaPlayer and animates the ImageView
 * tied to that clip while it plays. getInitMediaPlayer records the target view, the
 * sent-or-received flag and the Context. ChangePlayState then toggles or switches playback. Before
 * playing, a low music-stream volume is raised to its maximum, and the paths that end playback
 * restore it through endRunAnimation or resetVoice. The view, flag and Context are static, so the
 * last getInitMediaPlayer call decides which view later callbacks change.
 */
package com.galvatro.android53kf.unit;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.galvatro.android53kf.R;

import java.io.IOException;

/**
 * MediaPlayer工具类,提供开始播放,停止,播放动画的控制,调整音量大小的显示
 */
public class MyMediaPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * Public and static, and each MyMediaPlayer construction replaces it with a fresh player.
     */
    public static  MediaPlayer mediaPlayer;
    private static MyMediaPlayer myMediaPlayer;
    private AnimationDrawable animationDrawable;
    private Animation animation;
    private static ImageView voiceView;
    private String isPalyPath;//正在播放的PATH
    private static boolean isMe; //是发送的语音还是接收的语音
    private static Context mycontext;//用来获取音量管理的context

    private AudioManager mAudioManager; //播放音量管理器
    /**
     * Volume saved by setVoice. resetVoice writes it back only if it was below a third of the
     * maximum.
     */
    private int currentVoice;//当前音量
    private  int maxVoice;//最大音量

    public MyMediaPlayer(){
        mediaPlayer=new MediaPlayer();

    }
    public static MyMediaPlayer getInitMediaPlayer(ImageView voiceView,boolean isMe,Context context){
        mycontext=context;
        // The old view's animation is stopped before voiceView and isMe are replaced, so the old
        // view gets back its own idle icon. Reversing these steps would reset the new view
        // instead.
        if(myMediaPlayer!=null&&MyMediaPlayer.voiceView!=null&&MyMediaPlayer.voiceView!=voiceView){
            myMediaPlayer.endRunAnimation();
        }
        MyMediaPlayer.voiceView=voiceView;
        MyMediaPlayer.isMe=isMe;
        if(myMediaPlayer==null){
            myMediaPlayer=new MyMediaPlayer();
        }
        return myMediaPlayer;
    }

    //播放语音
    public void playVoice(String voicePath) {
        try {
            setVoice();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(voicePath);
            mediaPlayer.setOnCompletionListener(MyMediaPlayer.this);
            mediaPlayer.setOnErrorListener(MyMediaPlayer.this);
            mediaPlayer.prepare();
            mediaPlayer.start();
            beginRunAnimation();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            resetVoice();
        } catch (SecurityException e) {
            e.printStackTrace();
            resetVoice();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            resetVoice();
        } catch (IOException e) {
            e.printStackTrace();
            resetVoice();
        }
    }


    //停止语音
    public void stopVoice(){
        if(null!=mediaPlayer&&mediaPlayer.isPlaying()){
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
        endRunAnimation();
    }


    /**
     * 切换播放
     */
    public void ChangePlayState(String voicePath) {
        if(null!=mediaPlayer){
            // Tapping the clip that is playing stops it. Any other path stops the current clip,
            // restoring its view, and then plays the new one.
            if (mediaPlayer!=null&&mediaPlayer.isPlaying()&&voicePath.equals(isPalyPath)){
                stopVoice();
            }else{
                //切换播放
                stopVoice();
                isPalyPath=voicePath;
                playVoice(voicePath);
            }
        }else{
            playVoice(voicePath);
        }
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        System.out.println("音乐停止");
        //停止播放
        endRunAnimation();

    }
    /**
     * 当发生语音播放错误时调用 防止再也播放不了音乐
     */
    @Override
    public boolean onError(MediaPlayer mp, int what,
                           int extra) {
        System.out.println("播放错误");
        endRunAnimation();
        // Returning false makes MediaPlayer also call onCompletion, so endRunAnimation runs a
        // second time.
        return false;
    }

    /**
     * Picks the animated background by direction and starts it. voiceView must already have been
     * set through getInitMediaPlayer.
     */
    private void beginRunAnimation(){
        //开始帧动画
        if(isMe){
            voiceView.setBackgroundResource(R.drawable.voice_to_icon_anim);
        }else{
            voiceView.setBackgroundResource(R.drawable.voice_from_icon_anim);
        }
        animationDrawable = (AnimationDrawable) voiceView.getBackground();
        animationDrawable.start();
    }

    /**
     * Also the restore point for volume when playback completes, fails or is stopped.
     */
    private void endRunAnimation(){
        //结束帧动画
        if (null != animationDrawable && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        if(isMe){
            voiceView.setBackgroundResource(R.drawable.voice_right);
        }else{
            voiceView.setBackgroundResource(R.drawable.voice_left);
        }
        resetVoice();
    }


    /******
     * 设置音量
     *****/
    private void setVoice() {
        if (mycontext != null) {
            mAudioManager = (AudioManager) mycontext
                    .getSystemService(Context.AUDIO_SERVICE);
            maxVoice = mAudioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            currentVoice = mAudioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC);
            // The threshold uses integer division. With a maximum of 15, volumes 0 to 4 are raised
            // to 15 and later set back, while 5 and above are left alone.
            if (currentVoice < maxVoice / 3) {
                if (null != mAudioManager) {
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                            maxVoice, AudioManager.FLAG_PLAY_SOUND);
                }
            }

        }
    }
    /****
     * 还原音量
     ****/
    private void resetVoice() {
        if (null != mAudioManager) {
            if (currentVoice < maxVoice / 3) {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        currentVoice, AudioManager.FLAG_PLAY_SOUND);
            }
        }

    }
}
