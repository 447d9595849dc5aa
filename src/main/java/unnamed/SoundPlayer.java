/*
 * Plays a bank of sound clips through MMAPI players and drives the phone's vibrator, with the work
 * spread across repeated update() calls. init sizes the per-sound arrays. loadSounds turns
 * (resource id, MIME index) pairs into sound data and prefetches the first sound. playSound or
 * addVibration records a request and sets state 2, and each update in that state takes one step
 * toward starting the requested sound: free the ready slot, create and prefetch the sound, stop
 * any sound still marked as started, then start it. pause, resume and stopAll act on the same
 * per-sound state codes.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer extends BasePlayer {
	public static final int[] volumeSteps = {0, 25, 50, 100};
	// MIMEs
	private static final String[] mimeTypes = {
		"audio/amr",
		"audio/midi",
		"audio/mpeg",
		"audio/x-wav",
		"Nokia tone format",
	};
	private Resources source;
	public Player[] players;
	/**
	 * Per-sound step codes: 7 after init, 1 realized, 2 prefetched or stopped, 8 started, 11 stop
	 * issued while the player still reads as running, 9 stopped by pauseAll for resume, 5
	 * deallocated, 0 closed.
	 */
	private int[] states;
	/**
	 * Passed to setLoopCount at start; -1 loops without end and also makes a state-8 sound count
	 * as running in isIdle.
	 */
	private int[] loopCounts;
	private SoundData[] sounds;
	/**
	 * Index into mimeTypes for each sound, taken from the second value of each pair given to
	 * loadSounds.
	 */
	private int[] mimeIndices;
	public int count;
	/**
	 * Sound waiting for update to start it, or -1; any failure in the start path resets it to -1,
	 * which drops the request.
	 */
	private int currentIndex;
	/**
	 * Counted in update calls when repeatMode is 1, and in milliseconds passed to vibrate when
	 * repeatMode is 0.
	 */
	private int vibrateTime;
	private boolean vibrating;
	public int repeatMode;
	public boolean autoStop = true;
	private int[] pendingIndices;
	/**
	 * Most recent first, with -1 for empty slots; init gives it one slot, so it holds the single
	 * sound kept prefetched.
	 */
	private int[] readyIndices;
	private Display display;
	/**
	 * Slot count for each new players array, set by loadSounds to the number of pairs; static, so
	 * shared by every instance.
	 */
	private static int maxPlayers;

	public SoundPlayer() {
		// Stays 0 until init sets state 4.
		state = 0;
	}

	private int initialize(Resources source, int loadCount) {
		return this.initializePlayers(source, loadCount, 0, loadCount);
	}

	private int initializePlayers(Resources source, int loadCount, int initialLoads, int maxPlayerSlots) {
		this.players = new Player[loadCount];
		this.states = new int[loadCount];

		for(int i = 0; i < this.states.length; ++i) {
			this.states[i] = 7;
		}

		this.sounds = new SoundData[loadCount];
		this.mimeIndices = new int[loadCount];
		this.loopCounts = new int[loadCount];
		this.pendingIndices = new int[0];
		this.readyIndices = new int[1];

		for(int i = 0; i < 1; ++i) {
			this.readyIndices[0] = -1;
		}

		this.source = source;
		this.state = 4;
		this.count = 0;
		return 0;
	}

	public final int update() {
		switch(this.state) {
		case 2:
			if(this.currentIndex != -1) {
				try {
					int index;
					int last;
					int runningIdx;
					if(this.pendingIndices.length > 0 && !this.isLoaded(this.currentIndex)) {
						last = this.pendingIndices[this.pendingIndices.length - 1];
						if(this.isLoaded(last)) {
							if(this.states[last] != 0) {
								this.closePlayer(last);
							}
						} else {
							this.pendingIndices[this.pendingIndices.length - 1] = -1;
							if(this.createPlayer(this.currentIndex) == 0) {
								updateQueue(this.pendingIndices, this.currentIndex, 0);
							}
						}
					} else if(!this.isRealized(this.currentIndex)) {
						// The requested sound isn't prefetched. First release whichever sound
						// holds the ready slot; only on a later call, once that slot is free,
						// create and prefetch the request and move it to the front of the queue.
						last = this.readyIndices[this.readyIndices.length - 1];
						if(this.isRealized(last)) {
							if(this.states[last] != 5 && this.states[last] != 0) {
								if(this.pendingIndices.length == 0) {
									this.releasePlayer(last);
								} else {
									index = this.pendingIndices[this.pendingIndices.length - 1];
									if(this.isLoaded(index)) {
										if(this.states[index] != 0) {
											this.closePlayer(index);
										}
									} else {
										this.pendingIndices[this.pendingIndices.length - 1] = -1;
										if(this.deallocatePlayer(last) == 0) {
											updateQueue(this.pendingIndices, last, 0);
										}
									}
								}
							}
						} else if(this.prefetchPlayer(this.currentIndex) == 0) {
							updateQueue(this.readyIndices, this.currentIndex, 0);
							updateQueue(this.pendingIndices, this.currentIndex, 1);
						}
					} else {
						// The requested sound is prefetched. A state-8 sound, including the
						// request itself when replayed, blocks the start for this call and is
						// stopped if autoStop is set, or marked 2 if already finished. A state-11
						// sound blocks only while still running.
						runningIdx = 1;

						for(index = firstIndex(); index <= this.lastIndex() && runningIdx != 0; ++index) {
							if(this.states[index] == 8) {
								if(!this.isIdle(index)) {
									if(autoStop) {
										this.stopPlayer(index);
									}
								} else {
									this.states[index] = 2;
								}

								runningIdx = 0;
							} else if(this.states[index] == 11) {
								if(this.isIdle(index)) {
									this.states[index] = 2;
								} else {
									runningIdx = 0;
								}
							}
						}

						if(runningIdx != 0 && this.startPlayer(this.currentIndex) == 0) {
							// Moves the started sound to the front of the ready queue unless it is
							// already there.
							if(this.readyIndices.length < this.count && this.readyIndices[0] != this.currentIndex) {
								updateQueue(this.readyIndices, this.currentIndex, 0);
							}

							// When startPlayer returns -1 because the sound still runs, this line
							// is skipped, so the next call retries.
							this.currentIndex = -1;
						}
					}
				} catch(Exception e) {
					this.currentIndex = -1;
				}
			}

			// With repeatMode 1, each call issues a 500 ms buzz and counts down; e.g. 3 buzzes at
			// 2 and 1, and the call that reaches 0 stops the vibrator, unless nothing was
			// vibrating, which gets one last buzz.
			if(this.repeatMode == 1) {
				if(this.vibrateTime > 0) {
					--this.vibrateTime;
					if(!this.vibrating || this.vibrateTime != 0) {
						this.vibrateFor(500);
						break;
					}

					this.stopVibration();
				}
			} else if(this.repeatMode == 0 && this.vibrateTime > 0) {
				// The whole total in milliseconds is used at once and then cleared.
				this.vibrateFor(this.vibrateTime);
				this.vibrateTime = 0;
			}
			break;
		case 3:
			// State 3 pauses sounds and the vibrator and settles in state 4, as pause does.
			this.pauseAll();
			this.stopVibration();
			this.state = 4;
			break;
		default:
			break;
		}

		return 0;
	}

	private static int firstIndex() {
		return 0;
	}

	private int lastIndex() {
		return this.count - 1;
	}

	/**
	 * Mode 0 moves targetValue to the front, shifting entries right until its old copy is
	 * overwritten: [4,7,2] with 2 gives [2,4,7], while 9 gives [9,4,7] and pushes the last entry
	 * out. Mode 1 removes it, shifting later entries left and padding with -1: [4,7,2] minus 7
	 * gives [4,2,-1].
	 */
	private static void updateQueue(int[] queue, int targetValue, int mode) {
		try {
			if(queue.length <= 0) {
				return;
			}
			
			if(mode == 0) {
				int previous = -1;
				int value = targetValue;

				for(int i = 0; i < queue.length && previous != targetValue; ++i) {
					previous = queue[i];
					queue[i] = value;
					value = previous;
				}
			} else {
				if(mode != 1) {
					return;
				}
			
				boolean found = false;
				if(queue[queue.length - 1] == targetValue) {
					found = true;
				} else {
					for(int i = 0; i < queue.length - 1; ++i) {
						if(queue[i] == targetValue) {
							found = true;
						}

						if(found) {
							queue[i] = queue[i + 1];
						}
					}
				}

				if(found) {
					queue[queue.length - 1] = -1;
				}
			}
		} catch(Exception e) {
			return;
		}
	}

	public final boolean isPlaying(int index) {
		// A requested sound counts as playing, so callers don't ask for another in its place.
		if(index == this.currentIndex || !this.isIdle(index)) {
			return true;
		}
		return false;
	}

	/**
	 * indices holds pairs of (resource id for source.getData, MIME index); e.g. {10, 1, 11, 3}
	 * loads two sounds and sets maxPlayers to 2. At most mimeIndices.length sounds are taken.
	 */
	public final int loadSounds(long[] indices) {
		int loadedCount = 0;
		if(this.count != 0) {
			releaseAll();
		}

		maxPlayers = indices.length >> 1;

		int i;
		for(i = 0; i < indices.length && loadedCount < this.mimeIndices.length; ++loadedCount) {
			this.mimeIndices[loadedCount] = (int)indices[i + 1];
			this.sounds[loadedCount] = this.source.getData(indices[i]);
			i += 2;
		}

		this.currentIndex = -1;

		for(i = 0; i < this.readyIndices.length; ++i) {
			this.readyIndices[i] = -1;
		}

		// count is still 0 here, so isLoaded fails and prefetchPlayer creates each player afresh.
		for(i = 0; i < this.readyIndices.length && i < loadedCount; ++i) {
			if(this.prefetchPlayer(i) == 0) {
				this.readyIndices[i] = i;
			}
		}

		for(i = 0; i < this.pendingIndices.length; ++i) {
			this.pendingIndices[i] = -1;
		}

		i = this.readyIndices.length;

		for(; i - this.readyIndices.length < this.pendingIndices.length && i < loadedCount; ++i) {
			if(this.createPlayer(i) == 0) {
				this.pendingIndices[i - this.readyIndices.length] = i;
			}
		}

		this.count = loadedCount;
		return 0;
	}

	private int releaseAll() {
		for(int i = 0; i < this.count; ++i) {
			this.releasePlayer(i);
			this.mimeIndices[i] = -1;
			this.sounds[i] = null;
		}

		this.count = 0;
		return 0;
	}

	/**
	 * Stops every running or started sound and drops any pending request.
	 */
	public final void stopAll() {
		for(int i = 0; i < this.count; ++i) {
			if(!this.isIdle(i) || this.states[i] == 8 || this.states[i] == 9) {
				this.stopPlayer(i);
				// A stop that fails leaves state 9, reset to 2 so resume skips this sound.
				if(this.states[i] == 9) {
					this.states[i] = 2;
				}
			}
		}

		this.currentIndex = -1;
	}

	/**
	 * Stops and releases every player but keeps the loaded sounds, so a later request makes its
	 * player again.
	 */
	public final void refresh() {
		for(int i = 0; i < this.count; ++i) {
			this.releasePlayer(i);
		}

		this.currentIndex = -1;
	}

	public final void stopSound(int index) {
		if(index >= 0 && index < this.count) {
			this.stopPlayer(index);
			if(this.states[index] == 9) {
				this.states[index] = 2;
			}
		}
	}

	/**
	 * Acts only in state 2; the pending request is dropped, but endless loops marked 9 by pauseAll
	 * come back with resume.
	 */
	public final void pause() {
		if(this.state == 2) {
			this.pauseAll();
			this.stopVibration();
			this.state = 4;
			this.currentIndex = -1;
		}

	}

	public final void resume() {
		// resumeAll re-requests a sound marked 9, and update then restarts it.
		if(this.state == 4) {
			this.state = 2;
			this.resumeAll();
		}
	}

	public final void playSound(int index, int repeat) {
		// Even an out-of-range index sets state 2, so a pending vibration still runs; a newer call
		// replaces a request not yet started.
		if(this.count != 0) {
			this.state = 2;
			if(index > -1 && index < this.count) {
				this.loopCounts[index] = repeat;
				this.currentIndex = index;
			}

		}
	}

	/**
	 * Checks against count, so during loadSounds, before count is set, every index reads as not
	 * loaded.
	 */
	private boolean isLoaded(int index) {
		if(index != -1 && index < this.count && this.players[index] != null) {
			return true;
		}
		return false;
	}

	private boolean isRealized(int index) {
		// True for MMAPI PREFETCHED (300) or STARTED (400); a player that createPlayer only
		// realized doesn't count.
		if(index != -1 && index < this.count && this.players[index] != null && this.players[index].getState() >= 300) {
			return true;
		}
		return false;
	}

	/**
	 * Returns false only for a valid index with a player that is STARTED (MMAPI state 400), or
	 * that is in state 8 with an endless loop count of -1. isPlaying is the negation of this, and
	 * true for the requested sound too.
	 */
	private boolean isIdle(int index) {
		if(index == -1 || index >= this.count || this.players[index] == null || (this.states[index] != 8 || this.loopCounts[index] != -1) && this.players[index].getState() != 400) {
			return true;
		}
		return false;
	}

	/**
	 * Each call closes and drops the whole players array and allocates a new one of maxPlayers
	 * slots, so only the player at index is held afterwards. System.gc() runs between the two steps.
	 */
	private int createPlayer(int index) {
		try {
			if(this.players != null) {
				for(int i = 0; i < this.players.length; ++i) {
					this.closePlayer(i);
					this.players[i] = null;
				}

				this.players = null;
				System.gc();

				this.players = new Player[maxPlayers];
			}

			// Reads only length bytes from offset in the sound's data array.
			ByteArrayInputStream stream = new ByteArrayInputStream(this.sounds[index].data, this.sounds[index].offset, this.sounds[index].length);
			this.players[index] = Manager.createPlayer(stream, mimeTypes[this.mimeIndices[index]]);
			this.players[index].realize();
			this.states[index] = 1;
			stream.close();
			return 0;
		} catch(Exception e) {
			this.currentIndex = -1;
			return -1;
		}
	}

	/**
	 * Creates the player first if needed; success leaves state 2 and returns 0, and any failure
	 * returns -1 with the request dropped.
	 */
	private int prefetchPlayer(int index) {
		if(!this.isLoaded(index) && this.createPlayer(index) == -1) {
			return -1;
		}
		try {
			this.players[index].prefetch();
			this.states[index] = 2;
			return 0;
		} catch(Exception e) {
			this.currentIndex = -1;
			return -1;
		}
	}

	/**
	 * A sound still running is only marked 8, and -1 is returned without clearing currentIndex, so
	 * update tries again.
	 */
	private int startPlayer(int index) {
		if(!this.isIdle(index)) {
			this.states[index] = 8;
			return -1;
		}
		try {
			Thread.yield();
			this.players[index].setLoopCount(this.loopCounts[index]);
			this.players[index].start();
			this.states[index] = 8;
			return 0;
		} catch(Exception e) {
			this.currentIndex = -1;
			return -1;
		}
	}

	/**
	 * For each prefetched or started sound marked 8 or running, a finished one is marked 2; a
	 * running one is stopped, and an endless loop is marked 9 so resumeAll restarts it.
	 */
	private int pauseAll() {
		for(int i = 0; i < this.count; ++i) {
			if(this.isRealized(i) && (this.states[i] == 8 || !this.isIdle(i))) {
				if(this.isIdle(i)) {
					this.states[i] = 2;
				} else {
					this.stopPlayer(i);
					if(this.loopCounts[i] == -1) {
						this.states[i] = 9;
					}
				}
			}
		}

		return 0;
	}

	/**
	 * Every state-9 sound goes back to 2, but currentIndex keeps only the last one, so only the
	 * highest such index restarts.
	 */
	private int resumeAll() {
		for(int i = 0; i < this.count; ++i) {
			if(this.states[i] == 9) {
				this.states[i] = 2;
				this.currentIndex = i;
			}
		}

		return 0;
	}

	/**
	 * After stop(), a sound that still reads as running is marked 11 for update to recheck; an
	 * endless loop marked 8 always reads that way.
	 */
	private int stopPlayer(int index) {
		try {
			this.players[index].stop();
			if(!this.isIdle(index)) {
				this.states[index] = 11;
			} else {
				this.states[index] = 2;
			}

			return 0;
		} catch(Exception e) {
			return -1;
		}
	}

	private int releasePlayer(int index) {
		// Returns -1 only when deallocation fails and the fallback close fails too.
		return this.deallocatePlayer(index) == 0 ? this.closePlayer(index) : -1;
	}

	/**
	 * Only prefetched or started players are stopped and deallocated; if that throws, the player
	 * is closed instead.
	 */
	private int deallocatePlayer(int index) {
		if(this.isRealized(index)) {
			try {
				this.players[index].stop();
				this.players[index].deallocate();
				this.states[index] = 5;
				return 0;
			} catch(Exception e) {
				return this.closePlayer(index);
			}
		}
		return 0;
	}

	/**
	 * A close that throws leaves the player and its state as they were and returns -1.
	 */
	private int closePlayer(int index) {
		if(this.isLoaded(index)) {
			try {
				this.players[index].close();
				this.players[index] = null;
				this.states[index] = 0;
			} catch(Exception e) {
				return -1;
			}
		}

		return 0;
	}

	/**
	 * Must run before loadSounds, which writes into the arrays sized here; a null display makes
	 * supportsVibration false.
	 */
	public final int init(Resources source, int loadCount, Display display) {
		this.display = display;
		return this.initialize(source, loadCount);
	}

	public final boolean supportsVibration() {
		// vibrate(0) switches the vibrator off and returns false when the device has none.
		if(this.display != null && this.display.vibrate(0)) {
			return true;
		}
		return false;
	}

	public final void addVibration(int time) {
		// Adds to time not yet used, in the unit repeatMode gives it.
		this.state = 2;
		this.vibrateTime += time;
	}
	
	private void vibrateFor(int time) {
		// Exceptions, such as one from a null display, are ignored and leave vibrating unchanged.
		try {
			this.display.vibrate(time);
			this.vibrating = time > 0;
		} catch(Exception e) {
			return;
		}
	}

	public final void stopVibration() {
		// Pending time is cleared only if the vibrate call succeeds.
		try {
			this.display.vibrate(0);
			this.vibrateTime = 0;
			this.vibrating = false;
		} catch(Exception e) {
			return;
		}
	}
}
