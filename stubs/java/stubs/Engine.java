package stubs;

/*
 * Stand-in control for the native engine stand-in (stubs/engine.c, built into libidemandroid):
 * lets a test or a run set what the engine wants and read what it was told.
 */
public final class Engine {
	static {
		System.loadLibrary("idemandroid");
	}
	
	// Forgets everything the engine was told and wants nothing.
	public static native void reset();
	
	public static native void setWantsKeyboardInput(boolean inWants);
	public static native void setAtTopLevelMenu(boolean inAtTop);
	public static native void setWantsAdAtBottom(boolean inAtBottom);
	public static native void setWantsWorkingDlg(boolean inWants);
	public static native void setSoftwareRenderer(boolean inSoftware);
	// Returned once, by the next nativeGetSoundsToPlay.
	public static native void setSoundsToPlay(String[] inNames);
	
	// What the engine was told, one "key=value" line each.
	public static native String state();
	
	public static String get(String inKey) {
		for(String line : state().split("\n")) {
			if(line.startsWith(inKey + "="))
				return line.substring(inKey.length() + 1);
		}
		return null;
	}
}
