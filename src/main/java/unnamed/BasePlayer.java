package unnamed;

/**
 * Base of the sound player. state: 0 made, 2 playing or requested, 3 pause requested, 4 paused.
 */
public abstract class BasePlayer {
    public int state;
}
