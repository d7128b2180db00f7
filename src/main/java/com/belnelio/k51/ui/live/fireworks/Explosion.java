package com.belnelio.k51.ui.live.fireworks;

/**
 * One firework of ExplosionView: it waits delay frames, rises to maxTop, then bursts frame by
 * frame (position is the frame).
 */
public class Explosion {
	public enum State {
		INIT, UP, EXPLOSION, END
	}

	private State state = State.INIT;
	private int position;
	private int left;
	private int top;
	private int maxTop;
	private int delay;

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getMaxTop() {
		return maxTop;
	}

	public void setMaxTop(int maxTop) {
		this.maxTop = maxTop;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}
}
