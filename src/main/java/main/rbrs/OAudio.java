/*
 * Plays four separate sound channels through one static MediaPlayer each: sound effects, voice,
 * background music and background sound. Files come from a path under XGameValue.GamePath, or from
 * a FileDescriptor returned by XGameValue.stos.getfd when XGameValue.isNew is set. Each play call
 * scales its volume by the matching system volume in XGameValue.system through GetCurrentVoice,
 * then divides by 100 for MediaPlayer. BgmFade and BgsFade only arm a frame counter. The volume
 * falls only while Update runs once per frame, and the channel stops when the counter reaches
 * zero. AudioStop and AudioStart pause and resume all channels together, and a byte-wise XOR
 * helper sits alongside.
 */
package main.rbrs;

import android.media.MediaPlayer;

import es7xa.rt.XVal;

import java.io.FileDescriptor;
import java.io.IOException;

public class OAudio {//音频总类
	/**
	 * The four players are created once at class load and reused for every clip; loading a file
	 * into a channel resets its player first, so each channel holds one clip at a time.
	 */
	static MediaPlayer SE=new MediaPlayer();
	static MediaPlayer BGM=new MediaPlayer();
	static MediaPlayer BGS=new MediaPlayer();
	static MediaPlayer Voice=new MediaPlayer();
	
	/**
	 * The fade flags are set by BgmFade/BgsFade and cleared when the fade finishes or by
	 * StopBGM/StopBGS; StartBGM also clears BGMFade when the requested track is already playing.
	 */
	static boolean BGMFade;
	static boolean BGSFade;
	/**
	 * These record whether SE and Voice were playing at AudioStop, so that AudioStart resumes only
	 * those clips.
	 */
	static boolean SEPaused;
	static boolean VoicePaused;
	
	/**
	 * The counters hold the frames left and the total frames of the current fade; their ratio
	 * gives the share of volume still applied.
	 */
	static int BGMFadeTime;
	static int BGMFadeTimeMax;
	
	static int BGSFadeTime;
	static int BGSFadeTimeMax;
	
	public static int tSeV   =100;//se音量
	public static int tBgmV  =100;//bgm音量
	public static int tBgsV  =100;//bgs音量
	public static int tVoiceV=100;//voice音量
	
