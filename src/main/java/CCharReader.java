/*
 * Multi-tap name entry of up to 10 characters, driven by key bitmasks. Each update call blinks the
 * cursor and maps the key. A new digit appends that key's first letter, and repeating the same
 * digit cycles the last character through the key's letters. When no mapped key arrives for more
 * than DELAY, the pending key is dropped, so the next press of that key appends instead of
 * cycling. drawName draws the name and, while a key is pending, highlights the letter and shows
 * that key's letter strip below it.
 */
import javax.microedition.lcdui.Graphics;

public class CCharReader {
	
	/**
	 * Indexed by digit; each press cycles through the string in order, so key 0 gives a space and
	 * then '0'.
	 */
	private static final String keyLetters[]= new String []{" 0","1","ABC2","DEF3","GHI4","JKL5","MNO6","PQRS7","TUV8","WXYZ9"};
	private boolean drawcursor = false; 
	private static final long DELAY = 1000;
	private static final int MAX_NAME_LENGHT = 10;
	private long cursortime = 0;
	String currentName = "";
	char currentChar = ' ';
	/**
	 * Digit whose letter is still being cycled, or -1 when the next press starts a new character.
	 */
	int oldKey = -1;
	/**
	 * Position in keyLetters[oldKey] of the last character of currentName.
	 */
	int keyRepeated = 0;
	long lasttime; 

	public CCharReader(String s) {
		currentName = new String(s);
	}
	
	// maps the key bitmask to a digit key index; 8192 and 32768 pass through unchanged
	private int translateKeyCode(int keyCode) {
        // Bit n for n from 0 to 8 maps to digit n+1, and 512 maps to 0.
        switch (keyCode) {
            case 1 : return 1;
            case 2 : return 2;
            case 4 : return 3;
            case 8 : return 4;
            case 16 : return 5;
            case 32 : return 6;
            case 64 : return 7;
            case 128 : return 8;
            case 256 : return 9;
            case 512 : return 0;
            case 8192 : return 8192;
            case 32768 : return 32768;
            
            default : return -1;
        }
	}


	public String getString() {
		
		return currentName;
		
	}
	
	
public void update(int keyCode, long time)
{

	// The cursor toggles at most once per call, so the blink also depends on how often update is
	// called.
	if (time - cursortime > 500) {
		drawcursor = !drawcursor;
		cursortime = time;
		}
		
	int key = translateKeyCode(keyCode);
	

	switch (key) {
	// 8192 only ends the pending character; 32768 also deletes the last character.
	case 8192 : 
			oldKey = -1;			
		break;
		case 32768:
			if(currentName.length() > 0) {
				currentName = currentName.substring(0, currentName.length() - 1);
				} 
			oldKey = -1;
			break;
			
		case 0 : 	//0 klawisz
		case 1 : 	//1 klawisz
		case 2 : 	//2 klawisz	
		case 3 : 	//3 klawisz
		case 4 : 	//4 klawisz
		case 5 : 	//5 klawisz
		case 6 : 	//6 klawisz
		case 7 : 	//7 klawisz
		case 8 : 	//8 klawisz
		case 9 : 	//9 klawisz

				if(oldKey != key) {
			
					// With the name full, a different digit changes nothing and oldKey keeps its
					// old value.
					if(currentName.length() < MAX_NAME_LENGHT){
						lasttime = time;
						oldKey = key;
						keyRepeated = 0;
						
						currentName +=  keyLetters[oldKey].charAt(keyRepeated);
						}
					
				} else {
					
						lasttime = time;
						// For "ABC2", repeated presses give A, B, C, 2, then A again.
						keyRepeated = (keyRepeated + 1) % keyLetters[oldKey].length();
						if(currentName.length()>1) {

							currentName = currentName.substring(0, currentName.length() - 1) + keyLetters[oldKey].charAt(keyRepeated);
							} else {
								currentName = "" + keyLetters[oldKey].charAt(keyRepeated);
						}
						
					
				}
			
			break;
	default :
		// Reached for unmapped codes, including 0 for no key; only digits above 0 time out.
		if(time - lasttime > DELAY && oldKey > 0 ) {
			oldKey = -1;
			}
				
	
	}
}

/**
 * Centre and right anchors are turned into x offsets before any overlay or cursor is placed.
 */
public void drawName(Graphics g, int x, int y, CFont font, int anchor) {
	int nameWidth = font.substringWidth(currentName);
	
	// Centre and right anchors are turned into a left anchor with x shifted, so the
	// overlay offsets below line up.
	if(anchor == CFont.CFONT_CENTER) {
		anchor = 0;
		x -= nameWidth/2;
	} else if (anchor == CFont.CFONT_RIGHT) {
		anchor = 0;
		x -= nameWidth;
	}

	
	if(oldKey >= 0) {
		
		// Overlays start after every character but the last, at the pending letter; the strip sits
		// one text line below.
		int headWidth = font.substringWidth(currentName.substring(0, currentName.length() - 1));
		int letterWidth = font.substringWidth(""+keyLetters[oldKey].charAt(keyRepeated));
		int stripWidth = font.substringWidth(keyLetters[oldKey]);
		int stripHeadWidth = font.substringWidth(keyLetters[oldKey].substring(0, keyRepeated));
		
		g.setColor(0xAAAAFF);
		g.fillRect(x+headWidth, y-1, letterWidth, font.LETTER_A_HEIGHT+2);
		g.setColor(0xAAAAAA);
		g.fillRect(x+headWidth-1, y + 3 + font.LETTER_A_HEIGHT, stripWidth + 2, font.LETTER_A_HEIGHT+2);
		g.setColor(0xFFFFFF);
		g.drawRect(x+headWidth-1, y + 3 + font.LETTER_A_HEIGHT, stripWidth + 2, font.LETTER_A_HEIGHT+2);
		g.setColor(0xAAAAFF);
		// This marks the current choice inside the strip, offset by the width of the letters
		// before it.
		g.fillRect(x+headWidth + stripHeadWidth, y + 4 + font.LETTER_A_HEIGHT, letterWidth, font.LETTER_A_HEIGHT);
		font.drawString(g,keyLetters[oldKey],x+headWidth , y + 4 + font.LETTER_A_HEIGHT, 0);
	
		} 	
		font.drawString(g, currentName, x, y, anchor);
    
    if(drawcursor) {
    	g.setColor(0);
		// The cursor goes one pixel past the end of the name, using x after any anchor shift.
		g.drawLine(x+ font.substringWidth(currentName)+1,y,x+ font.substringWidth(currentName)+1,(y + font.LETTER_A_HEIGHT));
	}
  }
}
