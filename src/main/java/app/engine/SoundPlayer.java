package app.engine;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import sound.SoundIds;

/**
 * 効果音の読み込みと再生を管理するプレイヤー。
 */
public class	SoundPlayer {
	/** SE の再生クールダウンを管理する時間配列。 */
	public	int[]		cooldowns;
	
	/** SoundPool に読み込んだ各音声の ID。 */
	public	int[]		soundIds;
	/** 各 SE の再生中ストリーム ID。 */
	public	int[]		streamIds;
	
	/** 現在の音量（0..100）。 */
	public	int			volume;

	/** 再生の有効/無効を表すフラグ。 */
	public	boolean		enabled;

	/** 一時停止中かどうか。 */
	public boolean		paused;
	
	public	int			currentBgm;
	
	public	int			currentSe;
	
	public	Music		listener;
	
	/** Android の SoundPool。 */
	public	SoundPool	pool;
	
	public	boolean[]	loaded;
	
	/** 扱う音声の数。 */
	public  int		capacity;
	
	/** 全体ミュートのフラグ。 */
	public	static	boolean		muted;
	
	/** 音を読み込むための Context。 */
	public	static	Context		appContext;

	
	/**
	 * Every per-sound array has count entries. pool stays null until loadAll, so play, setVolume
	 * and stopAll must not be called before it.
	 */
	public	SoundPlayer(Context context,int count) {
			appContext=context;
			cooldowns=new int[count];
			capacity=count;
			soundIds	=new int[capacity];
			streamIds	=new int[capacity];
			volume		=	100;
			enabled		=true;
			paused		=false;
			currentBgm	=-1;
			currentSe	=-1;
			listener	=null;
			pool		=null;
			loaded=new boolean[capacity];
	}
	
	
	/** SE のクールダウンを経過時間だけ減らす。 */
	public	void	tickCooldowns(int deltaTime) {
		for(int curtIdx=0;curtIdx<cooldowns.length;curtIdx++) {
			if(cooldowns[curtIdx]>0) {			
				cooldowns[curtIdx]-=deltaTime;
				// Clamps to 0 because playIfIdle only fires when the cooldown is exactly 0. A
				// negative leftover would block that sound for good.
				if(cooldowns[curtIdx]<=0) {
					cooldowns[curtIdx]=0;
				}
			}
		}
	}
	
	/** すべての SE クールダウンを 0 に戻す。 */
	public	void	resetCooldowns() {
		for(int curtIdx=0;curtIdx<this.capacity;curtIdx++) {
				cooldowns[curtIdx]=0;
		}

	}
	
	/** SoundPool を作成して全音声リソースを読み込む。 */
	public	void	loadAll() {
		try{
			// At most capacity streams can play at once.
			pool = new SoundPool(this.capacity, AudioManager.STREAM_MUSIC, 0);
			for(int curtIdx=0;curtIdx<soundIds.length;curtIdx++) {
				// Slot i loads resource SoundIds.baseId + i, so the sound resources must have
				// consecutive IDs.
				soundIds[curtIdx]	=pool.load(appContext, SoundIds.baseId+curtIdx, 1);
			}
		}catch(Exception e) {
			AppException error=new AppException(e,6);error.addTrace("loadAll()");throw sneakyThrow(error);
		}
	}
	
	/** SoundPool をバックグラウンドで一時停止する。 */
	public	void	pausePool() {
		if(pool!=null) {
	        pool.autoPause();
		}
	}
	
	/** 指定した SE を再生する。 */
	public	void	playSound(int sound) {
		// muted is static, so it silences every player at once.
		if(enabled&&!paused&&!muted) {
			// Volume 50 gives 0.5 on both channels. Priority 3, no loop, normal playback rate.
			streamIds[sound]=pool.play(soundIds[sound], (volume/100f),(volume/100f), 3, 0, 1.0f);
		}
	}
	
	/**
	 * 対象の SE のクールダウンが 0 ならクールダウンを設定してから再生する。
	 * クールダウン中なら何もしない。
	 */
	public void playIfIdle(int seId, int cooldown) {
	    if (cooldowns[seId] == 0) {
	        cooldowns[seId] = cooldown;
	        playSound(seId);
	    }
	}
	
	
	/**
	 * 対象の SE のクールダウンが 0 ならクールダウンを設定してから、指定音量（0..100）で再生する。
	 * クールダウン中なら何もしない。
	 */
	public void playIfIdleAtVolume(int seId, int cooldown,int percent) {
	    if (cooldowns[seId] == 0) {
	        cooldowns[seId] = cooldown;
	        playAtVolume(seId,percent);
	    }
	}
	
	/** 指定した音量（0..100）で SE を再生する。 */
	public	void	playAtVolume(int sound,int percent) {
		if(enabled&&!paused&&!muted) {
			// percent is a volume in 0..100, for example 80 gives 0.8 on both channels. Playback rate
			// stays 1.0.
			float	level=(float)percent/100;
			streamIds[sound]=pool.play(soundIds[sound], level, level, 3, 0, 1.0f);
		}
	}
	
	/** SoundPool のリソースを解放する。 */
	public	void	release() {
		if(pool!=null) {
			pausePool();
			pool.release();
			// Set to null so later pausePool, resumePool and release calls do nothing.
			pool=null;
		}
	}

	/** 一時停止していた SoundPool を再開する。 */
	public	void	resumePool() {
		if(pool!=null&&this.enabled) {
			pool.autoResume();
		}
	}
	
	/** SE の有効/無効を設定する。 */
	public	void	setEnabled(boolean flag) {
		enabled=flag;
	}
	
	/** 音量を設定し、再生中のストリームへ反映する。 */
	public	void	setVolume(int percent) {
		volume=percent;
		for(int i=0;i<streamIds.length;i++) {
			// SoundPool.play returns 0 on failure, and slots never played are still 0, so only
			// real stream IDs are updated.
			if(streamIds[i]>=1) {
				float	level=(float)percent/100;
				pool.setVolume(streamIds[i], level, level);
			}
		}
	}
	
	/** 再生中の SE をすべて停止する。 */
	public	void	stopAll() {
		for(int curtIdx=0;curtIdx<capacity;curtIdx++) {
			pool.stop(streamIds[curtIdx]);
		}
	}

	/** 検査例外を throws 宣言なしで送出する。 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
