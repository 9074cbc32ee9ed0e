/*
 * Deferred task that registers its owning adapter as the item listener of that adapter's selector.
 */
package com.ixdario.philipstvapp.contextualcontrol;

final class SelectorAttachTask implements Runnable {
	final ControlAdapter owner;
	
	SelectorAttachTask(final ControlAdapter owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.selector.setOnItemSelectedListener(this.owner);
    }
}
