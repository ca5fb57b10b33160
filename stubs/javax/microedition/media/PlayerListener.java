/*
 * Compile-only stand-in for the JSR-135 (MMAPI 1.1) PlayerListener. MicroEmulator's MIDP 2.0
 * audio subset lacks STOPPED_AT_TIME, which CSound reads. The build compiles against this file,
 * then removes its class, so at run time MicroEmulator's own interface serves; the String
 * constants are inlined where they are read.
 */
package javax.microedition.media;

public interface PlayerListener
{
	String STOPPED_AT_TIME = "stoppedAtTime";
	String END_OF_MEDIA = "endOfMedia";

	void playerUpdate(Player player, String event, Object eventData);
}
