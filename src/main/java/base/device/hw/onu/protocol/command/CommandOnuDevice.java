/*
 * Declares one callback, prepareAfterInit, with no arguments or result.
 */
package base.device.hw.onu.protocol.command;

/**
 * An ONU that needs a step after a successful init.
 */
public interface CommandOnuDevice {
	void prepareAfterInit();
}