	/**
	 * Name of the last file passed to StartBGM/StartBGS; it is recorded before loading and used to
	 * skip reloading while that same track is still playing.
	 */
	static String PlayBGM="";
	static String PlayBGS="";
	//获取音频文件路径结尾
	static String endIndex="0";
	/**
	 * Releases the player that reported the error and returns false, which tells MediaPlayer the
	 * error was not handled.
	 */
	static MediaPlayer.OnErrorListener error = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            mp.release();
			return false;
        }
    };
    /**
     * Releases the player once playback reaches its end; a released player cannot be started
     * again.
     */
    static MediaPlayer.OnCompletionListener completion = new MediaPlayer.OnCompletionListener() {  
        @Override  
        public void onCompletion(MediaPlayer mediaPlayer) {  
            mediaPlayer.release();  
        }  
    };  
    //游戏音频开始
    public static void AudioStart(){
    	// Each call has its own try, so a player in a state that rejects start or pause does not
    	// stop the others. SE and Voice start again only if AudioStop paused them mid-play.
    	try{if(SEPaused)SE.start();}catch(Exception ex){}
    	try{BGM.start();}catch(Exception ex){}
    	try{if(VoicePaused)Voice.start();}catch(Exception ex){}
    	try{BGS.start();}catch(Exception ex){}
    }
    //游戏音频停止
    public static void AudioStop(){
    	// isPlaying is read before pause because afterwards it would report false; each channel
    	// has its own try so a player whose state rejects pause does not block the others.
    	try{SEPaused=SE.isPlaying();SE.pause();}catch(Exception ex){}
    	try{BGM.pause();}catch(Exception ex){}
    	try{VoicePaused=Voice.isPlaying();Voice.pause();}catch(Exception ex){}
    	try{BGS.pause();}catch(Exception ex){}
    }
    public static void BgmFade(int time){
    	// Converts seconds to frames: with XVal.FPS of 60, BgmFade(2) sets both counters to 120,
    	// so the fade spans 120 Update calls.
    	BGMFadeTimeMax= BGMFadeTime=XVal.FPS*time;
    	BGMFade=true;
    }
    public static void BgsFade(int time){
    	BGSFadeTimeMax=BGSFadeTime=XVal.FPS*time;
    	BGSFade=true;
    }
    /**
     * Must run once per frame for fades to progress; with no fade armed, both calls return at
     * once.
     */
    public static void Update(){//游戏循环更新
    	FadeBGM();
    	FadeBGS();
    }
    /**
     * Last volume given to SetBgmVolumeGame, on the 0–100 scale after system scaling; it is the
     * starting level of a BGM fade and is cleared to 0 when a fade completes.
     */
    static private int storgVolume=0;//保存原有的音量
    static private void FadeBGM(){//淡出并停止播放bgm
    	if(BGMFade==false)return;
    	BGMFadeTime--;
    	// Share of the fade still left: 90 frames left of 120 gives 0.75, and with storgVolume 80
    	// the player is set to 0.75*80/100 = 0.6.
    	float pointNum=((float)BGMFadeTime/BGMFadeTimeMax);
    	// The fade is based on the last volume passed to SetBgmVolumeGame, divided by 100, if
    	// there is one. Otherwise it uses the system BGM volume divided by 100.
    	if(storgVolume>0){
    		pointNum=pointNum*storgVolume/100;
    	}else{
    		pointNum=pointNum* GetBGMVolume();
    	}
    	// On the frame the counter reaches zero, the player is stopped rather than set to volume
    	// 0, and the fade state and stored volume are cleared so the next track starts from its
    	// own level.
    	if(BGMFadeTime>0){
    		BGM.setVolume(pointNum,pointNum);
    	}else{
    		if(BGMFade==true){
				BGM.stop();
				storgVolume=0;
				BGMFadeTime=0;
				BGMFade=false;
    		}
    	}
    }
    static private void FadeBGS(){//淡出并停止播放bgs
    	if(BGSFade==false)return;
    	BGSFadeTime--;
    	// The base level here is always the system BGS volume divided by 100, not a volume stored
    	// from StartBGS.
    	float pointNum=((float)BGSFadeTime/BGSFadeTimeMax);
    	pointNum=pointNum* GetBGSVolume();
    	if(BGSFadeTime>0){
    		BGS.setVolume(pointNum,pointNum);
    	}else{
    		BGSFadeTime=0;
    		BGSFade=false;
    		BGS.stop();
    	}
    }
    private static float GetBGMVolume(){//获得bgm音量大小
    	return (float)XGameValue.system.BgmV/100;
    }
    private static float GetBGSVolume(){//获得bgs音量大小
    	return (float)XGameValue.system.BgsV/100;
    }
    //最终发出的声音=系统音量*参数音量*声音自身的音量

    public static int GetCurrentVoice(int systemV,int Sound){
    	// For example, system volume 80 and call volume 50 give 40; the cast truncates, so 33 and
    	// 50 give 16 rather than 16.5.
    	return (int) (systemV / 100f * Sound);
    }
    //播放se音频文件
    public static void PalyerSE(String filename, int volume) {
        try {
            // In the path branch endIndex is appended to the name, while the isNew branch passes
            // the plain name to getfd.
            String tStr = XGameValue.GamePath + filename+endIndex;
            SE.reset();
            // When isNew is set and getfd returns null, the player is left reset and nothing
            // plays; any exception, such as a missing file, is swallowed and the effect is just
            // silent.
            if (!XGameValue.isNew) {
                SE.setDataSource(tStr);
                SE.prepare();
                SetSeVolumeGame(GetCurrentVoice(XGameValue.system.SeV, volume));
                SE.start();
            } else if (XGameValue.stos.getfd(filename) != null) {
                SE.setDataSource(XGameValue.stos.getfd(filename));
                SE.prepare();
                SetSeVolumeGame(GetCurrentVoice(XGameValue.system.SeV, volume));
                SE.start();
            }
        } catch (Exception ex) {
        }
    }
    public static void PalyerVoice(String filename,int volume){//播放Voice音频文件
        // Only IOException is caught here, unlike PalyerSE, so runtime exceptions from the player
        // reach the caller.
        try {
              String tStr = XGameValue.GamePath+filename+endIndex;
            Voice.reset();
            if (!XGameValue.isNew) {//老版本
                  Voice.setDataSource(tStr);
                  Voice.prepare();
                  SetVoiceVolumeGame(GetCurrentVoice(XGameValue.system.VoiceV, volume));
                  Voice.start();
            }else if(XGameValue.stos.getfd(filename)!=null){
                Voice.setDataSource(XGameValue.stos.getfd(filename));
                Voice.prepare();
                SetVoiceVolumeGame(GetCurrentVoice(XGameValue.system.VoiceV, volume));
                Voice.start();
            }
        } catch (IOException ex) {}

    }
    //设置游戏bgs的音量
    public static void SetBGSVolumeGame(int volume) {
        // Converts the 0–100 scale to MediaPlayer's 0.0–1.0 gain, so 40 becomes 0.4; the value is
        // not clamped.
        float f = (volume + 0.0f) / 100;
        if (BGS != null) {
            BGS.setVolume(f, f);
        }
    }
    //设置游戏bgm的音量
    public static void SetBgmVolumeGame(int volume){
        float f=(volume+0.0f)/100;
        if(BGM!=null){
            // storgVolume is recorded only here, so a later FadeBGM fades down from this level.
            storgVolume=volume;
            BGM.setVolume(f,f);
        }
    }
    //设置游戏se的音量
    public static void SetSeVolumeGame(int volume){
        float f=(volume+0.0f)/100;
        if(SE!=null){
				SE.setVolume(f,f);
        }
    }
    //设置游戏voice的音量
    public static void SetVoiceVolumeGame(int volume){
        float f=(volume+0.0f)/100;
        if(Voice!=null){
            Voice.setVolume(f,f);
        }
    }
    //start播放启动bgm
    public static void StartBGM(String filename, int volume) {
        try {
            String tStr;
            // Calling StartBGM again with the track that is playing only updates its volume and
            // cancels any fade, so the music goes on without restarting.
            if (PlayBGM.equals(filename)&&BGM.isPlaying()) {
                if (BGMFade) BGMFade = false;
                SetBgmVolumeGame(GetCurrentVoice(XGameValue.system.BgmV, volume));
            } else {
                // StopBGM stops and resets the old track and clears BGMFade before the new name is
                // recorded.
                StopBGM();
                PlayBGM = filename;
                tStr = XGameValue.GamePath + filename+endIndex;
                BGM.reset();
                if (!XGameValue.isNew) {
                    BGM.setDataSource(tStr);
                    BGM.prepare();
                    SetBgmVolumeGame(GetCurrentVoice(XGameValue.system.BgmV, volume));
                    BGM.start();
                    // Looping is turned on after start, so the track repeats until StopBGM runs or
                    // a fade finishes.
                    BGM.setLooping(true);
                } else {
                    FileDescriptor tFD = XGameValue.stos.getfd(filename);
                    if (tFD != null) {
                        BGM.setDataSource(tFD);
                        BGM.prepare();
                        SetBgmVolumeGame(GetCurrentVoice(XGameValue.system.BgmV, volume));
                        BGM.start();
                        BGM.setLooping(true);
                    }
                }
            }
        } catch (IOException ex) {
        }
    }
    //启动播放bgs
    public static void StartBGS(String filename, int volume) {
        try {
            // BGSFade is not touched here, so a fade armed before this call keeps counting down on
            // whatever BGS is playing.
            if (PlayBGS.equals(filename)&&BGS.isPlaying()) {
                SetBGSVolumeGame(GetCurrentVoice(XGameValue.system.BgsV, volume));
            } else {
                PlayBGS = filename;
                BGS.reset();
                String tStr = XGameValue.GamePath + filename+endIndex;
                if (!XGameValue.isNew) {
                    BGS.setDataSource(tStr);
                    BGS.prepare();
                    SetBGSVolumeGame(GetCurrentVoice(XGameValue.system.BgsV, volume));
                    BGS.start();
                    BGS.setLooping(true);
                } else if (XGameValue.stos.getfd(filename) != null) {
                    BGS.setDataSource(XGameValue.stos.getfd(filename));
                    BGS.prepare();
                    SetBGSVolumeGame(GetCurrentVoice(XGameValue.system.BgsV, volume));
                    BGS.start();
                    BGS.setLooping(true);
                }
            }
        } catch (IOException ex) {
        }
    }

    //stop停止播放bgm
    public static void StopBGM(){
        // Calling stop and then reset returns the player to its idle state, so the next StartBGM
        // can call setDataSource on it.
        BGM.stop();
        BGM.reset();
        BGMFade=false;
    }
    //停止播放bgs
    public static void StopBGS(){
        BGS.stop();
        BGS.reset();
        BGSFade=false;
    }
    //停止播放se
    public static void StopSE(){
        SE.stop();
        SE.reset();
    }
    //停止播放声音
    public static void StopVoice(){
        Voice.stop();
        Voice.reset();
    }

    //数据异或加密
    public static byte[] XOR(byte[] Source,byte[] SP,byte[] key,int kl){
        int tCount=Source.length;
        // sCount is the length covered by whole key blocks. With 10 source bytes and kl 4 it is 8,
        // so bytes 0–7 are XORed in two blocks with key[0..3], and bytes 8–9 by the tail loop with
        // key[0] and key[1]. A kl of 0 throws ArithmeticException at this modulo.
        int sCount=tCount-tCount%kl;
        for(int i=0;i<sCount;i+=kl){
    	   for(int j=0;j<kl;j++){
    		  // Errors inside a block, such as SP or key being too short, skip that one byte; the
    		  // tail loop below has no such guard.
    		  try{SP[i+j]=(byte)(Source[i+j]^key[j]);}catch(Exception ex){}
    	   }
    	   
        }	
        for(int i=1;i<=Source.length-sCount;i++){
           SP[sCount+i-1]=(byte)(Source[sCount+i-1]^key[i-1]);
        }
        // The result is written into SP, which is also the returned array; Source is left
        // unchanged.
        return SP;
    }
 
}
