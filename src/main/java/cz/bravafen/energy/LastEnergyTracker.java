/*
 * Totals the energy received per game tick; when a call arrives with a new tick, the finished
 * total becomes the last value.
 */
package cz.bravafen.energy;

public final class LastEnergyTracker {
	private long lastEnergyReceived;
	private long currentEnergyReceived;
	private long currentGameTime;

	/**
	 * "Last" is the most recent earlier tick that had any receipt, not necessarily the tick just
	 * before.
	 */
	public void received(long gameTime, long amount) {
		if (this.currentGameTime == gameTime) {
			this.currentEnergyReceived += amount;
		} else {
			this.lastEnergyReceived = this.currentEnergyReceived;
			this.currentGameTime = gameTime;
			this.currentEnergyReceived = amount;
		}
	}

	/**
	 * Totals are longs, clamped to int range for callers.
	 */
	public int getLastEnergyReceived() {
		return (int) Math.min(Integer.MAX_VALUE, this.lastEnergyReceived);
	}

	public int getCurrentEnergyReceived() {
		return (int) Math.min(Integer.MAX_VALUE, this.currentEnergyReceived);
	}

	public void setLastEnergyReceived(long lastEnergyReceived) {
		this.lastEnergyReceived = lastEnergyReceived;
	}
}
