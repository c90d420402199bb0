/*
 * Declares a text codec that parses data into a type the caller chooses and formats arguments into
 * a string; register and bind both forward to setListener.
 */
package onu.command2;

import onu.dispatch.CommandDispatcher;

import java.text.ParseException;

public interface CommandFormatter {
	 <V> V parse(String data) throws ParseException;

	 void setListener(CommandDispatcher dispatcher);

	 String format(Object... param);

	 /** The controllers' name for setListener. */
	 default void register(CommandDispatcher dispatcher) {
		 setListener(dispatcher);
	 }

	 default void bind(CommandDispatcher dispatcher) {
		 setListener(dispatcher);
	 }
}
