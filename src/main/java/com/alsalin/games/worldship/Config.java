/*
 * Message codes that OASISPlatformHelper's handler switches on to pick its action.
 */
package com.alsalin.games.worldship;

public class Config {
	public final static int OASIS_MESSAGE1 = 9000;
	public final static int OASIS_MESSAGE2 = 9001;
}
