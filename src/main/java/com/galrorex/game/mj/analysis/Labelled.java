/*
 * Pairs a public, changeable label with an enabled flag that starts true.
 */
package com.galrorex.game.mj.analysis;

public final class Labelled {
	public Labelled(String label) {
		this.label = label;
		this.enabled = true;
	}
	public String label;
	public boolean enabled;
}
